// Stand-in for the Baidu Map SDK's MapView (a renderer): an empty view, inflatable from a layout,
// that owns the BaiduMap recording what the app puts on the map. Nothing is drawn. The screen
// passes on its pause, resume and end (onPause, onResume, onDestroy), as the SDK asks; test hooks
// isPaused() and isDestroyed() tell the last one passed.
package com.baidu.mapapi.map;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class MapView extends FrameLayout {

	private final BaiduMap map = new BaiduMap();
	private boolean paused, destroyed;

	public MapView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public BaiduMap getMap() {
		return map;
	}

	public void onPause() {
		paused = true;
	}

	public void onResume() {
		paused = false;
	}

	/** Releases the map; the view is not used again. */
	public void onDestroy() {
		destroyed = true;
	}

	public boolean isPaused() {
		return paused;
	}

	public boolean isDestroyed() {
		return destroyed;
	}
}
