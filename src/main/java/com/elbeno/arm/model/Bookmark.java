package com.elbeno.arm.model;

/**
 * One row of the bookmarks table. The id is the bookmarked point's own id (poi_id), the type one
 * of the Utils.PointsCategory ids, and x / y are kept as the POIData they came from holds them.
 */
public class Bookmark {

    private long id;
    private String name;
    private String description;
    private double xcoord;
    private double ycoord;
    private int displayOrder;
    private int bookmarkType;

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

    public void setDisplayOrder(int displayOrder) {
        this.displayOrder = displayOrder;
    }

    public int getBookmarkType() {
        return bookmarkType;
    }

    public void setBookmarkType(int bookmarkType) {
        this.bookmarkType = bookmarkType;
    }
}
