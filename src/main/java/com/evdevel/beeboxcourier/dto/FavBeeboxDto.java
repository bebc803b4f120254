/*
 * Favorite entry holding a service object with its type and id; FavServiceDto.toServiceDto
 * converts that object.
 */
package com.evdevel.beeboxcourier.dto;

public class FavBeeboxDto {
    public String type;
    public FavServiceDto object;
    public String id;
}
