// Stand-in for the ArcGIS Runtime for Android: the output of a route solve.
package com.esri.core.tasks.na;

import java.util.List;

public class RouteResult {
    private final List<Route> mRoutes;

    RouteResult(List<Route> routes) {
        mRoutes = routes;
    }

    public List<Route> getRoutes() {
        return mRoutes;
    }
}
