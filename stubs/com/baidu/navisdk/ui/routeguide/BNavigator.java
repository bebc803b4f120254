// Stand-in for the Baidu Navi SDK's route-guide navigator: keeps the destination and a day/night
// flag, and sends its day/night events to its DayNightObserver, which restyles the map.
// startNav(...) sends a day event (type 1, event 2). Test hook: notifyDayNight(type, event), e.g.
// (1, 3) for night and (1, 2) for day.
package com.baidu.navisdk.ui.routeguide;

import com.baidu.navisdk.comapi.base.BNSubject;
import com.baidu.navisdk.comapi.commontool.BNDayNightChangedObserver;
import com.baidu.navisdk.comapi.mapcontrol.BNMapController;

public class BNavigator {

	public static final int TYPE_DAY_NIGHT = 1;
	public static final int EVENT_DAY = 2;

	private final BNSubject dayNightSubject = new BNSubject();
	private String destName;
	private boolean navigating;
	private boolean day;

	public BNavigator() {
		dayNightSubject.addObserver(new DayNightObserver(this));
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

	/** Called by DayNightObserver: true on a day event, false on a night event. */
	static void setDay(BNavigator navigator, boolean day) {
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

	private static class DayNightObserver implements BNDayNightChangedObserver {
		final BNavigator navigator;

		DayNightObserver(BNavigator navigator) {
			this.navigator = navigator;
		}

		@Override
		public void update(BNSubject subject, int type, int event, Object arg) {
			if (type != TYPE_DAY_NIGHT)
				return;
			// The event code goes to the map style before any check, so every event of type 1 restyles the
			// map, including ones other than 2 and 3.
			BNMapController.getInstance().setStyleMode(event);
			// Events 2 and 3 alone call setDay, with true and false; other events leave it uncalled.
			if (EVENT_DAY == event) {
				BNavigator.setDay(this.navigator, true);
				return;
			}
			if (3 == event)
				BNavigator.setDay(this.navigator, false);
		}
	}
}
