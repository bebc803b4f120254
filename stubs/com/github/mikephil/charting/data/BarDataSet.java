// Stand-in for MPAndroidChart 2.x (a renderer): a labelled series of bars.
package com.github.mikephil.charting.data;

import com.github.mikephil.charting.utils.ValueFormatter;

import java.util.List;

public class BarDataSet {

	private final List<BarEntry> yVals;
	private float barSpacePercent;

	public BarDataSet(List<BarEntry> yVals, String label) {
		// Label ignored; MPAndroidChart's legend shows it.
		this.yVals = yVals;
	}

	public List<BarEntry> getYVals() {
		return yVals;
	}

	public void setDrawValues(boolean enabled) {
	}

	/** Percent of each slot left as gap between bars. */
	public void setBarSpacePercent(float percent) {
		this.barSpacePercent = percent;
	}

	public float getBarSpacePercent() {
		return barSpacePercent;
	}

	public void setValueFormatter(ValueFormatter formatter) {
	}
}
