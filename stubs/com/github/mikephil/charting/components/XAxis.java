// Stand-in for MPAndroidChart 2.x (a renderer): the x axis settings (not drawn by the stand-in).
package com.github.mikephil.charting.components;

public class XAxis {

	public enum XAxisPosition {
		BOTTOM
	}

	private XAxisPosition position;
	private int spaceBetweenLabels;
	private boolean drawGridLines = true;

	public void setPosition(XAxisPosition position) {
		this.position = position;
	}

	public void setSpaceBetweenLabels(int spaceCharacters) {
		this.spaceBetweenLabels = spaceCharacters;
	}

	public void setDrawGridLines(boolean enabled) {
		this.drawGridLines = enabled;
	}
}
