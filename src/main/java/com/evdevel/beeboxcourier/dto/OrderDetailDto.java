/*
 * Full view of one box order: terminal, boxes, dates, fees paid and refunded, payment details and
 * the refund request trail.
 */
package com.evdevel.beeboxcourier.dto;

import java.util.List;

public class OrderDetailDto {
    public String orderId;
    public String orderDate; /** 约箱日期，格式：2016-01-01**/
    public String terminalNo; /** 机器标识**/
    public String terminalName; /** 机器名称***/
    public String termAddr;   /** 机柜地址***/
    public List<BoxDto> boxInfo; /** 品牌柜集合**/
    public int payFee; /*** 支付金额**/
    public String startDate; /** 约箱开始时间， 格式： 2016-01-01**/
    public String endDate; /**约箱结束时间，格式 2016-01-15**/
    public int realFee; /** 实支付金额，**/
    public int refundFee;   /** 退款金额**/
    /**
     * Defaults to the string "0" when not set; status, like payMode, is a string rather than a
     * number.
     */
    public String payMode = "0";
    public String payTime;
    public String status;
    public List<TrailListDto> trailList;    /**申请退款记录**/
}
