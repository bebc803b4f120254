// Stand-in for the Baidu Map SDK (a renderer): the coordinate converter. The app only names the
// source coordinate type; it never converts a point, so the stand-in just keeps the type.
package com.baidu.mapapi.utils;

public class CoordinateConverter {

	public enum CoordType {
		COMMON
	}

	private CoordType from;

	public CoordinateConverter from(CoordType from) {
		this.from = from;
		return this;
	}
}
