// Stand-in for MPAndroidChart 2.x (a renderer): the x axis settings (not drawn by the stand-in).
package com.github.mikephil.charting.components;

public class XAxis {

	public enum XAxisPosition {
		BOTTOM
	}

	public void setPosition(XAxisPosition position) {
	}

	public void setSpaceBetweenLabels(int spaceCharacters) {
	}

	public void setDrawGridLines(boolean enabled) {
	}
}
