/*
 * One waiting mail item: ids, phone numbers, terminal and location text, boxed coordinates that
 * may be null, a status and a flag that starts false.
 */
package com.evdevel.beeboxcourier.dto.index;

public class WaittingMailDto{
	public long id;
	public String customerMobile;
	public String postmanMobile;
	public String terminalNo;
	public String address;
	public String location;
	public Double lat;
	public Double lng;
	public String putTime;
	public String POINTNAME;
	public String status;
	public String mailNo;
	public boolean flag = false;
}
