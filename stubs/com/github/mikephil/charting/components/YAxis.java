// Stand-in for MPAndroidChart 2.x (a renderer): a y axis with its label formatter (not drawn by the
// stand-in).
package com.github.mikephil.charting.components;

import com.github.mikephil.charting.utils.ValueFormatter;

public class YAxis {

	public enum AxisDependency {
		LEFT, RIGHT
	}

	private boolean drawGridLines = true;
	private ValueFormatter valueFormatter;

	public void setDrawGridLines(boolean enabled) {
		this.drawGridLines = enabled;
	}

	public void setValueFormatter(ValueFormatter formatter) {
		this.valueFormatter = formatter;
	}

	public ValueFormatter getValueFormatter() {
		return valueFormatter;
	}
}
