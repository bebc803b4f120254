/*
 * Pairs an xid string with a key string.
 */
package com.evdevel.beeboxcourier.dto;

public class KeyDto {
    public String xid;
    public String key;
}
