package com.elbeno.arm.model;

/**
 * One gate of a facility, as read from the gates file or the gates table. The coordinates are
 * WGS84 degrees: x is the longitude, y the latitude.
 */
public class Gate {

    private long id;
    private String name;
    private String description;
    private double xcoord;
    private double ycoord;
    private String facilityName;
    private String gateName;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public double getXcoord() {
        return xcoord;
    }

    public void setXCoord(double xcoord) {
        this.xcoord = xcoord;
    }

    public double getYcoord() {
        return ycoord;
    }

    public void setYCoord(double ycoord) {
        this.ycoord = ycoord;
    }

    public String getFacilityName() {
        return facilityName;
    }

    public void setFacilityName(String facilityName) {
        this.facilityName = facilityName;
    }

    public String getGateName() {
        return gateName;
    }

    public void setGateName(String gateName) {
        this.gateName = gateName;
    }
}
