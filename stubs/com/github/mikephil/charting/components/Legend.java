// Stand-in for MPAndroidChart 2.x (a renderer): the chart legend (not drawn by the stand-in).
package com.github.mikephil.charting.components;

public class Legend {

	public void setEnabled(boolean enabled) {
	}
}
