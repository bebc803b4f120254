// Stand-in for the Baidu Map SDK (a renderer): a marker on the map. Test hook: click() hands the
// marker to the map's OnMarkerClickListener, as a tap on it would.
package com.baidu.mapapi.map;

import android.os.Bundle;

import com.baidu.mapapi.model.LatLng;

public class Marker {

	private final BaiduMap map;
	private final LatLng position;
	private final Bundle extraInfo;

	Marker(BaiduMap map, LatLng position, Bundle extraInfo) {
		this.map = map;
		this.position = position;
		this.extraInfo = extraInfo;
	}

	public LatLng getPosition() {
		return position;
	}

	public Bundle getExtraInfo() {
		return extraInfo;
	}

	/** Test hook: a tap on this marker. Returns the listener's answer (false without a listener). */
	public boolean click() {
		return map.performMarkerClick(this);
	}
}
