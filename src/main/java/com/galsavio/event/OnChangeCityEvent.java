/*
 * Carries a city's name and code through the event bus. The no-argument form leaves both null.
 */
package com.galsavio.event;

public class OnChangeCityEvent {
	private String cityName;
	private String cityCode;
	
	public OnChangeCityEvent(String cityName,String cityCode){
		this.cityName=cityName;
		this.cityCode=cityCode;
	}

	public OnChangeCityEvent() {
	}

	public String getCityName() {
		return this.cityName;
	}
	
	public String getCityCode() {
		return this.cityCode;
	}
}
