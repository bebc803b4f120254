/*
 * Like BoxDto but without successNum: box type, price and number of boxes.
 */
package com.evdevel.beeboxcourier.dto;

public class BoxDto2 {
    public String boxType; /** 箱子类型*/
    public int price;      /** 箱子价格*/
    public int num;        /** 箱子数量*/
}
