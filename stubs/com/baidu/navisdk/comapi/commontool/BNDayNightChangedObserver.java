// Stand-in for the Baidu Navi SDK: an observer of the navigator's day/night changes.
package com.baidu.navisdk.comapi.commontool;

import com.baidu.navisdk.comapi.base.BNSubject;

public interface BNDayNightChangedObserver {

	void update(BNSubject subject, int type, int event, Object arg);
}
