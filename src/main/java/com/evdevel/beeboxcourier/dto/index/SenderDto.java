/*
 * Serializable sender record with id, address, region, name and phone strings; preferred starts
 * false.
 */
package com.evdevel.beeboxcourier.dto.index;

import java.io.Serializable;

public class SenderDto implements Serializable{
	public String id; 
	
	public String address;
	
	public String region;
	
	public String username;
	
	public String phone;
	
	public boolean preferred = false;
}
