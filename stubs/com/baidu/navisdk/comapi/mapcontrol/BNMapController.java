// Stand-in for the Baidu Navi SDK: the navigation map controller (a renderer). It only remembers
// the style mode set last.
package com.baidu.navisdk.comapi.mapcontrol;

public class BNMapController {

	private static BNMapController instance;

	private int styleMode;

	public static synchronized BNMapController getInstance() {
		if (instance == null)
			instance = new BNMapController();
		return instance;
	}

	public void setStyleMode(int styleMode) {
		this.styleMode = styleMode;
	}

	/** The style mode set last (0 before any). */
	public int getStyleMode() {
		return styleMode;
	}
}
