/*
 * Plain key and value string pair, the same shape as ConfigDto.
 */
package com.evdevel.beeboxcourier.dto;

public class ChartDto {
	public String key;
	public String value;
}
