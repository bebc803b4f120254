package com.evdevel.beeboxcourier.dto;

import java.util.List;

/**
 * status is a numeric string from 0 to 8, as listed in its own note.
 */
public class OrderListDto {

    public String terminalNo;
    public String terminalName;
    public String orderDate;
    public String orderId; /** 订单号**/
    public String startDate; /** 起始日期**/
    public String endDate; /** 结束日期**/
    public int rentDay; /**租借天数***/
    public List<BoxDto2> boxList;
    public String status; /***支付状态 支付状态（填写数字）	0： 待支付
     1：支付成功
     2：支付失败
     3：取消支付(订单取消)
     4: 退款处理中
     5：退款完成
             6：退款失败
     7：申请退款
     8：收货（开箱已取货）***/
}
