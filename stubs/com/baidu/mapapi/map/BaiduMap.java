// Stand-in for the Baidu Map SDK's BaiduMap (a renderer): records the markers and the shown info
// window the app sets (the map status is ignored), and hands clicks back to the app's listeners.
// Test hooks: getMarkers(), getInfoWindow(); Marker.click() for a tap on a marker,
// performMapClick(LatLng) for a tap on the bare map.
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

import java.util.ArrayList;
import java.util.List;

public class BaiduMap {

	public interface OnMarkerClickListener {
		boolean onMarkerClick(Marker marker);
	}

	public interface OnMapClickListener {
		void onMapClick(LatLng point);

		boolean onMapPoiClick(MapPoi poi);
	}

	private final List<Marker> markers = new ArrayList<>();
	private InfoWindow infoWindow;
	private OnMarkerClickListener markerClickListener;
	private OnMapClickListener mapClickListener;

	BaiduMap() {
	}

	/** Adds a marker; returns it. */
	public Marker addOverlay(OverlayOptions options) {
		Marker marker = options.build(this);
		markers.add(marker);
		return marker;
	}

	/** Removes every marker and the info window. */
	public void clear() {
		markers.clear();
		infoWindow = null;
	}

	public void showInfoWindow(InfoWindow infoWindow) {
		this.infoWindow = infoWindow;
	}

	public void hideInfoWindow() {
		infoWindow = null;
	}

	public void setMapStatus(MapStatusUpdate update) {
	}

	public void setOnMarkerClickListener(OnMarkerClickListener listener) {
		markerClickListener = listener;
	}

	public void setOnMapClickListener(OnMapClickListener listener) {
		mapClickListener = listener;
	}

	/** Stand-in accessor: the markers on the map, in the order added. */
	public List<Marker> getMarkers() {
		return new ArrayList<>(markers);
	}

	/** Stand-in accessor: the shown info window, or null. */
	public InfoWindow getInfoWindow() {
		return infoWindow;
	}

	/** A tap on a marker (Marker.click()). */
	boolean performMarkerClick(Marker marker) {
		return markerClickListener != null && markerClickListener.onMarkerClick(marker);
	}

	/** Test hook: a tap on the map away from any marker or POI. */
	public void performMapClick(LatLng point) {
		mapClickListener.onMapClick(point);
	}
}
