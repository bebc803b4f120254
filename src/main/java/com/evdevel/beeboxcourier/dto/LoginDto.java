/*
 * Serializable user record with phone, password, identity details, company, and the captcha and
 * salt pair also found in CaptchaDto.
 */
package com.evdevel.beeboxcourier.dto;

import java.io.Serializable;

/**
 * 用户对象
 */
public class LoginDto implements Serializable {

	public String phone;
    public String password;
    public String workId;
    public String userName;
    public String idCard;
    public CompanyDto company;
    public String captcha;
    public String salt;

}
