/*
 * Robolectric tests of the map screen in HomeActivity. Each test calls openMap itself instead of
 * using @Before, because some tests set location, permissions or preferences before the activity
 * starts. The helpers work on the MapView directly: they send synthetic touch events, advance the
 * main looper's clock, and find a pin's screen point by its attribute text. They also wait for the
 * one callout view and take the 1005 intent a callout tap starts. The tests cover layer loading
 * and outline visibility by resolution, callouts leading to info screens, the long-press dropped
 * pin, the current-location menu, search suggestions and recents, and the fuel-point switch.
 */
package com.elbeno.arm.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.DataSetObserver;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.CompoundButton;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.elbeno.arm.R;
import com.elbeno.arm.TestUtil;
import com.elbeno.arm.datahandler.DatabaseConstants;
import com.elbeno.arm.model.POIData;
import com.elbeno.arm.utils.AppPreferences;
import com.elbeno.arm.utils.Utils.PointsCategory;
import com.esri.android.map.GraphicsLayer;
import com.esri.android.map.MapView;
import com.esri.core.geometry.GeometryEngine;
import com.esri.core.geometry.Point;
import com.esri.core.geometry.SpatialReference;
import com.esri.core.map.Graphic;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/** The map screen's layers, callouts, dropped pin, location, search, setting. */
@RunWith(RobolectricTestRunner.class)
public class MapScreenTest {

	/**
	 * Set by openMap; null until a test calls it.
	 */
	private HomeActivity home;
	private MapView map;

	/** Opens the map screen on the bundled data, as the disclaimer's Agree does. */
	private void openMap() throws Exception {
		TestUtil.installDatabase();
		// setup() runs create, start and resume.
		ActivityController<HomeActivity> controller = Robolectric.buildActivity(HomeActivity.class)
				.setup();
		// The host never reports the window shown and focused, which a device does (the search
		// field's dropdown waits for both).
		controller.windowFocusChanged(true);
		controller.get().getWindow().getDecorView().getViewRootImpl().dispatchAppVisibility(true);
		home = controller.get();
		map = (MapView) home.findViewById(R.id.map);
		// The null check comes first because pin() reads the layer. The wait also needs the gate
		// pin and the drawn outlines, so tests start from a fully loaded map.
		TestUtil.waitFor(() -> home.mController.mGateGraphicLayer != null
				&& pin(home.mController.mGateGraphicLayer, "Kaserne Bravo,Main Gate") != null
				&& home.mController.mIsPolygonDrawn);
	}

	/** Screen point of the pin whose callout text is name, or null. */
	private Point pin(GraphicsLayer layer, String name) {
		// Any attribute whose value equals name counts as a match. Gate pins carry "facility,gate"
		// as one value, which is why openMap looks for "Kaserne Bravo,Main Gate".
		for (int id : layer.getGraphicIDs()) {
			Graphic graphic = layer.getGraphic(id);
			// Old pins are removed on a worker thread meanwhile.
			for (String key : graphic == null ? new String[0] : graphic.getAttributeNames()) {
				if (name.equals(graphic.getAttributeValue(key))) {
					// The cast assumes each pin's geometry is a point.
					return map.toScreenPoint((Point) graphic.getGeometry());
				}
			}
		}
		return null;
	}

	private void touch(int action, double x, double y) {
		// Down time and event time are the same instant, and the meta state is 0.
		long now = SystemClock.uptimeMillis();
		MotionEvent event = MotionEvent.obtain(now, now, action, (float) x, (float) y, 0);
		map.dispatchTouchEvent(event);
		// Recycling after dispatch returns the event to MotionEvent's pool; the map must not keep
		// it.
		event.recycle();
	}

	/** A tap, a while after the last one (so it is no double tap). */
	private void tap(Point screenPoint) {
		idle(400);
		touch(MotionEvent.ACTION_DOWN, screenPoint.getX(), screenPoint.getY());
		touch(MotionEvent.ACTION_UP, screenPoint.getX(), screenPoint.getY());
	}

	/** The pinch zoom of the real map; the stand-in changes the resolution the same way. */
	private void zoomTo(double resolution) {
		map.setResolution(resolution);
		idle(300);
	}

	/** Lets the main looper's clock run on (delayed messages: long press, callout hiding). */
	private static void idle(long millis) {
		// Runs every main-looper message due within that span, not only those already due.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	/** Waits for the callout showing text and returns its view. */
	private View callout(String text) throws Exception {
		// The map's only child is then the callout view; the wait also requires its name field to
		// equal text, so an earlier callout is never returned.
		TestUtil.waitFor(() -> map.getCallout().isShowing() && map.getChildCount() == 1
				&& text.equals(((TextView) map.getChildAt(0).findViewById(R.id.name)).getText()
						.toString()));
		return map.getChildAt(0);
	}

	/** Taps the callout and returns the screen it opens (request 1005). */
	private Intent openInfo(View callout) throws Exception {
		callout.performClick();
		TestUtil.waitFor(() -> shadowOf(home).peekNextStartedActivityForResult() != null);
		// get removes the entry that peek left in place, so the next openInfo sees the next screen
		// started.
		IntentForResult started = shadowOf(home).getNextStartedActivityForResult();
		assertEquals(1005, started.requestCode);
		return started.intent;
	}

	private void setLocation(boolean enabled) {
		LocationManager manager = (LocationManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.LOCATION_SERVICE);
		// The GPS fix at 50.11, 9.13 is stored even when location is off, so only the enabled flag
		// differs between cases.
		shadowOf(manager).setLocationEnabled(enabled);
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(50.11);
		fix.setLongitude(9.13);
		shadowOf(manager).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
	}

	@Test
	public void layersLoadOnInitAndRefreshAfterPanAndZoom() throws Exception {
		openMap();
		assertTrue(home.isMapInitialised());
		GraphicsLayer facilities = home.mController.mGraphicLayer;
		assertNotNull(pin(facilities, "Kaserne Bravo"));
		// Outlines are drawn but hidden at the starting resolution (2000).
		TestUtil.waitFor(() -> home.mController.mPolygonLayer.getGraphicIDs().length > 0
				&& !home.mController.mPolygonLayer.isVisible());
		// Kaserne Alpha lies south-west, out of the kept area; dragging the map brings it in.
		assertEquals(null, pin(facilities, "Kaserne Alpha"));
		// Moving the finger 100 px right and 50 px up pans the view west and south, bringing
		// Kaserne Alpha into the loaded area.
		touch(MotionEvent.ACTION_DOWN, 100, 100);
		touch(MotionEvent.ACTION_MOVE, 200, 50);
		touch(MotionEvent.ACTION_UP, 200, 50);
		TestUtil.waitFor(() -> pin(facilities, "Kaserne Alpha") != null);

		// Outlines show at resolution 800 and hide at 801, so 800 is the largest resolution that
		// shows them.
		zoomTo(800);
		TestUtil.waitFor(() -> home.mController.mPolygonLayer.isVisible());
		zoomTo(801);
		TestUtil.waitFor(() -> !home.mController.mPolygonLayer.isVisible());
	}

	@Test
	public void pinCalloutsOpenTheInfoScreens() throws Exception {
		// Set before openMap so the fuel layer is visible from the start.
		AppPreferences.getInstance(RuntimeEnvironment.getApplication())
				.setRefuelPointsSuggested(true);
		setLocation(true);
		// Granted before openMap so the current-location menu later needs no permission request.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
				Manifest.permission.ACCESS_FINE_LOCATION);
		openMap();
		assertTrue(home.mController.mRefulingPointGraphicLayer.isVisible());
		tap(pin(home.mController.mGraphicLayer, "Kaserne Bravo"));
		Intent facility = openInfo(callout("Kaserne Bravo"));
		assertEquals(FacilityInfoActivity.class.getName(), facility.getComponent().getClassName());
		// The facility screen receives only the pin id, 2 for Kaserne Bravo.
		assertEquals(2, facility.getLongExtra("pin_id", -1));

		// Each tap on a gate or fuel pin follows a zoom-in, to resolution 10 and then 50.
		zoomTo(10);
		tap(pin(home.mController.mGateGraphicLayer, "Kaserne Bravo,Main Gate"));
		View gateCallout = callout("Main Gate");
		// A gate callout shows the gate as its name and the facility as its category.
		assertEquals("Kaserne Bravo",
				((TextView) gateCallout.findViewById(R.id.category_name)).getText().toString());
		Intent gate = openInfo(gateCallout);
		GateInfoActivity gateInfo = Robolectric.buildActivity(GateInfoActivity.class, gate)
				.setup().get();
		assertEquals("Main Gate", text(gateInfo, R.id.tv_gate_name));
		assertEquals("Kaserne Bravo", text(gateInfo, R.id.tv_gate_address));
		assertEquals("N 50.1160, E 9.1000", text(gateInfo, R.id.tv_gate_coordinate));

		zoomTo(50);
		tap(pin(home.mController.mRefulingPointGraphicLayer, "Am Beispielring 7"));
		POIData fuel = (POIData) openInfo(callout("Am Beispielring 7")).getSerializableExtra("data");
		assertEquals(PointsCategory.TYPE_ESSO.id, fuel.getPOIType());
		// Unlike the bookmark extras, the fuel point's latitude here is the real latitude 50.1.
		assertEquals(50.1, fuel.getLatitude(), 1e-9);

		// A tap beside the pins hides the callout.
		tap(new Point(5, 5));
		// Hiding happens on a delayed message, so the clock must run before the check.
		idle(300);
		assertFalse(map.getCallout().isShowing());
		assertEquals(0, map.getChildCount());

		// With the location on and permission granted, the menu adds a single graphic to the
		// current-location layer.
		shadowOf(home).clickMenuItem(R.id.currentLocationMenuItem);
		TestUtil.waitFor(() -> home.mController.mCurrentLocationLayer != null
				&& home.mController.mCurrentLocationLayer.getGraphicIDs().length == 1);
		tap(pin(home.mController.mCurrentLocationLayer, "Current Location"));
		POIData location = (POIData) openInfo(callout("Current Location"))
				.getSerializableExtra("data");
		assertEquals(PointsCategory.TYPE_CURRENT_LOCATION.id, location.getPOIType());
		assertEquals(50.11, location.getLatitude(), 1e-9);
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	@Test
	public void longPressDropsAPinAndItsCalloutOpensLocationInfo() throws Exception {
		openMap();
		touch(MotionEvent.ACTION_DOWN, 200, 150);
		// Holding the touch for 1000 ms of looper time turns it into a long press.
		idle(1000);
		touch(MotionEvent.ACTION_UP, 200, 150);
		View dropped = callout("Dropped Pin");
		// Expected drop point: screen point (200, 150) converted to map coordinates and projected
		// to WGS84. Preferences keep Y as latitude and X as longitude, as strings.
		Point expected = (Point) GeometryEngine.project(map.toMapPoint(200, 150),
				map.getSpatialReference(), SpatialReference.create(SpatialReference.WKID_WGS84));
		AppPreferences preferences = AppPreferences.getInstance(home);
		assertEquals(expected.getY(), Double.parseDouble(preferences.getDroppedPinLatitude()), 1e-9);
		assertEquals(expected.getX(), Double.parseDouble(preferences.getDroppedPinLongitude()),
				1e-9);
		// The dropped pin goes into the current-location layer as its single graphic.
		assertEquals(1, home.mController.mCurrentLocationLayer.getGraphicIDs().length);

		Intent info = openInfo(dropped);
		assertEquals(GateInfoActivity.class.getName(), info.getComponent().getClassName());
		POIData data = (POIData) info.getSerializableExtra("data");
		assertEquals(PointsCategory.TYPE_DROP_PIN.id, data.getPOIType());
		assertEquals(expected.getY(), data.getLatitude(), 1e-9);
	}

	@Test
	public void currentLocationMenuShowsTheFixOrAsksToTurnLocationOn() throws Exception {
		// With location off, the menu shows the gps_not_available toast and opens the location
		// settings screen.
		setLocation(false);
		openMap();
		shadowOf(home).clickMenuItem(R.id.currentLocationMenuItem);
		assertEquals(home.getString(R.string.gps_not_available), ShadowToast.getTextOfLatestToast());
		assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS,
				shadowOf(home).getNextStartedActivity().getAction());

		setLocation(true);
		shadowOf(home).clickMenuItem(R.id.currentLocationMenuItem);
		// With location on but no permission, the menu asks for fine location. The test grants it
		// and delivers the result itself, as the system dialog would.
		ShadowActivity.PermissionsRequest request = shadowOf(home).getLastRequestedPermission();
		assertEquals(Manifest.permission.ACCESS_FINE_LOCATION, request.requestedPermissions[0]);
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
				Manifest.permission.ACCESS_FINE_LOCATION);
		home.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
				new int[] { PackageManager.PERMISSION_GRANTED });
		TestUtil.waitFor(() -> home.mController.mCurrentLocationLayer != null
				&& home.mController.mCurrentLocationLayer.getGraphicIDs().length == 1);
		Point centre = (Point) GeometryEngine.project(map.getCenter(), map.getSpatialReference(),
				SpatialReference.create(SpatialReference.WKID_WGS84));
		// The map centres on the fix, 9.13, 50.11, at resolution 50.
		assertEquals(9.13, centre.getX(), 1e-6);
		assertEquals(50.11, centre.getY(), 1e-6);
		assertEquals(50, map.getResolution(), 0);
	}

	/** Types into the search field and returns the dropdown's list once filtered, or null. */
	private ListView type(AutoCompleteTextView search, String text) throws Exception {
		// A one-element array, because the anonymous observer can only capture an effectively
		// final variable.
		boolean[] filtered = { false };
		DataSetObserver observer = new DataSetObserver() {
			// onChanged and onInvalidated both count, since a filter pass can end with either.
			public void onChanged() {
				filtered[0] = true;
			}

			public void onInvalidated() {
				filtered[0] = true;
			}
		};
		// Registered before setText so the notification for this text cannot be missed.
		search.getAdapter().registerDataSetObserver(observer);
		search.requestFocus();
		search.setText(text);
		TestUtil.waitFor(() -> filtered[0]);
		search.getAdapter().unregisterDataSetObserver(observer);
		// Lets the dropdown show before isPopupShowing is read.
		idle(100);
		// A hidden popup means no suggestions, and null then makes rows() return "".
		return search.isPopupShowing() ? (ListView) shadowOf(RuntimeEnvironment.getApplication())
				.getLatestPopupWindow().getContentView() : null;
	}

	private static String rows(ListView list) {
		StringBuilder rows = new StringBuilder();
		// A null list skips the loop, so rows() returns "".
		for (int i = 0; list != null && i < list.getChildCount(); i++) {
			rows.append(((TextView) list.getChildAt(i).findViewById(R.id.autoSuggestionText))
					.getText()).append(';');
		}
		return rows.toString();
	}

	@Test
	public void searchSuggestsAndShowsTheChoiceOnTheMap() throws Exception {
		openMap();
		AutoCompleteTextView search = (AutoCompleteTextView) home.findViewById(R.id.tv_auto_search);
		TestUtil.waitFor(() -> search.getAdapter() != null);
		assertEquals("", rows(type(search, "xyz")));
		// "am " matches only a fuel point, and fuel points are not suggested until the switch is
		// turned on.
		assertEquals("", rows(type(search, "am ")));
		ListView list = type(search, "kaserne b");
		// A facility is listed before its gates, each gate as "facility, gate".
		assertEquals("Kaserne Bravo;Kaserne Bravo, Main Gate;Kaserne Bravo, East Gate;", rows(list));

		// Choosing "Kaserne Bravo, Main Gate" shows its callout, centres the map on 9.1, 50.116,
		// and stores one recents row under that name.
		list.performItemClick(list.getChildAt(1), 1, 0);
		View chosen = callout("Main Gate");
		assertEquals("Kaserne Bravo",
				((TextView) chosen.findViewById(R.id.category_name)).getText().toString());
		Point centre = (Point) GeometryEngine.project(map.getCenter(), map.getSpatialReference(),
				SpatialReference.create(SpatialReference.WKID_WGS84));
		assertEquals(9.1, centre.getX(), 1e-6);
		assertEquals(50.116, centre.getY(), 1e-6);
		try (Cursor recents = home.getContentResolver().query(DatabaseConstants.URI_RECENTS,
				null, "name = ?", new String[] { "Kaserne Bravo, Main Gate" }, null)) {
			assertEquals(1, recents.getCount());
		}
		// A facility of two outer rings is shown at the mean of all their vertices.
		list = type(search, "flugfeld");
		list.performItemClick(list.getChildAt(0), 0, 0);
		callout("Flugfeld Echo");
		centre = (Point) GeometryEngine.project(map.getCenter(), map.getSpatialReference(),
				SpatialReference.create(SpatialReference.WKID_WGS84));
		// Those values are the mean longitude and latitude over the vertices of both rings.
		assertEquals(7.6067, centre.getX(), 1e-6);
		assertEquals(50.302, centre.getY(), 1e-6);
	}

	/** Flips the switch and waits for the suggestions the search screen then reloads. */
	private static void flip(CompoundButton refuel, AutoCompleteTextView search) throws Exception {
		// The switch swaps in a new adapter, so the wait compares by identity.
		ListAdapter before = search.getAdapter();
		refuel.performClick();
		TestUtil.waitFor(() -> search.getAdapter() != before);
	}

	@Test
	public void fuelPointSwitchStoresShowsAndReloadsSuggestions() throws Exception {
		openMap();
		// The settings menu shows the fuel-point switch on the map screen.
		shadowOf(home).clickMenuItem(R.id.settingsMenuItem);
		CompoundButton refuel = (CompoundButton) home.findViewById(R.id.switch_refuel_points);
		assertTrue(refuel.isShown());
		AutoCompleteTextView search = (AutoCompleteTextView) home.findViewById(R.id.tv_auto_search);
		TestUtil.waitFor(() -> search.getAdapter() != null);
		assertFalse(home.mController.mRefulingPointGraphicLayer.isVisible());
		flip(refuel, search);
		// Turning the switch on stores the preference, shows the fuel layer, and lets "am "
		// suggest the fuel point.
		assertTrue(AppPreferences.getInstance(home).isRefuelPointsSuggested());
		assertTrue(home.mController.mRefulingPointGraphicLayer.isVisible());
		assertEquals("Am Beispielring 7;", rows(type(search, "am ")));
		// Chosen from the search, a fuel point alone in view gets its pin, and a tap shows it.
		ListView fuel = type(search, "tankweg");
		fuel.performItemClick(fuel.getChildAt(0), 0, 0);
		callout("Tankweg 1");
		// A tap beside the pins hides the callout, after which the chosen fuel point's pin appears
		// and can be tapped.
		tap(new Point(5, 5));
		TestUtil.waitFor(() -> pin(home.mController.mRefulingPointGraphicLayer, "Tankweg 1") != null);
		tap(pin(home.mController.mRefulingPointGraphicLayer, "Tankweg 1"));
		callout("Tankweg 1");

		flip(refuel, search);
		// Turning the switch off reverses all three: the preference, the layer, and the
		// suggestion.
		assertFalse(AppPreferences.getInstance(home).isRefuelPointsSuggested());
		assertFalse(home.mController.mRefulingPointGraphicLayer.isVisible());
		assertEquals("", rows(type(search, "am ")));
	}
}
