package com.elbeno.arm.model;

import java.io.Serializable;

/**
 * One place handed between screens (search, pick list, bookmarks, recents, info screens) in
 * intent extras. On the map, search, directions and pick-list paths "latitude" holds the map x
 * (longitude) and "longitude" the map y; the info screens swap them back (see GateInfoActivity).
 */
public class POIData implements Serializable {

    private static final long serialVersionUID = 1L;

    private String name;
    private long poiId;
    private int poiType;
    private double latitude;
    private double longitude;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public long getPOIId() {
        return poiId;
    }

    public void setPOIId(long poiId) {
        this.poiId = poiId;
    }

    /**
     * One of the Utils.PointsCategory ids.
     */
    public int getPOIType() {
        return poiType;
    }

    public void setPOIType(int poiType) {
        this.poiType = poiType;
    }

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }
}
