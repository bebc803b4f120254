package com.evdevel.beeboxcourier.dto;

/**
 * read defaults to true, so a message counts as read unless set otherwise. time is a boxed Long
 * and may be null.
 */
public class MessageDto {

    public String type; /**箱子 message (beebox消息) notice(系统消息)***/
    public String id; /**经济人标识 **/
    public String oid; /**订单标识**/
    public String title; /**title**/
    public String content; /***内容**/
    public boolean read = true;  /***是否已读**/
    public Long time;  /**开始时间**/
}
