/*
 * Serializable holder of one service point's display data, including a position array and a
 * distance, with three boolean flags that all start false.
 */
package com.evdevel.beeboxcourier.dto.beebox;

import java.io.Serializable;

public class ServiceDto implements Serializable{
	public String cover;
	public String name;
	public String region;
	public String address;
	public String state;
	public String phone;
	public String id;
	public Double[] position;
	public Double distance;
	public boolean favorite = false;
	public boolean selected = false;
	public boolean isBeebox = false;
}
