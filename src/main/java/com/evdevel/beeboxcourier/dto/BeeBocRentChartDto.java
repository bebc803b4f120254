/*
 * Serializable wrapper around a list of box rent entries, each with count, type and price.
 */
package com.evdevel.beeboxcourier.dto;

import java.io.Serializable;
import java.util.List;

public class BeeBocRentChartDto implements Serializable {
	public List<BeeBoxRentDto> rentList;         /*** 箱子集合*/
}
