// Stand-in for the Baidu Navi SDK's route-guide navigator: keeps the destination and a day/night
// flag, and sends its day/night events to the first commit's BNavigator$4 (its observer).
// startNav(...) sends a day event (type 1, event 2). Test hook: notifyDayNight(type, event), e.g.
// (1, 3) for night and (1, 2) for day.
// No anonymous or nested classes here: javac would name them BNavigator$1.. and clash with the
// existing BNavigator$4.
package com.baidu.navisdk.ui.routeguide;

import com.baidu.navisdk.comapi.base.BNSubject;

public class BNavigator {

	public static final int TYPE_DAY_NIGHT = 1;
	public static final int EVENT_DAY = 2;

	private final BNSubject dayNightSubject = new BNSubject();
	private String destName;
	private boolean navigating;
	private boolean day;

	public BNavigator() {
		dayNightSubject.addObserver(new BNavigator$4(this));
	}

	/** Starts guidance to the destination; the map starts in day style. */
	public void startNav(String name, double lat, double lng) {
		destName = name;
		navigating = true;
		notifyDayNight(TYPE_DAY_NIGHT, EVENT_DAY);
	}

	public void quitNav() {
		navigating = false;
	}

	/** Sends a day/night event to the observers. */
	public void notifyDayNight(int type, int event) {
		dayNightSubject.notifyObservers(type, event, null);
	}

	/** Called by BNavigator$4: true on a day event, false on a night event. */
	static void access$4200(BNavigator navigator, boolean day) {
		navigator.day = day;
	}

	public boolean isDay() {
		return day;
	}

	public boolean isNavigating() {
		return navigating;
	}

	public String getDestName() {
		return destName;
	}
}
