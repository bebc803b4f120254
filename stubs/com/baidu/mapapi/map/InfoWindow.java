// Stand-in for the Baidu Map SDK (a renderer): a view shown above a point.
// The view is not drawn; tests reach it through BaiduMap.getInfoWindow().getView().
package com.baidu.mapapi.map;

import android.view.View;

import com.baidu.mapapi.model.LatLng;

public class InfoWindow {

	private final View view;

	public InfoWindow(View view, LatLng position, int yOffset) {
		this.view = view;
	}

	/** Stand-in accessor: the shown view. */
	public View getView() {
		return view;
	}
}
