// Stand-in for the ArcGIS Runtime for Android: projection between WGS84 (4326) and Web Mercator
// (102100/3857) by the spherical Mercator formulas.
package com.esri.core.geometry;

import java.util.function.UnaryOperator;

public class GeometryEngine {
    private static final double R = 6378137.0;
    private static final double MAX_LAT = 85.0511287798;

    /**
     * Projects g from one reference to another. The same reference (or a missing one) gives a copy;
     * pairs other than WGS84 / Web Mercator are not supported.
     */
    public static Geometry project(Geometry g, SpatialReference from, SpatialReference to) {
        if (g == null) {
            return null;
        }
        UnaryOperator<Point> op;
        if (from == null || to == null || from.sameAs(to)) {
            op = p -> new Point(p.getX(), p.getY());
        } else if (from.getID() == SpatialReference.WKID_WGS84 && to.isWebMercator()) {
            op = GeometryEngine::toWebMercator;
        } else if (from.isWebMercator() && to.getID() == SpatialReference.WKID_WGS84) {
            op = GeometryEngine::toWgs84;
        } else {
            throw new IllegalArgumentException("no projection from " + from.getID() + " to " + to.getID());
        }
        return g.map(op);
    }

    /** Projects WGS84 longitude / latitude to the given reference. */
    public static Point project(double lon, double lat, SpatialReference to) {
        return (Point) project(new Point(lon, lat), SpatialReference.create(SpatialReference.WKID_WGS84), to);
    }

    private static Point toWebMercator(Point p) {
        double lat = Math.max(-MAX_LAT, Math.min(MAX_LAT, p.getY()));
        return new Point(R * Math.toRadians(p.getX()),
                R * Math.log(Math.tan(Math.PI / 4 + Math.toRadians(lat) / 2)));
    }

    private static Point toWgs84(Point p) {
        return new Point(Math.toDegrees(p.getX() / R),
                Math.toDegrees(2 * Math.atan(Math.exp(p.getY() / R)) - Math.PI / 2));
    }
}
