package com.elbeno.arm.model;

/**
 * Plain data holder for one placemark of the facilities file, filled field by field as the parser
 * reads it; no field is validated or required, so any may stay null or zero.
 */
public class Facility {

    private long id;
    private String name;
    private String description;
    private String facilityName;
    private String tsc;
    private String tscDSN;
    private String tscCIV;
    private String usagURL;
    private String hq;
    private double shapeLeng;
    private double shapeArea;
    private String usag;
    private double xcoord;
    private double ycoord;
    private String polygonOuterCoord;
    private String polygonInnerCoord;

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

    public String getFacilityName() {
        return facilityName;
    }

    public void setFacilityName(String facilityName) {
        this.facilityName = facilityName;
    }

    public String getTsc() {
        return tsc;
    }

    /**
     * Setter name differs in case from the getter getTsc, so tools that pair accessors by name
     * will not match them.
     */
    public void setTSC(String TSC) {
        this.tsc = TSC;
    }

    public String getTSCDSN() {
        return tscDSN;
    }

    public void setTSCDSN(String TSCDSN) {
        // The literal "-NULL-" (any case) is turned into an empty string so callers see no
        // placeholder text; a null (missing) value stays null.
        if ("-NULL-".equalsIgnoreCase(TSCDSN))
            this.tscDSN = "";
        else
            this.tscDSN = TSCDSN;
    }

    public String getTSCCIV() {
        return tscCIV;
    }

    public void setTSCCIV(String TSCCIV) {
        // Same rule as the DSN setter: "-NULL-" in any case becomes an empty string.
        if ("-NULL-".equalsIgnoreCase(TSCCIV))
            this.tscCIV = "";
        else
            this.tscCIV = TSCCIV;
    }

    public String getUSAGURL() {
        return usagURL;
    }

    public void setUSAGURL(String USAGURL) {
        this.usagURL = USAGURL;
    }

    public String getHQ() {
        return hq;
    }

    public void setHQ(String HQ) {
        this.hq = HQ;
    }

    public double getShapeLeng() {
        return shapeLeng;
    }

    public void setShapeLeng(double shapeLeng) {
        this.shapeLeng = shapeLeng;
    }

    public double getShapeArea() {
        return shapeArea;
    }

    public void setShapeArea(double shapeArea) {
        this.shapeArea = shapeArea;
    }

    public String getUSAG() {
        return usag;
    }

    public void setUSAG(String USAG) {
        // Same "-NULL-" to empty string rule as the other TSC setters.
        if ("-NULL-".equalsIgnoreCase(USAG))
            this.usag = "";
        else
            this.usag = USAG;
    }

    public double getXCoord() {
        return xcoord;
    }

    public void setXCoord(double XCOORD) {
        this.xcoord = XCOORD;
    }

    public double getYCoord() {
        return ycoord;
    }

    public void setYCoord(double YCOORD) {
        this.ycoord = YCOORD;
    }

    public String getPolygonOuterCoord() {
        return polygonOuterCoord;
    }

    public void setPolygonOuterCoord(String polygonOuterCoord) {
        // Holds rings as "x,y,z;x,y,z" points, with rings joined by "|", in the form the
        // facilities parser builds.
        this.polygonOuterCoord = polygonOuterCoord;
    }

    public String getPolygonInnerCoord() {
        return polygonInnerCoord;
    }

    public void setPolygonInnerCoord(String polygonInnerCoord) {
        this.polygonInnerCoord = polygonInnerCoord;
    }
}
