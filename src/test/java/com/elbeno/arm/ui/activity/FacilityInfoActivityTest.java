/*
 * Tests of the facility info screen, opened from a map callout or directly with a "pin_id" extra.
 * The open helpers build the activity and wait until the gate list has rows and the AsyncTask pool
 * is idle. They then drain the main looper, so the share text is ready before any button is
 * tapped. The first test follows the full path: callout, facility screen, share, bookmark, gate
 * screen, then results back to the facility and on to the map. The static text helper is
 * package-visible and also used by the other screen tests.
 */
package com.elbeno.arm.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.elbeno.arm.R;
import com.elbeno.arm.TestUtil;
import com.elbeno.arm.utils.Utils.PointsCategory;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

import java.util.concurrent.ThreadPoolExecutor;

/** Facility info opened from its pin on the map. */
@RunWith(RobolectricTestRunner.class)
public class FacilityInfoActivityTest {

	@Before
	public void setUp() throws Exception {
		TestUtil.installDatabase();
	}

	@Test
	public void facilitySharesBookmarksAndHandsAGateBackToTheMap() throws Exception {
		// The callout can only be built once the map reports itself initialised.
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		TestUtil.waitFor(() -> home.isMapInitialised());
		// Type facility with pin id 1; clicking the returned callout view starts the facility
		// screen for a result. The same id comes back as facID "1" at the end.
		home.mController.loadCalloutView("Kaserne Alpha", null, PointsCategory.TYPE_FACILITY.id,
				1, 8.3, 49.52).performClick();
		IntentForResult opened = shadowOf(home).getNextStartedActivityForResult();
		// Request code 1005 is what every info screen started here for a result uses, including
		// the gate opened from the facility.
		assertEquals(1005, opened.requestCode);
		FacilityInfoActivity facility = open(opened.intent);
		assertEquals("Kaserne Alpha", text(facility, R.id.tv_facility_name));
		assertEquals("TSC Nord\nUSAG Rheintal", text(facility, R.id.tv_facility_address));
		assertEquals("+49 0000 000101", text(facility, R.id.tv_civ));
		assertEquals("000-0101", text(facility, R.id.tv_dsn_no));
		assertEquals(View.VISIBLE, facility.findViewById(R.id.civ_table_row).getVisibility());

		facility.findViewById(R.id.btn_share_location).performClick();
		Intent chooser = shadowOf(facility).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		// The share button starts a chooser wrapping an SMS intent with data "smsto:" and the text
		// in "sms_body". Gates are listed with coordinates as (latitude, longitude).
		Intent sms = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("smsto:", sms.getDataString());
		String text = sms.getStringExtra("sms_body");
		assertTrue(text, text.startsWith("Facility: Kaserne Alpha\nTSC Nord\nUSAG Rheintal\n"
				+ "CIV: +49 0000 000101\nDSN: 000-0101\nGates:\n1. Main Gate (49.5166, 8.2990)"));

		facility.findViewById(R.id.btn_add_to_bookmarks).performClick();
		Intent add = shadowOf(facility).getNextStartedActivity();
		assertEquals(AddBookmarkActivity.class.getName(), add.getComponent().getClassName());
		// The bookmark screen built from the facility's intent prefills the facility's full name.
		AddBookmarkActivity bookmark = Robolectric.buildActivity(AddBookmarkActivity.class, add)
				.setup().get();
		assertEquals("Kaserne Alpha", text(bookmark, R.id.et_bookmark_name));

		ListView gates = facility.findViewById(R.id.gatelist);
		// Position 1 in the list opens North Gate, the facility's second gate.
		gates.performItemClick(gates.getChildAt(1), 1, 1);
		IntentForResult gate = shadowOf(facility).getNextStartedActivityForResult();
		assertEquals(1005, gate.requestCode);
		GateInfoActivity gateInfo = Robolectric.buildActivity(GateInfoActivity.class, gate.intent)
				.setup().get();
		assertEquals("North Gate", text(gateInfo, R.id.tv_gate_name));
		gateInfo.findViewById(R.id.btn_display_gate).performClick();
		// receiveResult plays the gate screen's result back into the facility as onActivityResult.
		// The facility then finishes with RESULT_OK and the facility id.
		shadowOf(facility).receiveResult(gate.intent, shadowOf(gateInfo).getResultCode(),
				shadowOf(gateInfo).getResultIntent());
		assertTrue(facility.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(facility).getResultCode());
		Intent result = shadowOf(facility).getResultIntent();
		assertEquals("1", result.getStringExtra("facID"));

		// Handing that result to the map makes it show a pin callout, which appears
		// asynchronously.
		shadowOf(home).receiveResult(opened.intent, Activity.RESULT_OK, result);
		TestUtil.waitFor(() -> home.mController.mMapPinCallout != null
				&& home.mController.mMapPinCallout.isShowing());
	}

	@Test
	public void civAndDsnRowsHideOnlyWhenBothAreMissing() throws Exception {
		// Pin 4 has neither number, so both rows are GONE. Pin 2 has only a CIV number, yet both
		// rows stay VISIBLE.
		FacilityInfoActivity delta = open(4);
		assertEquals("Depot Delta", text(delta, R.id.tv_facility_name));
		assertEquals(View.GONE, delta.findViewById(R.id.civ_table_row).getVisibility());
		assertEquals(View.GONE, delta.findViewById(R.id.dsn_table_row).getVisibility());
		FacilityInfoActivity bravo = open(2);
		assertEquals(View.VISIBLE, bravo.findViewById(R.id.civ_table_row).getVisibility());
		assertEquals(View.VISIBLE, bravo.findViewById(R.id.dsn_table_row).getVisibility());
		// The missing DSN number is shared as empty text.
		bravo.findViewById(R.id.btn_share_location).performClick();
		String text = ((Intent) shadowOf(bravo).getNextStartedActivity()
				.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra("sms_body");
		assertTrue(text, text.contains("\nCIV: +49 0000 000202\nDSN: \n"));
	}

	/** Opens the screen as a tap on the facility's callout does, and waits for its gates. */
	private static FacilityInfoActivity open(long pinId) throws Exception {
		return open(new Intent(RuntimeEnvironment.getApplication(), FacilityInfoActivity.class)
				.putExtra("pin_id", pinId));
	}

	private static FacilityInfoActivity open(Intent intent) throws Exception {
		FacilityInfoActivity facility = Robolectric.buildActivity(FacilityInfoActivity.class,
				intent).setup().get();
		ListView gates = facility.findViewById(R.id.gatelist);
		// Gates are read in the background; a row in the list shows they arrived.
		TestUtil.waitFor(() -> gates.getChildCount() > 0);
		// The share text is built by a background task once the gates are read.
		ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
		// Polls until no task runs and none is queued.
		TestUtil.waitFor(() -> pool.getActiveCount() == 0 && pool.getQueue().isEmpty());
		// Then drains the main looper so the tasks' posted results have been applied to the views.
		shadowOf(Looper.getMainLooper()).idle();
		return facility;
	}

	/**
	 * Works for any TextView subclass, including the EditText on the bookmark screen.
	 */
	static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}
}
