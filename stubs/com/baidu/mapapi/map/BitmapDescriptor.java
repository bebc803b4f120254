// Stand-in for the Baidu Map SDK (a renderer): a marker icon. Nothing is drawn, so it keeps nothing.
package com.baidu.mapapi.map;

public class BitmapDescriptor {
}
