// Stand-in for the Baidu Navi SDK: a subject that notifies its day/night observers.
package com.baidu.navisdk.comapi.base;

import com.baidu.navisdk.comapi.commontool.BNDayNightChangedObserver;

import java.util.ArrayList;
import java.util.List;

public class BNSubject {

	private final List<BNDayNightChangedObserver> observers = new ArrayList<>();

	public void addObserver(BNDayNightChangedObserver observer) {
		observers.add(observer);
	}

	public void notifyObservers(int type, int event, Object arg) {
		for (BNDayNightChangedObserver observer : observers) {
			observer.update(this, type, event, arg);
		}
	}
}
