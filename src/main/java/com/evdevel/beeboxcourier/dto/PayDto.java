/*
 * Payment record: number, integer amount, channel and date string.
 */
package com.evdevel.beeboxcourier.dto;

public class PayDto {
	public String payNo;
	public int payAmount;
	public String payChannel;
	public String payDate;
}
