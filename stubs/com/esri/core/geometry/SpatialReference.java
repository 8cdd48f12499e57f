// Stand-in for the ArcGIS Runtime for Android: a spatial reference named by its well-known id.
package com.esri.core.geometry;

public class SpatialReference {
    public static final int WKID_WGS84 = 4326;
    private final int mWkid;

    private SpatialReference(int wkid) {
        mWkid = wkid;
    }

    public static SpatialReference create(int wkid) {
        return new SpatialReference(wkid);
    }

    public int getID() {
        return mWkid;
    }

    /** The same coordinate system: Web Mercator has several ids (102100, 102113, 3857, 900913). */
    boolean sameAs(SpatialReference other) {
        return mWkid == other.mWkid || (isWebMercator() && other.isWebMercator());
    }

    boolean isWebMercator() {
        return mWkid == 102100 || mWkid == 102113 || mWkid == 3857 || mWkid == 900913;
    }
}
