/*
 * Gathers one place's fields from two Baidu map search results: a suggestion supplies city,
 * district and name, and a POI supplies uid and address.
 */
package com.evdevel.beeboxcourier.dto;

import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.sug.SuggestionResult;

import java.io.Serializable;

public class BaiduPoiInfoDto implements Serializable {

	public String  city;    //城市名字
	public String  district;
	public String name;

	public String address;
	public String uid;

	/**
	 * Each setter writes only its own fields, so calling both, in either order, merges the two
	 * sources without overwriting.
	 */
	public void setInfoFromSuggestionInfo(SuggestionResult.SuggestionInfo suggestionInfo){
		city = suggestionInfo.city;
		district = suggestionInfo.district;
		name = suggestionInfo.key;
	}

	public void setInfoFromPoiInfo(PoiInfo poiInfo){
		uid = poiInfo.uid;
		address = poiInfo.address;
	}
}
