/*
 * Seven string fields for a pay request, including sign and timestamp, all kept as strings.
 */
package com.evdevel.beeboxcourier.dto;

public class WechatPayDto {

	public String appid;
	public String noncestr;
	public String partnerid;
	public String prepayid;
	public String sign;
	public String timestamp;
	public String wxpackage;

}
