// Stand-in for the Baidu Map SDK (a renderer): a POI on the base map. The app only names the type
// (BaiduMap.OnMapClickListener.onMapPoiClick) and reads nothing from it.
package com.baidu.mapapi.map;

public class MapPoi {
}
