/*
 * Serializable holder of four strings: content, id, number and title.
 */
package com.evdevel.beeboxcourier.dto.index;

import java.io.Serializable;

public class IndexHtmlDto implements Serializable{
	public String content; 
	public String id; 
	public String number;
	public String title;
}
