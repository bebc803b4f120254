// Stand-in for MPAndroidChart 2.x (a renderer): a y axis (not drawn by the stand-in).
package com.github.mikephil.charting.components;

import com.github.mikephil.charting.utils.ValueFormatter;

public class YAxis {

	public enum AxisDependency {
	}

	public void setDrawGridLines(boolean enabled) {
	}

	public void setValueFormatter(ValueFormatter formatter) {
	}
}
