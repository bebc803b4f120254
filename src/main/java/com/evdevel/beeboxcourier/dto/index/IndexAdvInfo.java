/*
 * Plain holder of an advert's title, type, cover, id and content strings.
 */
package com.evdevel.beeboxcourier.dto.index;

public class IndexAdvInfo {
	public String title;
	public String type;
	public String cover;
	public String id;
	public String content;
}
