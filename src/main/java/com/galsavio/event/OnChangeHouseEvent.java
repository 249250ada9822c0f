/*
 * Carries the text fields describing one house, exposed both as public fields and through getters.
 * The constructor sets every field except type, which stays 0 unless a caller assigns it directly.
 */
package com.galsavio.event;

public class OnChangeHouseEvent {
	public int type;
	public String buildingName;
	public String area;
	public String floor;
	public String houseType;
	public String housingType;
	public String fitment;
	public String address;
	public String description;
	public String price;
	
	/**
	 * Parameter order differs from field order: housingType comes before fitment, price comes
	 * before address and description, and houseType comes last. Callers must pass values in this
	 * order.
	 */
	public OnChangeHouseEvent(String buildingName,String area,String floor,
			String housingType,String fitment,String price,String address,String description,
			String houseType){
		this.buildingName = buildingName;
		this.area = area;
		this.floor = floor;
		this.houseType = houseType;
		this.housingType = housingType;
		this.fitment = fitment;
		this.address = address;
		this.description = description;
		this.price = price;
	}
	
	public String getAddress() {
		return this.address;
	}
	
	public String getArea() {
		return this.area;
	}

	public String getBuildingName() {
		return this.buildingName;
	}
	
	public String getDescription(){
		return this.description;
	}
	
	public String getFitment() {
		return this.fitment;
	}

	public String getFloor() {
		return this.floor;
	}
	
	public String getHouseType() {
		return this.houseType;
	}

	public String getHousingType(){
		return this.housingType;
	}
	
	public String getPrice(){
		return this.price;
	}
	
	public int getType(){
		return this.type;
	}
}
