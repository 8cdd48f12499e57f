package com.elbeno.arm.model;

/**
 * One fuel point, as read from the fuel points file or the refuel points table. The coordinates
 * are WGS84 degrees: x is the longitude, y the latitude.
 */
public class RefuelPoint {

    private long id;
    private String name;
    private String description;
    private double xcoord;
    private double ycoord;
    private String street;
    private String city;
    private int postcode;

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

    public double getXCoord() {
        return xcoord;
    }

    public void setXCoord(double xcoord) {
        this.xcoord = xcoord;
    }

    public double getYCoord() {
        return ycoord;
    }

    public void setYCoord(double ycoord) {
        this.ycoord = ycoord;
    }

    public String getStreet() {
        return street;
    }

    public void setStreet(String street) {
        this.street = street;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public int getPostcode() {
        return postcode;
    }

    public void setPostcode(int postcode) {
        this.postcode = postcode;
    }
}
