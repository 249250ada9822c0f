/*
 * Holds a set of house filter choices: a house type plus ids for type, price, area, fitment and
 * floor. All are set once in the constructor and read through getters, with no setters.
 */
package com.galsavio.event;

public class OnScreenHouseEvent {
    private int type;
    private int typeId;
    private int priceId;
    private int areaId;
    private int fitmentId;
    private int floorId;

    public OnScreenHouseEvent(int type, int typeId, int priceId, int areaId, int fitmentId, int floorId) {
        this.type = type;
        this.typeId = typeId;
        this.priceId = priceId;
        this.areaId = areaId;
        this.fitmentId = fitmentId;
        this.floorId = floorId;
    }

    public int getType() {
        return type;
    }

    public int getTypeId() {
        return typeId;
    }

    public int getPriceId() {
        return priceId;
    }

    public int getAreaId() {
        return areaId;
    }

    public int getFitmentId() {
        return fitmentId;
    }

    public int getFloorId() {
        return floorId;
    }
}
