// Stand-in for the Baidu location SDK's LocationClientOption (com.baidu.location.LocationClientOption):
// the settings of a location request. The stand-in client keeps them; it has no positioning of
// its own to tune.
package com.baidu.location;

public class LocationClientOption {

	public enum LocationMode {
		Hight_Accuracy, Battery_Saving, Device_Sensors
	}

	private LocationMode mLocationMode = LocationMode.Hight_Accuracy;
	private String mCoorType = "gcj02";
	private int mScanSpan = 0;
	private boolean mIsNeedAddress = false;
	private boolean mOpenGps = false;
	private boolean mLocationNotify = false;
	private boolean mIgnoreKillProcess = true;

	public void setLocationMode(LocationMode mode) {
		mLocationMode = mode;
	}

	public void setCoorType(String coorType) {
		mCoorType = coorType;
	}

	public void setScanSpan(int span) {
		mScanSpan = span;
	}

	public void setIsNeedAddress(boolean needAddress) {
		mIsNeedAddress = needAddress;
	}

	public void setOpenGps(boolean openGps) {
		mOpenGps = openGps;
	}

	public void setLocationNotify(boolean notify) {
		mLocationNotify = notify;
	}

	public void setIgnoreKillProcess(boolean ignore) {
		mIgnoreKillProcess = ignore;
	}
}
