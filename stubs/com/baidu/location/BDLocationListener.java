// Stand-in for the Baidu Location SDK (a device: the phone's positioning): the listener that
// LocationClient hands each fix to.
package com.baidu.location;

public interface BDLocationListener {

	/**
	 * Receives one fix; null when the stand-in has no fix (system property beebox.latitude=none).
	 */
	void onReceiveLocation(BDLocation location);
}
