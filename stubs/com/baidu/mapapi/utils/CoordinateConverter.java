// Stand-in for the Baidu Map SDK (a renderer): the coordinate converter. The app only names the
// source coordinate type; it never converts a point, so the stand-in keeps nothing.
package com.baidu.mapapi.utils;

public class CoordinateConverter {

	public enum CoordType {
		COMMON
	}

	public CoordinateConverter from(CoordType from) {
		return this;
	}
}
