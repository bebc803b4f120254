/*
 * Holds a single order id string; the empty constructor builds it before the field is set.
 */
package com.evdevel.beeboxcourier.dto;

public class BookOrderResponse {

    public String orderId;

    public BookOrderResponse() {
    }

}
