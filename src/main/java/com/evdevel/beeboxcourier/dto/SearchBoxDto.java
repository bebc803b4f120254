/*
 * Serializable terminal search hit; unlike BeeboxServiceDto, its coordinates are doubles, and its
 * day and rent limits are ints.
 */
package com.evdevel.beeboxcourier.dto;

import java.io.Serializable;

public class SearchBoxDto implements Serializable {
	public String terminalNo;
	public String terminalName;
	public String location;
	public int maxDay;     /*** 最大预约天数**/
	public int maxRent;   /*** 超过该值不需要预约**/
	public double latitude;     /*** 纬度**/
	public double longitude;  /*** 经度**/
}
