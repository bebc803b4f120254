/*
 * Plain holder pairing an int box number with a kind string.
 */
package com.evdevel.beeboxcourier.dto.beebox;

public class BoxDto {
	public int boxNum;
	public String kind;
}
