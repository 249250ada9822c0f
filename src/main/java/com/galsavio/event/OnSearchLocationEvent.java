package com.galsavio.event;

/**
 * A tapped point's address; getLat/getLng return its latitude and longitude as text.
 */
public class OnSearchLocationEvent {
	private String address;
	private String lat;
	private String lng;

	public OnSearchLocationEvent(String address, double lng, double lat) {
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
