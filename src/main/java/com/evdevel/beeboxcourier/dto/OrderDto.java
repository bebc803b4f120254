package com.evdevel.beeboxcourier.dto;

/**
 * status is a boxed Integer and may be null; preStatus and isPrepaid are ints that default to 0.
 */
public class OrderDto {
	public String userId; /** 经济人标识 **/
	public String orderId; /** 订单标识 **/
	public String originId; /** 原箱子订单标识 开箱时要带过来***/
	public String orderTime; /** 下单时间 **/
	public String mailTime; /** 接收请求取件时间 **/
	public String mailNo; /** 邮单号 **/
	public String customerName; /*** 客户信息**/
	public String customerMobile;
	public int preStatus;	/** 预约状态 0 预约取件 1预约寄件**/
	public Integer status; /** 订单状态 1 等待投放 2 投放清单已经生成 3 投放完成 **/
	public int isPrepaid;  /** 是否已支付 0:表示未支付，1:表示已支付***/

}
