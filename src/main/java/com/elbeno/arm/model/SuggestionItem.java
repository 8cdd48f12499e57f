package com.elbeno.arm.model;

/**
 * One entry of the search / direction suggestions: a facility (with its outline ring text), a
 * gate or a fuel point. The feature type is one of the Utils.PointsCategory ids.
 */
public class SuggestionItem {

    private long id;
    private String name;
    private int featureType;
    private String polygonOuterCoord;
    private double xcoord;
    private double ycoord;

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

    public int getFeatureType() {
        return featureType;
    }

    public void setFeatureType(int featureType) {
        this.featureType = featureType;
    }

    public String getPolygonOuterCoord() {
        return polygonOuterCoord;
    }

    public void setPolygonOuterCoord(String polygonOuterCoord) {
        this.polygonOuterCoord = polygonOuterCoord;
    }

    public double getXcoord() {
        return xcoord;
    }

    public void setXcoord(double xcoord) {
        this.xcoord = xcoord;
    }

    public double getYcoord() {
        return ycoord;
    }

    public void setYcoord(double ycoord) {
        this.ycoord = ycoord;
    }
}
