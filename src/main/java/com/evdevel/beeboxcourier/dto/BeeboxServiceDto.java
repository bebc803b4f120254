/*
 * Serializable record of one terminal, with its coordinates and distance kept as strings.
 */
package com.evdevel.beeboxcourier.dto;

import java.io.Serializable;

public class BeeboxServiceDto implements Serializable {
	public String terminalId;
	public String terminalName;
	public String location;
	public String longitude;     /*** 经度*/
	public String latitude;		/*** 纬度*/
	public String distant;              /*** 距离*/
	/**
	 * Starts true on every new instance, including one made by the no-argument constructor.
	 */
	public boolean isBeebox = true;		/*** 蜂箱*/
	public int favorite;          /*** 是否被收藏*/

	public BeeboxServiceDto() {

	}
}
