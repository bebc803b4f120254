/*
 * Wraps a single primitive int score, which is zero until set.
 */
package com.evdevel.beeboxcourier.dto.index;

public class ScoreDto {
	public int score;
}
