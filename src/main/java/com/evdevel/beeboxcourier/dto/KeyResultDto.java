/*
 * Response shape with code, type and message like CommentResult, but its content is a plain
 * string.
 */
package com.evdevel.beeboxcourier.dto;

public class KeyResultDto {
    public int code;
    public String content;
    public String message;
    public int type;
}
