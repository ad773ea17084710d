// Stand-in for the Baidu location SDK's LocationClient (com.baidu.location.LocationClient): start()
// reports one fix, on the main thread, to the registered listeners. With no positioning here the
// fix's city is the JVM system property "ehealth.city" (default "北京市"; empty gives a fix with no
// city, as a failed location does); stop() drops a fix not yet delivered.
package com.baidu.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class LocationClient {

	private static final String DEFAULT_CITY = "北京市";

	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private final List<BDLocationListener> mListeners = new ArrayList<BDLocationListener>();
	private LocationClientOption mOption = new LocationClientOption();
	private boolean mStarted;

	private final Runnable mReport = new Runnable() {
		@Override
		public void run() {
			if (!mStarted) {
				return;
			}
			String city = System.getProperty("ehealth.city", DEFAULT_CITY);
			BDLocation location = new BDLocation(city.isEmpty() ? null : city);
			for (BDLocationListener listener : new ArrayList<BDLocationListener>(mListeners)) {
				listener.onReceiveLocation(location);
			}
		}
	};

	public LocationClient(Context context) {
	}

	public void registerLocationListener(BDLocationListener listener) {
		mListeners.add(listener);
	}

	public void setLocOption(LocationClientOption option) {
		mOption = option;
	}

	/**
	 * Reports once per start(), unlike Baidu's client, which repeats while the scan span is 1000
	 * ms or more.
	 */
	public void start() {
		mStarted = true;
		mHandler.removeCallbacks(mReport);
		mHandler.post(mReport);
	}

	public void stop() {
		mStarted = false;
		mHandler.removeCallbacks(mReport);
	}
}
