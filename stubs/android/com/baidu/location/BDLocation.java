// Stand-in for the Baidu location SDK's BDLocation (com.baidu.location.BDLocation): a location
// fix; the app reads only its city name.
package com.baidu.location;

public class BDLocation {

	private final String mCity;

	BDLocation(String city) {
		mCity = city;
	}

	public String getCity() {
		return mCity;
	}
}
