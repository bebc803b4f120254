/*
 * One box type and its count within a refund record.
 */
package com.evdevel.beeboxcourier.dto;

public class TrailDetailDto {
    public String boxType;
    public int num; /**1000代表1.0个小、10000代表1.0个中、100000代表1.0个大**/
}
