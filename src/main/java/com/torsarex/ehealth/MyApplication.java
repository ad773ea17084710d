package com.torsarex.ehealth;

import android.app.Application;
import android.os.Environment;

/**
 * Application class: reads the server addresses from res/values/settings.xml into Global.
 */
public class MyApplication extends Application {

	private static MyApplication instance;

	public static MyApplication getInstance() {
		return instance;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// getInstance() returns null until this line has run.
		instance = this;
		// Global's addresses stay null until here, so no request can be built before onCreate.
		Global.SERVER_ADDRESS = getString(R.string.server_address);
		Global.JAWBONE_ADDRESS = getString(R.string.jawbone_address);
		Global.WEATHER_ADDRESS = getString(R.string.weather_address);
		// Taken again here, so it follows the storage of the running process.
		Global.SD_PATH = Environment.getExternalStorageDirectory() + "/ehealth/";
	}
}
