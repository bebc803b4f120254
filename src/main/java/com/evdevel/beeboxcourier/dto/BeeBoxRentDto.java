package com.evdevel.beeboxcourier.dto;

import java.io.Serializable;

/**
 * One rental line: how many boxes of one size are rented and at what price.
 */
public class BeeBoxRentDto implements Serializable {
	public int rentNum;   /*** 箱子 数量*/
	public int boxType;           /*** 箱子 尺寸 大中小*/
	public int price;                     /*** 箱子 价格*/
}
