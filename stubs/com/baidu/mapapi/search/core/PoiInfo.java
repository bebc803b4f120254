// Stand-in for the Baidu Map SDK's POI search: one point of interest, with the fields the app reads.
package com.baidu.mapapi.search.core;

public class PoiInfo {

	public String uid;
	public String address;
}
