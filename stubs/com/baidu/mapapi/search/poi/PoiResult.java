// Stand-in for the Baidu Map SDK's place search result.
package com.baidu.mapapi.search.poi;

import com.baidu.mapapi.search.core.PoiInfo;

import java.util.List;

public class PoiResult {

	List<PoiInfo> pois;

	/** The places found, exact name first; empty when none. */
	public List<PoiInfo> getAllPoi() {
		return pois;
	}
}
