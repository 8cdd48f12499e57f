/*
 * Checks one online route solve over three stops projected from longitude and latitude into Web
 * Mercator. The route line must pass through the stops in the given order. The directions must
 * give one step per leg plus an arrival, with lengths in miles and times at two minutes a mile,
 * adding up to the route totals.
 */
package com.esri.core.tasks.na;

import static org.junit.Assert.assertEquals;

import com.esri.core.geometry.GeometryEngine;
import com.esri.core.geometry.Point;
import com.esri.core.geometry.Polyline;
import com.esri.core.geometry.SpatialReference;
import com.esri.core.io.UserCredentials;
import com.esri.core.map.Graphic;

import org.junit.Test;

import java.util.List;

/** The route service stand-in: a route through the stops in their order, one direction a leg. */
public class RouteTaskTest {
	private static final SpatialReference WGS = SpatialReference.create(4326);
	private static final SpatialReference WM = SpatialReference.create(102100);

	@Test
	public void solvesThroughTheStopsInOrderWithLegLengthsAndTimes() {
		// The stops sit at 10 E 50 N, 10 E 51 N and 11 E 51 N, so the first leg runs one degree
		// north and the second one degree east along the 51st parallel.
		Point[] stops = { mercator(10, 50), mercator(10, 51), mercator(11, 51) };
		RouteTask task = RouteTask.createOnlineRouteTask("https://route.example", new UserCredentials());
		RouteParameters params = task.retrieveDefaultRouteTaskParameters();
		NAFeaturesAsFeature features = new NAFeaturesAsFeature();
		features.setFeatures(new Graphic[] { new StopGraphic(stops[0]), new StopGraphic(stops[1]),
				new StopGraphic(stops[2]) });
		features.setSpatialReference(WM);
		params.setStops(features);
		params.setOutSpatialReference(WM);
		Route route = task.solve(params).getRoutes().get(0);

		Polyline line = (Polyline) route.getRouteGraphic().getGeometry();
		// There is one vertex per stop: each leg is a straight segment with no points between
		// stops.
		assertEquals(3, line.getPointCount());
		for (int i = 0; i < 3; i++) {
			assertEquals(stops[i].getX(), line.getPoint(i).getX(), 0.01);
			assertEquals(stops[i].getY(), line.getPoint(i).getY(), 0.01);
		}
		List<RouteDirection> directions = route.getRoutingDirections();
		assertEquals(3, directions.size());
		// a degree of latitude on the 6378137 m sphere is 69.17 miles
		assertEquals("Go north for 69.2 mi to stop 2", directions.get(0).getText());
		assertEquals(69.17, directions.get(0).getLength(), 0.01);
		assertEquals("Go east for 43.5 mi to stop 3", directions.get(1).getText());
		// A degree of longitude shrinks with latitude: 69.17 mi times cos 51 degrees (about 0.629)
		// gives 43.53.
		assertEquals(43.53, directions.get(1).getLength(), 0.01);
		assertEquals("Arrive at destination", directions.get(2).getText());
		assertEquals(0, directions.get(2).getLength(), 0);
		// 30 mph: two minutes a mile
		assertEquals(2 * directions.get(1).getLength(), directions.get(1).getMinutes(), 1e-9);
		// The tolerance is the sum of the two leg tolerances.
		assertEquals(69.17 + 43.53, route.getTotalLength(), 0.02);
		assertEquals(2 * route.getTotalLength(), route.getTotalMinutes(), 1e-9);
		// The first leg's geometry ends at the second stop.
		assertEquals(stops[1].getY(), ((Polyline) directions.get(0).getGeometry()).getPoint(1)
				.getY(), 0.01);
	}

	private static Point mercator(double x, double y) {
		// Degrees in WGS 84 become metres in Web Mercator, so stops and route vertices compare in
		// map metres.
		return (Point) GeometryEngine.project(new Point(x, y), WGS, WM);
	}
}
