// Stand-in for the ArcGIS Runtime for Android: one solved route.
package com.esri.core.tasks.na;

import com.esri.core.geometry.Envelope;
import com.esri.core.map.Graphic;

import java.util.List;

public class Route {
    private final Graphic mRouteGraphic;
    private final List<RouteDirection> mDirections;
    private final double mTotalLength;
    private final double mTotalMinutes;

    Route(Graphic routeGraphic, List<RouteDirection> directions, double totalLength, double totalMinutes) {
        mRouteGraphic = routeGraphic;
        mDirections = directions;
        mTotalLength = totalLength;
        mTotalMinutes = totalMinutes;
    }

    /** A graphic whose geometry is the route's Polyline. */
    public Graphic getRouteGraphic() {
        return mRouteGraphic;
    }

    public List<RouteDirection> getRoutingDirections() {
        return mDirections;
    }

    /** Total length in miles. */
    public double getTotalLength() {
        return mTotalLength;
    }

    public double getTotalMinutes() {
        return mTotalMinutes;
    }

    /** The bounds of the route line. */
    public Envelope getEnvelope() {
        Envelope env = new Envelope();
        mRouteGraphic.getGeometry().queryEnvelope(env);
        return env;
    }
}
