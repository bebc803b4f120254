// Stand-in for the Baidu Map SDK (a renderer): a change of map status, ignored by
// BaiduMap.setMapStatus.
package com.baidu.mapapi.map;

public final class MapStatusUpdate {
}
