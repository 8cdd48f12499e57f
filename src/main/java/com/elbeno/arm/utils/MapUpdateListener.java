package com.elbeno.arm.utils;

import com.esri.core.tasks.na.RouteResult;
import com.elbeno.arm.model.POIData;

/**
 * Interface which updates the search results and route path on map.
 *
 */
public interface MapUpdateListener {

	/**
	 * Centres or marks one POI on the map; the meaning of id is left to the implementer.
	 */
	public void showSearchResultOnMap(POIData poiData, String id);
	/**
	 * routeResult is null when the route solve failed, so implementations must handle null.
	 */
	public void drawRoute(RouteResult routeResult);
	public void drawPath(POIData facilityData, POIData gateData);
}
