/*
 * Box type, count and price, the same fields as BoxDto2.
 */
package com.evdevel.beeboxcourier.dto;

/**
 * 箱子预约返回ＤＴＯ
 */
public class RentBoxResponse {

    public String boxType;
    public int num;
    public int price;

}
