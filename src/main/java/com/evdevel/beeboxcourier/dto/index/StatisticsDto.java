/*
 * Seven int counters for rank, score, counts, times and ratio, all zero by default.
 */
package com.evdevel.beeboxcourier.dto.index;

public class StatisticsDto {
	public int rank;
	public int score;
	public int monthNumber;
	public int totalNumber;
	public int monthTime;
	public int totalTime;
	public int ratio;
}
