/*
 * Refund record for an order item: number, integer amount and date.
 */
package com.evdevel.beeboxcourier.dto;

public class RefundDto{
    public String orderItemId;
    public String rfNo;
    public int rfAmount;
    public String rfDate;
}
