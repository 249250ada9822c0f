package com.galsavio.event;

/**
 * A tapped point's address; getLat/getLng return the 2nd and 3rd constructor arguments as text.
 */
public class OnSearchLocationEvent {
	private String address;
	private String lat;
	private String lng;

	public OnSearchLocationEvent(String address, double lat, double lng) {
		this.address = address;
		this.lat = String.valueOf(lat);
		this.lng = String.valueOf(lng);
	}

	public String getAddress() {
		return address;
	}

	public String getLat() {
		return lat;
	}

	public String getLng() {
		return lng;
	}
}
