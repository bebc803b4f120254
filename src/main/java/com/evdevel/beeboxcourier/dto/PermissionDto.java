/*
 * Role id and name pair; VaildStatusDto carries a list of these.
 */
package com.evdevel.beeboxcourier.dto;

public class PermissionDto {
    public String roleId;
    public String roleName;
}
