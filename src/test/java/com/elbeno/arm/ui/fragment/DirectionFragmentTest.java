/*
 * Robolectric tests that drive the home screen's directions fragment as a user would and check
 * what it shows. Places come from typed suggestions, bookmark pick lists, gate info buttons, a
 * stored recent pair or the current-location button, and each test then checks the fields, toasts,
 * route summary, map graphics or the step-by-step navigation menu. All helpers work on the shared
 * mHome activity: choose types a name and taps a suggestion, done presses Done after clearing
 * toasts, waitForRoute waits for the navigation bar, and returnResult hands a child activity's
 * result back to mHome. Suggestions, routes and lists fill asynchronously, so the steps wait on
 * conditions through TestUtil.waitFor instead of asserting at once.
 */
package com.elbeno.arm.ui.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.NetworkInfo.DetailedState;
import android.os.AsyncTask;
import android.os.Looper;
import android.provider.Settings;
import android.view.Menu;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AutoCompleteTextView;
import android.widget.ListView;
import android.widget.TextView;

import com.elbeno.arm.R;
import com.elbeno.arm.TestUtil;
import com.elbeno.arm.datahandler.DatabaseConstants;
import com.elbeno.arm.datahandler.DatabaseManager;
import com.elbeno.arm.model.POIData;
import com.elbeno.arm.ui.activity.GateInfoActivity;
import com.elbeno.arm.ui.activity.HomeActivity;
import com.elbeno.arm.ui.activity.PickListActivity;
import com.elbeno.arm.ui.controller.HomeActivityController;
import com.elbeno.arm.utils.Utils.PointsCategory;
import com.esri.android.map.MapView;
import com.esri.core.geometry.GeometryEngine;
import com.esri.core.geometry.Point;
import com.esri.core.geometry.Polyline;
import com.esri.core.geometry.SpatialReference;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowListPopupWindow;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ThreadPoolExecutor;

/** Directions between two places of the bundled data, the route drawn and stepped through. */
@RunWith(RobolectricTestRunner.class)
public class DirectionFragmentTest {
	/**
	 * Kept beside the activity so a test can pause and resume it, as the permission test does
	 * after granting location access.
	 */
	private ActivityController<HomeActivity> mHomeController;
	private HomeActivity mHome;

	/**
	 * Runs before each test: the database and token are installed before the activity is built,
	 * and the wait keeps every test from touching the map before the activity reports it
	 * initialised.
	 */
	@Before
	public void openMap() throws Exception {
		TestUtil.installDatabase();
		TestUtil.storeToken();
		mHomeController = Robolectric.buildActivity(HomeActivity.class).setup();
		mHome = mHomeController.get();
		TestUtil.waitFor(() -> mHome.isMapInitialised());
	}

	@Test
	public void routeBetweenTwoGatesIsDrawnAndSteppedThrough() throws Exception {
		DirectionFragment f = openDirections();
		// Each field needs a full suggestion tap, so its tag holds a place and not just typed
		// text.
		choose(field(f, R.id.top_search_widget), "Kaserne A", "Kaserne Alpha, Main Gate");
		choose(field(f, R.id.bottom_search_widget), "Kaserne B", "Kaserne Bravo, Main Gate");
		done(f);
		waitForRoute();
		// With a route found, the bar's text joins the start and end names with " - ".
		assertEquals("Kaserne Alpha, Main Gate - Kaserne Bravo, Main Gate", text(R.id.tv_navigation_text));
		// The detail gives the duration and then the distance; the first step rounds this 54.74 to
		// "54.7 mi".
		assertEquals("1 hr 49 mins, 54.74", text(R.id.tv_navigation_detail));
		// The controller is a private field of the activity, read by reflection to reach its
		// graphic layers.
		HomeActivityController c = ReflectionHelpers.getField(mHome, "mController");
		// the route line, the start and end pins, both gate pins and both facility pins
		int[] ids = c.mGraphicLayer.getGraphicIDs();
		assertEquals(7, ids.length);
		// The polyline is the graphic at index 4. Its second point is compared in x with longitude
		// 9.1, latitude 50.116 projected to Web Mercator, within 0.01.
		Polyline line = (Polyline) c.mGraphicLayer.getGraphic(ids[4]).getGeometry();
		assertEquals(mercator(9.1, 50.116).getX(), line.getPoint(1).getX(), 0.01);
		// Polygons arrive later than the route graphics, so the test waits for at least two of
		// them.
		TestUtil.waitFor(() -> c.mPolygonLayer.getGraphicIDs().length >= 2);
		// A recent pair is stored under one name, the start and end joined by " , ".
		TestUtil.waitFor(() -> recents().contains(
				"Kaserne Alpha, Main Gate , Kaserne Bravo, Main Gate"));

		Menu menu = f.getInflatedMenu();
		// Start navigation is an action view, so its view is clicked rather than the menu item;
		// the click hides it and shows the step arrows.
		menu.findItem(R.id.startNavigationMenuItem).getActionView().performClick();
		assertFalse(menu.findItem(R.id.startNavigationMenuItem).isVisible());
		assertTrue(menu.findItem(R.id.navigationRightMenuItem).isVisible());
		// Starting navigation replaces the route title with the first step and leaves the total
		// detail as it was.
		assertEquals("Go north-east for 54.7 mi to stop 2", text(R.id.tv_navigation_text));
		assertEquals("1 hr 49 mins, 54.74", text(R.id.tv_navigation_detail));
		// Stepping right from the only step reaches the arrival step, whose detail is zero; the
		// map then centres on the route's second point, as the next assertion checks by its y.
		shadowOf(mHome).clickMenuItem(R.id.navigationRightMenuItem);
		assertEquals("Arrive at destination", text(R.id.tv_navigation_text));
		assertEquals("0 mins, 0.00", text(R.id.tv_navigation_detail));
		assertEquals(line.getPoint(1).getY(), ((MapView) mHome.findViewById(R.id.map)).getCenter()
				.getY(), 0.01);
		// Stepping left goes back to the first step's text.
		shadowOf(mHome).clickMenuItem(R.id.navigationLeftMenuItem);
		assertEquals("Go north-east for 54.7 mi to stop 2", text(R.id.tv_navigation_text));
	}

	@Test
	public void missingOrSamePlacesNoConnectionAndNoRouteGiveMessages() throws Exception {
		// Done is pressed three times before the network is cut: with both fields empty, with only
		// the start filled, and with both fields holding the same place. Each gives its own toast.
		DirectionFragment f = openDirections();
		done(f);
		assertToast(R.string.select_both_loc);
		choose(field(f, R.id.top_search_widget), "Lager C", "Lager Charlie, Main Gate");
		done(f);
		assertToast(R.string.select_both_loc);
		choose(field(f, R.id.bottom_search_widget), "Lager C", "Lager Charlie, Main Gate");
		done(f);
		assertToast(R.string.source_dest_same);

		// Both Wi-Fi and mobile are reported disconnected, so the next Done with two distinct
		// places gives the no-internet toast instead of a route.
		ShadowConnectivityManager network = shadowOf(
				(ConnectivityManager) mHome.getSystemService(Context.CONNECTIVITY_SERVICE));
		for (int type : new int[] { ConnectivityManager.TYPE_WIFI, ConnectivityManager.TYPE_MOBILE }) {
			network.setNetworkInfo(type, ShadowNetworkInfo.newInstance(DetailedState.DISCONNECTED,
					type, 0, true, NetworkInfo.State.DISCONNECTED));
		}
		choose(field(f, R.id.bottom_search_widget), "Depot", "Depot Delta, Main Gate");
		done(f);
		assertToast(R.string.no_internet);
		// Passing null to drawRoute gives the no-route toast and leaves the navigation bar gone.
		mHome.drawRoute(null);
		assertToast(R.string.no_route_found);
		assertEquals(View.GONE, mHome.findViewById(R.id.layout_navigation).getVisibility());
	}

	@Test
	public void gateInfoDirectionsAndARecentPairOpenTheDirections() throws Exception {
		// without location access the known fix does not fill the other field
		locations().setLastKnownLocation(LocationManager.GPS_PROVIDER,
				fix(LocationManager.GPS_PROVIDER));
		// "Directions to here" fills only the end field and "from here" only the start; the gate's
		// name, given with a line break, shows with ", " in its place.
		assertEquals("[] -> [Kaserne Bravo, East Gate]", fromGateInfo(R.id.btn_direction_to_here));
		assertEquals("[Kaserne Bravo, East Gate] -> []", fromGateInfo(R.id.btn_direction_from_here));

		// The pair is stored straight through DatabaseManager, so the recents tab lists exactly
		// one row, which the wait below checks.
		new DatabaseManager(mHome).addRecent(gate("Kaserne Alpha, North Gate", 8.2992, 49.5248),
				gate("Lager Charlie, Visitor Gate", 11.0545, 49.0234));
		// Back leaves the directions fragment, so the bookmarks menu item is reachable on the home
		// screen.
		mHome.onBackPressed();
		shadowOf(mHome).clickMenuItem(R.id.bookmarksMenuItem);
		IntentForResult pick = shadowOf(mHome).getNextStartedActivityForResult();
		PickListActivity list = Robolectric.buildActivity(PickListActivity.class, pick.intent)
				.setup().get();
		list.findViewById(R.id.btn_tab_recents).performClick();
		idle();
		ListView recents = (ListView) list.findViewById(R.id.fr_listview_recent);
		TestUtil.waitFor(() -> recents.getChildCount() == 1);
		// Tapping the recent pair returns both places; once the result is in, the fields fill and
		// the route is drawn without pressing Done.
		recents.performItemClick(recents.getChildAt(0), 0, 0);
		returnResult(pick, list);
		// The fragment is looked up again because the result may put a new directions fragment in
		// the container.
		assertEquals("[Kaserne Alpha, North Gate] -> [Lager Charlie, Visitor Gate]", fields(current()));
		waitForRoute();
		assertEquals("Kaserne Alpha, North Gate - Lager Charlie, Visitor Gate",
				text(R.id.tv_navigation_text));
	}

	@Test
	public void bookmarkButtonsBringFacilitiesIntoTheFieldsThenSwapAndClear() throws Exception {
		DirectionFragment f = openDirections();
		// The start field's bookmark button asks for request code 1003 and the end field's for
		// 1004; rows 0 and 1 give two different facilities.
		String start = pickFacility(f, R.id.top_search_widget, 1003, 0);
		String end = pickFacility(f, R.id.bottom_search_widget, 1004, 1);
		assertEquals("[" + start + "] -> [" + end + "]", fields(f));
		done(f);
		waitForRoute();
		// facilities hold the real latitude in latitude: the route runs between their centres
		assertEquals("Lager Charlie - Kaserne Alpha", text(R.id.tv_navigation_text));
		// The facility route gives duration and distance in the same "time, distance" form as the
		// gate route.
		assertEquals("4 hr 17 mins, 128.84", text(R.id.tv_navigation_detail));

		// Swap exchanges the two fields' text, and clearing the start empties it while the end
		// keeps its place.
		f.getView().findViewById(R.id.mp_imageview_swap_locations).performClick();
		assertEquals("[" + end + "] -> [" + start + "]", fields(f));
		f.getView().findViewById(R.id.top_search_widget).findViewById(R.id.btn_clear).performClick();
		assertEquals("[] -> [" + start + "]", fields(f));
		// After the start is cleared, the current-location button is visible again.
		assertEquals(View.VISIBLE,
				f.getView().findViewById(R.id.blv_button_current_location).getVisibility());
	}

	@Test
	public void currentLocationButtonAsksForLocationAccessAndFillsTheField() throws Exception {
		locations().setLastKnownLocation(LocationManager.GPS_PROVIDER,
				fix(LocationManager.GPS_PROVIDER));
		DirectionFragment f = openDirections();
		AutoCompleteTextView end = field(f, R.id.bottom_search_widget);
		// The end field takes focus, so the current-location button fills the end field and not
		// the start.
		end.requestFocus();
		View button = f.getView().findViewById(R.id.blv_button_current_location);
		assertEquals(View.VISIBLE, button.getVisibility());

		// first the permission dialog; the user denies in the system's request
		button.performClick();
		// The positive button of the app's own explanation dialog goes on to the system permission
		// request, which is answered here with a denial (-1, the platform's PERMISSION_DENIED).
		clickPositive();
		IntentForResult request = shadowOf(mHome).getNextStartedActivityForResult();
		shadowOf(mHome).receiveResult(request.intent, Activity.RESULT_OK, new Intent()
				.putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES",
						new String[] { android.Manifest.permission.ACCESS_FINE_LOCATION })
				.putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", new int[] { -1 }));
		// A denial shows the permission toast and leaves the field empty.
		assertToast(R.string.permission_current_location);
		assertEquals("", end.getText().toString());

		// then, with "don't ask again", the app settings, where the user allows it
		button.performClick();
		// On the second try the positive button opens the app details settings instead of a new
		// request.
		clickPositive();
		assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
				shadowOf(mHome).getNextStartedActivityForResult().intent.getAction());
		shadowOf(mHome.getApplication()).grantPermissions(
				android.Manifest.permission.ACCESS_FINE_LOCATION);
		// Pausing and resuming after the grant lets the fragment fill the field from the last
		// known fix.
		mHomeController.pause().resume();
		assertEquals("Current Location", end.getText().toString());
		POIData data = (POIData) end.getTag();
		assertEquals(PointsCategory.TYPE_CURRENT_LOCATION.id, data.getPOIType());
		// The place's latitude holds 8.3, the fix's longitude: the current location is stored with
		// x in latitude.
		assertEquals(8.3, data.getLatitude(), 1e-9);
	}

	@Test
	public void withGpsOffAndNoKnownFixTheNetworkGivesTheCurrentLocation() throws Exception {
		shadowOf(mHome.getApplication()).grantPermissions(
				android.Manifest.permission.ACCESS_FINE_LOCATION);
		// GPS is off, the network provider is on and no last known fix is set, so the location
		// comes from the simulated network update.
		locations().setProviderEnabled(LocationManager.GPS_PROVIDER, false);
		locations().setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
		DirectionFragment f = openDirections();
		f.getView().findViewById(R.id.blv_button_current_location).performClick();
		locations().simulateLocation(fix(LocationManager.NETWORK_PROVIDER));
		idle();
		assertEquals("Current Location", field(f, R.id.top_search_widget).getText().toString());
		// Whatever dialog opened last is no longer showing once the location has arrived.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void suggestionsSurviveANewViewAndAClosingMap() throws Exception {
		DirectionFragment f = openDirections();
		android.app.FragmentManager manager = mHome.getFragmentManager();
		android.app.Fragment host = manager.findFragmentById(R.id.container);
		// The framework fragment in the container is detached and reattached before a suggestion
		// is chosen.
		manager.beginTransaction().detach(host).commitNow();
		manager.beginTransaction().attach(host).commitNow();
		choose(field(f, R.id.top_search_widget), "Kaserne A", "Kaserne Alpha, Main Gate");
		// With the activity finishing, suggestions are requested once more; the test passes when
		// the AsyncTask pool drains with no error.
		mHome.finish();
		f.showSearchSuggested();
		ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
		TestUtil.waitFor(() -> pool.getActiveCount() == 0 && pool.getQueue().isEmpty());
	}

	private ShadowLocationManager locations() {
		return shadowOf((LocationManager) mHome.getSystemService(Context.LOCATION_SERVICE));
	}

	/**
	 * A fix at latitude 49.52, longitude 8.3 for the given provider, stamped with the current
	 * time.
	 */
	private static Location fix(String provider) {
		Location fix = new Location(provider);
		fix.setLatitude(49.52);
		fix.setLongitude(8.3);
		fix.setTime(System.currentTimeMillis());
		return fix;
	}

	/**
	 * Opens directions from the home menu and waits until the start field has an adapter, so text
	 * typed next can bring suggestions.
	 */
	private DirectionFragment openDirections() throws Exception {
		shadowOf(mHome).clickMenuItem(R.id.directionsMenuItem);
		idle();
		DirectionFragment f = current();
		TestUtil.waitFor(() -> field(f, R.id.top_search_widget).getAdapter() != null);
		return f;
	}

	/**
	 * The directions fragment lives in the support fragment manager, under the same container id.
	 */
	private DirectionFragment current() {
		return (DirectionFragment) mHome.getSupportFragmentManager().findFragmentById(R.id.container);
	}

	/**
	 * Each search widget holds its own tv_auto_search field; the widget id picks start or end.
	 */
	private static AutoCompleteTextView field(DirectionFragment f, int widget) {
		return (AutoCompleteTextView) f.getView().findViewById(widget).findViewById(R.id.tv_auto_search);
	}

	/**
	 * Renders both fields as "[start] -> [end]"; an empty field gives "[]", as in "[] -> [Kaserne
	 * Bravo, East Gate]".
	 */
	private static String fields(DirectionFragment f) {
		return "[" + field(f, R.id.top_search_widget).getText() + "] -> ["
				+ field(f, R.id.bottom_search_widget).getText() + "]";
	}

	/** Types into the field and taps the first suggestion. */
	private static void choose(AutoCompleteTextView field, String typed, String expected)
			throws Exception {
		// The wait needs the first suggestion's name to begin with the typed text, so the tap
		// never lands on a list from an earlier query.
		field.requestFocus();
		field.setText(typed);
		TestUtil.waitFor(() -> field.getAdapter().getCount() > 0
				&& ((com.elbeno.arm.model.SuggestionItem) field.getAdapter().getItem(0)).getName()
						.startsWith(typed));
		// The popup list exists only after the dropdown is shown and the looper has run.
		field.showDropDown();
		idle();
		ListView list = ShadowListPopupWindow.getLatestListPopupWindow().getListView();
		list.performItemClick(list.getChildAt(0), 0, 0);
		idle();
		assertEquals(expected, field.getText().toString());
	}

	private static void done(DirectionFragment f) {
		// Toasts are reset first so assertToast sees only what this press shows; Done on the end
		// field asks for the route.
		ShadowToast.reset();
		field(f, R.id.bottom_search_widget).onEditorAction(EditorInfo.IME_ACTION_DONE);
		idle();
	}

	private void waitForRoute() throws Exception {
		// A route counts as ready once the navigation layout is visible; it stays gone on every
		// failure path.
		TestUtil.waitFor(() -> mHome.findViewById(R.id.layout_navigation).getVisibility()
				== View.VISIBLE);
	}

	/** Opens Gate info as a callout tap does, taps the button and returns the fields it gives. */
	private String fromGateInfo(int button) throws Exception {
		// Starts gate info with a pin id and request code 1005 and builds it from the started
		// intent, then hands back its result.
		POIData data = gate("Kaserne Bravo\nEast Gate", 50.1205, 9.106);
		mHome.startActivityForResult(new Intent(mHome, GateInfoActivity.class)
				.putExtra("data", data).putExtra("pin_id", 5L), 1005);
		IntentForResult info = shadowOf(mHome).getNextStartedActivityForResult();
		GateInfoActivity gate = Robolectric.buildActivity(GateInfoActivity.class, info.intent)
				.setup().get();
		gate.findViewById(button).performClick();
		returnResult(info, gate);
		return fields(current());
	}

	/**
	 * A place of gate type with only name and coordinates set.
	 */
	private static POIData gate(String name, double latitude, double longitude) {
		POIData data = new POIData();
		data.setName(name);
		data.setLatitude(latitude);
		data.setLongitude(longitude);
		data.setPOIType(PointsCategory.TYPE_GATE.id);
		return data;
	}

	/** Taps the field's bookmark button and a facility of the pick list; returns its name. */
	private String pickFacility(DirectionFragment f, int widget, int requestCode, int row)
			throws Exception {
		// The assertion checks that the widget's bookmark button asked with the expected request
		// code, which tells the fragment which field to fill.
		f.getView().findViewById(widget).findViewById(R.id.btn_bookmark).performClick();
		IntentForResult pick = shadowOf(mHome).getNextStartedActivityForResult();
		assertEquals(requestCode, pick.requestCode);
		PickListActivity list = Robolectric.buildActivity(PickListActivity.class, pick.intent)
				.setup().get();
		ListView facilities = (ListView) list.findViewById(R.id.lv_pick_list);
		// The wait needs more than `row` rows before the name of that row can be tapped.
		TestUtil.waitFor(() -> facilities.getChildCount() > row);
		TextView name = (TextView) facilities.getChildAt(row)
				.findViewById(R.id.plf_textview_facility_name);
		name.performClick();
		returnResult(pick, list);
		return name.getText().toString();
	}

	/**
	 * The child must be finishing before its result code and intent are passed to mHome.
	 */
	private void returnResult(IntentForResult request, Activity from) throws Exception {
		assertTrue(from.isFinishing());
		shadowOf(mHome).receiveResult(request.intent, shadowOf(from).getResultCode(),
				shadowOf(from).getResultIntent());
		// the fields take focus and open their dropdowns 300 ms later
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
	}

	/**
	 * Reads the name column of every stored recent, in the order the provider returns them.
	 */
	private List<String> recents() {
		List<String> names = new ArrayList<String>();
		try (Cursor cursor = mHome.getContentResolver().query(DatabaseConstants.URI_RECENTS,
				new String[] { "name" }, null, null, null)) {
			while (cursor.moveToNext()) {
				names.add(cursor.getString(0));
			}
		}
		return names;
	}

	private String text(int id) {
		return ((TextView) mHome.findViewById(id)).getText().toString();
	}

	/**
	 * Projects a longitude/latitude point from WGS 84 (4326) to Web Mercator (102100), the
	 * reference used to compare route points.
	 */
	private static Point mercator(double x, double y) {
		return (Point) GeometryEngine.project(new Point(x, y), SpatialReference.create(4326),
				SpatialReference.create(102100));
	}

	/**
	 * Presses the positive button of the most recent dialog and runs the queued main-looper work
	 * it starts.
	 */
	private static void clickPositive() {
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE)
				.performClick();
		idle();
	}

	/**
	 * Compares the latest toast with the text of the given string resource.
	 */
	private void assertToast(int message) {
		assertEquals(mHome.getString(message), ShadowToast.getTextOfLatestToast());
	}

	/**
	 * Runs every task now queued on the main looper, without moving the clock.
	 */
	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}
}
