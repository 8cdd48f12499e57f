/*
 * Drives the map screen through four trips to the pick list and checks what each choice does on
 * return: a facility from the first tab opens a pin callout, a recent pair fills both direction
 * fields, a bookmark fills the top field, and the current-location button fills the bottom one.
 * Each trip runs in the same order: a menu item or field button starts the pick list for a result,
 * pickList builds that started intent into a live activity, the test taps a row, and giveBack
 * delivers the finished activity's result to the map screen. mHome and mStarted are shared by
 * these helpers, so pickList must run before giveBack on every trip.
 */
package com.elbeno.arm.ui.activity;

import static com.elbeno.arm.ui.fragment.PickListSteps.bookmarkFacility;
import static com.elbeno.arm.ui.fragment.PickListSteps.idle;
import static com.elbeno.arm.ui.fragment.PickListSteps.openTab;
import static com.elbeno.arm.ui.fragment.PickListSteps.place;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.elbeno.arm.R;
import com.elbeno.arm.TestUtil;
import com.elbeno.arm.datahandler.DatabaseManager;
import com.elbeno.arm.model.POIData;
import com.elbeno.arm.utils.Utils.PointsCategory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

/** The pick list opened from the map menu and the direction screen hands back a choice. */
@RunWith(RobolectricTestRunner.class)
public class PickListActivityTest {

	private HomeActivity mHome;
	/**
	 * The last request started for a result, kept so giveBack can deliver the result against the
	 * same intent.
	 */
	private IntentForResult mStarted;

	/** The pick list the map screen has just started, checked for its request code. */
	private PickListActivity pickList(int requestCode) {
		// Popping the request consumes it and records it in mStarted for the later giveBack.
		mStarted = shadowOf(mHome).getNextStartedActivityForResult();
		assertEquals(PickListActivity.class.getName(), mStarted.intent.getComponent().getClassName());
		assertEquals(requestCode, mStarted.requestCode);
		// The pick list is built from the very intent the map screen sent, so it sees the same
		// extras.
		return Robolectric.buildActivity(PickListActivity.class, mStarted.intent).setup().get();
	}

	private void giveBack(PickListActivity pickList) {
		// The tap must have finished the pick list before its result code and intent are read.
		assertTrue(pickList.isFinishing());
		// Robolectric does not pass results between separately built activities, so the result is
		// delivered to the map screen by hand.
		shadowOf(mHome).receiveResult(mStarted.intent, shadowOf(pickList).getResultCode(),
				shadowOf(pickList).getResultIntent());
		// Drains the main looper so work posted while handling the result is done before the
		// assertions.
		idle();
	}

	/**
	 * Each search widget holds its own tv_auto_search field, so the widget id selects which of the
	 * two is read.
	 */
	private String field(int widgetId) {
		return ((TextView) mHome.findViewById(widgetId).findViewById(R.id.tv_auto_search))
				.getText().toString();
	}

	/**
	 * Joins the text of every TextView under the view depth first, each followed by a semicolon; a
	 * group holding TextViews "A" and "B" gives "A;B;". A view that is neither a TextView nor a
	 * ViewGroup gives an empty string.
	 */
	private static String texts(View view) {
		if (view instanceof TextView) {
			return ((TextView) view).getText() + ";";
		}
		StringBuilder text = new StringBuilder();
		// The instanceof check in the loop condition ends the loop at once for a plain view, which
		// then adds nothing.
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			text.append(texts(((ViewGroup) view).getChildAt(i)));
		}
		return text.toString();
	}

	@Test
	public void choiceGoesToMapDirectionsFieldsAndCurrentLocation() throws Exception {
		TestUtil.installDatabase();
		TestUtil.storeToken();
		// Facility 3 is the only bookmark, so the bookmarks tab later shows a single row.
		bookmarkFacility(3);
		POIData start = place(
				"Kaserne Alpha", PointsCategory.TYPE_FACILITY.id, 1, 49.52, 8.30);
		POIData end = place(
				"Kaserne Bravo,Main Gate", PointsCategory.TYPE_GATE.id, 1, 9.09, 50.12);
		// start and end are stored as one recent pair, which the recents tab shows as its single
		// row.
		new DatabaseManager(RuntimeEnvironment.getApplication()).addRecent(start, end);
		mHome = Robolectric.buildActivity(HomeActivity.class).setup().get();
		// The map initialises asynchronously, so the test waits for it before using the menu.
		TestUtil.waitFor(() -> mHome.mController.mIsMapInitilized);

		shadowOf(mHome).clickMenuItem(R.id.bookmarksMenuItem);
		// The bookmarks menu item starts the pick list with request code 1002; the top field
		// button uses 1003 and the bottom one 1004.
		PickListActivity pickList = pickList(1002);
		ListView facilities = pickList.findViewById(R.id.lv_pick_list);
		TestUtil.waitFor(() -> facilities.getChildCount() > 0);
		facilities.getChildAt(0).findViewById(R.id.plf_textview_facility_name).performClick();
		giveBack(pickList);
		// The callout is shown from a worker thread.
		TestUtil.waitFor(() -> mHome.mController.mMapPinCallout.isShowing());
		// The callout sits inside the map view, so its first text is matched at the start of the
		// map's collected text.
		assertTrue(texts(mHome.findViewById(R.id.map)).startsWith("Lager Charlie;"));

		shadowOf(mHome).clickMenuItem(R.id.bookmarksMenuItem);
		pickList = pickList(1002);
		// Opening a row from recents fills both direction fields from the stored pair.
		ListView recents = openTab(pickList, R.id.btn_tab_recents, R.id.fr_listview_recent, 1);
		recents.performItemClick(recents.getChildAt(0), 0, recents.getItemIdAtPosition(0));
		giveBack(pickList);
		assertEquals("Kaserne Alpha", field(R.id.top_search_widget));
		assertEquals("Kaserne Bravo,Main Gate", field(R.id.bottom_search_widget));

		mHome.findViewById(R.id.top_search_widget).findViewById(R.id.btn_bookmark).performClick();
		pickList = pickList(1003);
		// The bookmarks tab holds only facility 3, stored at the start.
		ListView bookmarks = openTab(pickList, R.id.btn_tab_bookmarks, R.id.lv_bookmarks, 1);
		bookmarks.performItemClick(bookmarks.getChildAt(0), 0, bookmarks.getItemIdAtPosition(0));
		giveBack(pickList);
		assertEquals("Lager Charlie", field(R.id.top_search_widget));

		// The current-location choice needs the fine-location permission and a GPS fix, both set
		// up before the button is tapped.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
				Manifest.permission.ACCESS_FINE_LOCATION);
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(49.9);
		fix.setLongitude(8.7);
		shadowOf((LocationManager) mHome.getSystemService(Context.LOCATION_SERVICE))
				.simulateLocation(fix);
		mHome.findViewById(R.id.bottom_search_widget).findViewById(R.id.btn_bookmark).performClick();
		pickList = pickList(1004);
		openTab(pickList, R.id.btn_tab_bookmarks, R.id.lv_bookmarks, 1);
		pickList.findViewById(R.id.blv_button_current_location).performClick();
		giveBack(pickList);
		assertEquals("Current Location", field(R.id.bottom_search_widget));
		// A choice for the bottom field leaves the top field as the earlier bookmark set it.
		assertEquals("Lager Charlie", field(R.id.top_search_widget));
	}
}
