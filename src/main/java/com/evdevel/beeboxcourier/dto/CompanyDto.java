/*
 * Serializable company record with id, full name and short name; serialVersionUID is fixed at 1.
 */
package com.evdevel.beeboxcourier.dto;

import java.io.Serializable;

/**
 * 单位
 */
public class CompanyDto  implements Serializable {

    private static final long serialVersionUID = 1L;
    public String compId;
    public String compName;
    public String compShortName;

}
