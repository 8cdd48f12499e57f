// Stand-in for the ArcGIS Runtime for Android: one step of a route's directions.
package com.esri.core.tasks.na;

import com.esri.core.geometry.Geometry;

public class RouteDirection {
    private final String mText;
    private final double mMinutes;
    private final double mLength;
    private final Geometry mGeometry;

    RouteDirection(String text, double minutes, double length, Geometry geometry) {
        mText = text;
        mMinutes = minutes;
        mLength = length;
        mGeometry = geometry;
    }

    public String getText() {
        return mText;
    }

    public double getMinutes() {
        return mMinutes;
    }

    /** Length in miles. */
    public double getLength() {
        return mLength;
    }

    public Geometry getGeometry() {
        return mGeometry;
    }
}
