/*
 * Favorite entry for a package: type, both ids and the package object.
 */
package com.evdevel.beeboxcourier.dto;

public class FavPostDto {
    public String type;
    public FavPackageInfoDto object;
    public String id;
    public String oid;
}
