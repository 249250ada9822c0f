package com.galsavio.event;

/**
 * The first location fix, latitude and longitude as text.
 */
public class OnLocatedEvent {
	private String lat;
	private String lng;

	public OnLocatedEvent(String lat, String lng) {
		this.lat = lat;
		this.lng = lng;
	}

	public String getLat() {
		return lat;
	}

	public String getLng() {
		return lng;
	}
}
