/*
 * Holds a long time value and an id string.
 */
package com.evdevel.beeboxcourier.dto;

public class SmsDto {
	public long time;
	public String id;
}
