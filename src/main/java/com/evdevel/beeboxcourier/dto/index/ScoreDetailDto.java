/*
 * One score entry: a boxed score, a description text and a time value.
 */
package com.evdevel.beeboxcourier.dto.index;

public class ScoreDetailDto {
	public Long score;
	public String description;
	public Long time;
}
