// Stand-in for the ArcGIS Runtime for Android route service: nothing is sent; solve computes a
// route that runs straight from stop to stop in the given order.
package com.esri.core.tasks.na;

import com.esri.core.geometry.GeometryEngine;
import com.esri.core.geometry.Point;
import com.esri.core.geometry.Polyline;
import com.esri.core.geometry.SpatialReference;
import com.esri.core.io.UserCredentials;
import com.esri.core.map.Graphic;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

public class RouteTask {
    /** Earth radius (m) for the great-circle distance between stops. */
    private static final double EARTH_RADIUS = 6378137.0;
    private static final double METRES_PER_MILE = 1609.344;
    /** The fixed speed the minutes are computed at. */
    private static final double MILES_PER_HOUR = 30.0;
    private static final String[] HEADINGS = { "north", "north-east", "east", "south-east",
            "south", "south-west", "west", "north-west" };

    private final String mUrl;
    private final UserCredentials mCredentials;

    private RouteTask(String url, UserCredentials credentials) {
        mUrl = url;
        mCredentials = credentials;
    }

    public static RouteTask createOnlineRouteTask(String url, UserCredentials credentials) {
        return new RouteTask(url, credentials);
    }

    public RouteParameters retrieveDefaultRouteTaskParameters() {
        return new RouteParameters();
    }

    /**
     * One route through the stops in the given order (the sequence is never changed): a Polyline in
     * the output reference, one direction per leg plus the arrival. Lengths are great-circle miles
     * between the stops; minutes follow at a fixed 30 mph. Stops without a reference count as WGS84.
     */
    public RouteResult solve(RouteParameters params) {
        // The best-sequence and preserve-stop flags are never read, so stops always keep their
        // given order. The route service may reorder them when the best sequence is requested.
        NAFeaturesAsFeature stops = params.mStops;
        if (stops == null || stops.mFeatures == null) {
            throw new IllegalArgumentException("no stops");
        }
        SpatialReference stopsSr = stops.mSpatialReference;
        SpatialReference outSr = params.mOutSpatialReference != null ? params.mOutSpatialReference : stopsSr;
        SpatialReference wgs = SpatialReference.create(SpatialReference.WKID_WGS84);
        List<Point> out = new ArrayList<Point>();
        List<Point> geo = new ArrayList<Point>();
        for (Graphic g : stops.mFeatures) {
            if (g != null && g.getGeometry() instanceof Point) {
                out.add((Point) GeometryEngine.project(g.getGeometry(), stopsSr, outSr));
                geo.add((Point) GeometryEngine.project(g.getGeometry(), stopsSr, wgs));
            }
        }
        if (out.size() < 2) {
            throw new IllegalArgumentException("a route needs at least two stops");
        }
        Polyline line = new Polyline();
        line.startPath(out.get(0));
        List<RouteDirection> directions = new ArrayList<RouteDirection>();
        double totalMiles = 0;
        for (int i = 1; i < out.size(); i++) {
            line.lineTo(out.get(i));
            Polyline leg = new Polyline();
            leg.startPath(out.get(i - 1));
            leg.lineTo(out.get(i));
            double miles = distanceMiles(geo.get(i - 1), geo.get(i));
            totalMiles += miles;
            String text = String.format(Locale.US, "Go %s for %.1f mi to stop %d",
                    heading(geo.get(i - 1), geo.get(i)), miles, i + 1);
            directions.add(new RouteDirection(text, minutes(miles), miles, leg));
        }
        directions.add(new RouteDirection("Arrive at destination", 0, 0, out.get(out.size() - 1)));
        if (!params.mReturnDirections) {
            directions.clear();
        }
        Route route = new Route(new Graphic(line, null), directions, totalMiles, minutes(totalMiles));
        return new RouteResult(Collections.singletonList(route));
    }

    private static double minutes(double miles) {
        return miles / MILES_PER_HOUR * 60.0;
    }

    /** Haversine distance between two WGS84 points. */
    private static double distanceMiles(Point a, Point b) {
        double lat1 = Math.toRadians(a.getY()), lat2 = Math.toRadians(b.getY());
        double dLat = lat2 - lat1, dLon = Math.toRadians(b.getX() - a.getX());
        double h = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(lat1) * Math.cos(lat2) * Math.sin(dLon / 2) * Math.sin(dLon / 2);
        return 2 * EARTH_RADIUS * Math.asin(Math.min(1, Math.sqrt(h))) / METRES_PER_MILE;
    }

    /** Compass heading from a to b (WGS84), in eight sectors. */
    private static String heading(Point a, Point b) {
        double lat1 = Math.toRadians(a.getY()), lat2 = Math.toRadians(b.getY());
        double dLon = Math.toRadians(b.getX() - a.getX());
        double bearing = Math.toDegrees(Math.atan2(Math.sin(dLon) * Math.cos(lat2),
                Math.cos(lat1) * Math.sin(lat2) - Math.sin(lat1) * Math.cos(lat2) * Math.cos(dLon)));
        return HEADINGS[(int) Math.round(((bearing + 360) % 360) / 45.0) % 8];
    }
}
