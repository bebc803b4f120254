/*
 * Plain key and value string pair, the same shape as ChartDto.
 */
package com.evdevel.beeboxcourier.dto;

public class ConfigDto {

	public String key;
	public String value;

}
