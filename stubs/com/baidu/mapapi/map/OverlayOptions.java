// Stand-in for the Baidu Map SDK (a renderer): what to put on the map; BaiduMap.addOverlay builds
// the overlay from it.
package com.baidu.mapapi.map;

public abstract class OverlayOptions {

	abstract Marker build(BaiduMap map);
}
