// Stand-in for MPAndroidChart 2.x (a renderer): the x labels and the bar series of a chart.
package com.github.mikephil.charting.data;

import java.util.List;

public class BarData {

	private final List<String> xVals;
	private final List<BarDataSet> dataSets;

	public BarData(List<String> xVals, List<BarDataSet> dataSets) {
		this.xVals = xVals;
		this.dataSets = dataSets;
	}

	public List<String> getXVals() {
		return xVals;
	}

	public int getXValCount() {
		return xVals.size();
	}

	public int getDataSetCount() {
		return dataSets.size();
	}

	public BarDataSet getDataSetByIndex(int index) {
		return dataSets.get(index);
	}

	/**
	 * Ignored; MPAndroidChart sizes value labels.
	 */
	public void setValueTextSize(float size) {
	}
}
