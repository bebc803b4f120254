/*
 * Time string and message string, both plain fields.
 */
package com.evdevel.beeboxcourier.dto;

public class TimeDto {
    public String time;
    public String message;
}
