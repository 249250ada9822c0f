// Stand-in for the Baidu location SDK (a device, which cannot be had here): a position fix.
package com.baidu.location;

public class BDLocation {
	private final double latitude, longitude;
	private final String city;

	BDLocation(double latitude, double longitude, String city) {
		this.latitude = latitude;
		this.longitude = longitude;
		this.city = city;
	}

	public double getLatitude() {
		return latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	public float getRadius() {
		return 30f;
	}

	public String getCity() {
		return city;
	}
}
