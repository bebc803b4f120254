/*
 * Holds a captcha string and a salt string; LoginDto carries the same two fields.
 */
package com.evdevel.beeboxcourier.dto;

public class CaptchaDto {

	public String captcha;
	public String salt;

}
