// Stand-in for the Baidu Location SDK (a device: the phone's positioning). start() delivers ONE fix
// to the registered listeners, asynchronously on the main looper. The fix is read at delivery time
// from the system properties beebox.latitude / beebox.longitude / beebox.address (defaults 22.5431 /
// 114.0579 / "广东省深圳市福田区深南大道1号"); city, district, street and street number are parsed
// from the address. beebox.latitude=none means no fix: the listeners receive null.
package com.baidu.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class LocationClient {

	private static final Pattern ADDRESS = Pattern.compile("^(.*?省)?(.*?市)?(.*?[区县])?(.*?(?:大道|路|街|巷|道))?(.*)$");

	private final List<BDLocationListener> listeners = new ArrayList<>();
	private final Handler handler = new Handler(Looper.getMainLooper());
	private LocationClientOption option;

	public LocationClient(Context context) {
	}

	public void setLocOption(LocationClientOption option) {
		this.option = option;
	}

	public void registerLocationListener(BDLocationListener listener) {
		listeners.add(listener);
	}

	public void unRegisterLocationListener(BDLocationListener listener) {
		listeners.remove(listener);
	}

	/**
	 * Starts positioning; the fix arrives later on the main looper.
	 */
	public void start() {
		handler.post(new Runnable() {
			@Override
			public void run() {
				deliver();
			}
		});
	}

	public void stop() {
		handler.removeCallbacksAndMessages(null);
	}

	private void deliver() {
		BDLocation location = readFix();
		// A copy, so a listener may stop the client or unregister itself from inside the callback.
		for (BDLocationListener listener : new ArrayList<>(listeners)) {
			listener.onReceiveLocation(location);
		}
	}

	private BDLocation readFix() {
		String lat = System.getProperty("beebox.latitude", "22.5431");
		if ("none".equals(lat))
			return null;
		BDLocation location = new BDLocation();
		location.latitude = Double.parseDouble(lat);
		location.longitude = Double.parseDouble(System.getProperty("beebox.longitude", "114.0579"));
		location.radius = 30f;
		if (option.isNeedAddress) {
			String address = System.getProperty("beebox.address", "广东省深圳市福田区深南大道1号");
			Matcher m = ADDRESS.matcher(address);
			m.matches();
			location.addrStr = address;
			location.city = part(m.group(2));
			location.district = part(m.group(3));
			location.street = part(m.group(4));
			location.streetNumber = part(m.group(5));
		}
		return location;
	}

	private static String part(String s) {
		return s == null ? "" : s;
	}
}
