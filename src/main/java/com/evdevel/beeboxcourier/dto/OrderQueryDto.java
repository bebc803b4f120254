/*
 * Query response with a numeric status and a list of order summaries.
 */
package com.evdevel.beeboxcourier.dto;

import java.util.List;

public class OrderQueryDto {
    public int status;   /**码柜状态**/
    public List<OrderListDto> data;
}
