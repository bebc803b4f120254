/*
 * Serializable status reply with a boxed status, a message and a list of permission roles.
 */
package com.evdevel.beeboxcourier.dto;

import java.io.Serializable;
import java.util.List;

public class VaildStatusDto implements Serializable {
    public Integer status;
    public String message;
    public List<PermissionDto> data;
}
