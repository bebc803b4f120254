package com.evdevel.beeboxcourier.dto;

/**
 * Box line in an order detail; successNum counts boxes actually issued, alongside the booked num.
 */
public class BoxDto {
    public String boxType; /** 箱子类型*/
    public int successNum; /** 出箱数量*/
    public int price;      /** 箱子价格*/
    public int num;        /** 箱子数量*/
}
