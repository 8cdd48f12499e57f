/*
 * Tests of GateInfoActivity, which shows gates, fuel points, dropped pins and the current
 * location, with title, fields and buttons chosen by POI type. setUp creates a fresh HomeActivity;
 * tapCallout clicks a callout for a type and id and returns the intent it starts with request
 * 1005. Each test builds the info screen from that intent, presses its buttons, and checks what it
 * starts or the result it sets. Direction buttons finish with result 1003 or 1004 and a POIData
 * under "data". The geocoder shadow supplies the address that dropped-pin and current-location
 * screens wait for.
 */
package com.elbeno.arm.ui.activity;

import static com.elbeno.arm.ui.activity.FacilityInfoActivityTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.os.Looper;
import android.view.View;

import com.elbeno.arm.R;
import com.elbeno.arm.TestUtil;
import com.elbeno.arm.model.POIData;
import com.elbeno.arm.ui.fragment.DirectionFragment;
import com.elbeno.arm.utils.AppPreferences;
import com.elbeno.arm.utils.CurrentLocationInfoAsyncTask;
import com.elbeno.arm.utils.Utils.PointsCategory;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;
import java.util.List;
import java.util.Locale;

/** Gate, fuel point, dropped pin and current location info, opened from the map. */
@RunWith(RobolectricTestRunner.class)
public class GateInfoActivityTest {

	/** The geocoder has no service here; this one knows one address. */
	@Implements(Geocoder.class)
	public static class OneAddressGeocoder {
		/**
		 * When a test lists this class in its shadows, Robolectric calls this instead of
		 * Geocoder.getFromLocation. It returns the same single address for any point.
		 */
		@Implementation
		protected List<Address> getFromLocation(double latitude, double longitude, int max) {
			Address address = new Address(Locale.US);
			address.setFeatureName("Hauptstrasse 1");
			address.setLocality("Musterstadt");
			return Collections.singletonList(address);
		}
	}

	/**
	 * Created anew for each test. Its controller builds callouts and receives the info screens'
	 * results.
	 */
	private HomeActivity home;

	@Before
	public void setUp() throws Exception {
		TestUtil.installDatabase();
		home = Robolectric.buildActivity(HomeActivity.class).setup().get();
	}

	@Test
	public void gateShowsCopiesSharesBookmarksOpensAMapAndGivesDirectionsFromHere()
			throws Exception {
		// Gate id 2 opens North Gate of Kaserne Alpha. The name and coordinates come from the
		// record, not from the callout, which passes "pin" and 0, 0.
		IntentForResult opened = tapCallout(PointsCategory.TYPE_GATE.id, 2);
		GateInfoActivity gate = Robolectric.buildActivity(GateInfoActivity.class, opened.intent)
				.setup().get();
		assertEquals("Gate Info", gate.getActionBar().getTitle());
		assertEquals("North Gate", text(gate, R.id.tv_gate_name));
		assertEquals("Kaserne Alpha", text(gate, R.id.tv_gate_address));
		// Coordinates are formatted "N latitude, E longitude" with four decimals.
		assertEquals("N 49.5248, E 8.2992", text(gate, R.id.tv_gate_coordinate));

		// A long press copies that exact text to the clipboard and shows a toast.
		gate.findViewById(R.id.tv_gate_coordinate).performLongClick();
		ClipboardManager clipboard = (ClipboardManager) gate
				.getSystemService(Context.CLIPBOARD_SERVICE);
		assertEquals("N 49.5248, E 8.2992", clipboard.getPrimaryClip().getItemAt(0).getText());
		assertEquals(gate.getString(R.string.coordinate_copied_to_clipboard),
				ShadowToast.getTextOfLatestToast());

		gate.findViewById(R.id.btn_share_location).performClick();
		Intent chooser = shadowOf(gate).getNextStartedActivity();
		// This gate has no CIV number, so the line ends after "CIV: ".
		assertEquals("Gate: North Gate\nKaserne Alpha\nCIV: \nCoordinates: N 49.5248, E 8.2992",
				((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT))
						.getStringExtra("sms_body"));

		gate.findViewById(R.id.btn_add_to_bookmarks).performClick();
		Intent add = shadowOf(gate).getNextStartedActivity();
		assertEquals(AddBookmarkActivity.class.getName(), add.getComponent().getClassName());
		POIData bookmark = (POIData) add.getSerializableExtra("POI_DATA");
		// The bookmark name is the facility and gate name on two lines, which the bookmark screen
		// later splits.
		assertEquals("Kaserne Alpha\nNorth Gate", bookmark.getName());
		// Stored as map x, map y, as the pick list hands bookmarks to the map.
		assertEquals(8.2992, bookmark.getLatitude(), 0);
		assertEquals(49.5248, bookmark.getLongitude(), 0);

		gate.findViewById(R.id.tv_gate_coordinate).performClick();
		// A tap opens a geo URI: latitude, longitude with six decimals and zoom 17.
		assertEquals("geo:49.524800,8.299200?z=17&q=49.524800,8.299200",
				shadowOf(gate).getNextStartedActivity().getDataString());
		// With activity checking on, starting an intent that nothing resolves throws. The gate
		// coordinate button then shows the no_map_app toast.
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
		gate.findViewById(R.id.btn_gate_coordinate).performClick();
		assertEquals(gate.getString(R.string.no_map_app), ShadowToast.getTextOfLatestToast());

		// Direction from here finishes with 1003. The POIData name is "facility, gate" and the
		// coordinates are in map x, map y order.
		gate.findViewById(R.id.btn_direction_from_here).performClick();
		assertTrue(gate.isFinishing());
		assertEquals(1003, shadowOf(gate).getResultCode());
		POIData from = (POIData) shadowOf(gate).getResultIntent().getSerializableExtra("data");
		assertEquals("Kaserne Alpha, North Gate", from.getName());
		assertEquals(8.2992, from.getLatitude(), 0);
		assertEquals(49.5248, from.getLongitude(), 0);
		// Given that result and an idle looper, the map screen puts a DirectionFragment into its
		// container.
		shadowOf(home).receiveResult(opened.intent, 1003, shadowOf(gate).getResultIntent());
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(home.getSupportFragmentManager()
				.findFragmentById(R.id.container) instanceof DirectionFragment);
	}

	@Test
	@Config(shadows = OneAddressGeocoder.class)
	public void fuelPointDroppedPinAndCurrentLocationShowTheirPlaceAndGiveDirectionsToHere()
			throws Exception {
		// The fuel type with the same id 2 reads a different record. The screen uses the fuel
		// titles, hides the display-gate button, and shows the record's place as name and street
		// as address.
		GateInfoActivity fuel = Robolectric.buildActivity(GateInfoActivity.class,
				tapCallout(PointsCategory.TYPE_ESSO.id, 2).intent).setup().get();
		assertEquals("Fuel Point Info", fuel.getActionBar().getTitle());
		assertEquals(View.GONE, fuel.findViewById(R.id.btn_display_gate).getVisibility());
		assertEquals("Beispielhausen", text(fuel, R.id.tv_gate_name));
		assertEquals("Am Beispielring 7", text(fuel, R.id.tv_gate_address));
		assertEquals("N 50.1000, E 9.1200", text(fuel, R.id.tv_gate_coordinate));
		// Direction to here finishes with 1004. The name is "address, name" and latitude holds
		// 9.12, the x value.
		fuel.findViewById(R.id.btn_direction_to_here).performClick();
		assertEquals(1004, shadowOf(fuel).getResultCode());
		POIData to = (POIData) shadowOf(fuel).getResultIntent().getSerializableExtra("data");
		assertEquals("Am Beispielring 7, Beispielhausen", to.getName());
		assertEquals(9.12, to.getLatitude(), 0);
		assertEquals(50.1, to.getLongitude(), 0);

		// Stores the dropped pin's position before tapping its callout. The screen opens only
		// after the address lookup, hence openedByAddressLookup.
		AppPreferences.getInstance(home).setDroppedPinLocation("49.5", "8.3");
		home.mController.loadCalloutView("Dropped Pin", null, PointsCategory.TYPE_DROP_PIN.id,
				7, 8.3, 49.5).performClick();
		GateInfoActivity pin = openedByAddressLookup();
		assertEquals("Dropped Pin Info", pin.getActionBar().getTitle());
		assertEquals("Dropped Pin", text(pin, R.id.tv_gate_name));
		// The dropped pin shows the geocoder address's locality.
		assertEquals("Musterstadt", text(pin, R.id.tv_gate_address));
		assertEquals("N 49.5000, E 8.3000", text(pin, R.id.tv_gate_coordinate));

		// Runs the current-location task directly on the map screen; it looks up the address and
		// then opens the info screen.
		new CurrentLocationInfoAsyncTask(49.5, 8.3, false, home).execute(3L);
		GateInfoActivity here = openedByAddressLookup();
		assertEquals("Current Location Info", here.getActionBar().getTitle());
		assertEquals("Current Location", text(here, R.id.tv_gate_name));
		// The current location shows the address's feature name, whereas the dropped pin shows its
		// locality.
		assertEquals("Hauptstrasse 1", text(here, R.id.tv_gate_address));
		assertEquals("N 49.5000, E 8.3000", text(here, R.id.tv_gate_coordinate));
		here.findViewById(R.id.btn_direction_to_here).performClick();
		assertEquals(1004, shadowOf(here).getResultCode());
		assertEquals("Current Location", ((POIData) shadowOf(here).getResultIntent()
				.getSerializableExtra("data")).getName());
	}

	@Test
	public void gateWithoutCoordinatesFetchesThemFromTheDatabase() throws Exception {
		// Gate id 9 opens with no coordinates. They are read from the database in the background,
		// and the direction button becomes enabled once that finishes.
		GateInfoActivity gate = Robolectric.buildActivity(GateInfoActivity.class,
				tapCallout(PointsCategory.TYPE_GATE.id, 9).intent).setup().get();
		assertEquals("Rail Gate", text(gate, R.id.tv_gate_name));
		TestUtil.waitFor(() -> gate.findViewById(R.id.btn_direction_to_here).isEnabled());
		assertEquals("N 0.0000, E 0.0000", text(gate, R.id.tv_gate_coordinate));
		// Zero coordinates neither copy nor open a map.
		assertFalse(gate.findViewById(R.id.tv_gate_coordinate).isLongClickable());
		gate.findViewById(R.id.tv_gate_coordinate).performClick();
		assertNull(shadowOf(gate).getNextStartedActivity());
	}

	/** Taps the callout the map shows for a pin and returns what it starts. */
	private IntentForResult tapCallout(int type, long id) {
		// Only the type and id vary between calls; the name is always "pin" and the coordinates
		// are 0, 0.
		home.mController.loadCalloutView("pin", null, type, id, 0, 0).performClick();
		IntentForResult opened = shadowOf(home).getNextStartedActivityForResult();
		assertEquals(1005, opened.requestCode);
		// Clears the map screen's queue so later started-activity checks do not see this one.
		shadowOf(home).clearNextStartedActivities();
		return opened;
	}

	/** The info screen a dropped pin or current location opens once its address is looked up. */
	private GateInfoActivity openedByAddressLookup() throws Exception {
		// The lookup runs off the main thread. peek leaves the entry in place, so the get below
		// still takes it.
		TestUtil.waitFor(() -> shadowOf(home).peekNextStartedActivityForResult() != null);
		IntentForResult opened = shadowOf(home).getNextStartedActivityForResult();
		assertEquals(1005, opened.requestCode);
		return Robolectric.buildActivity(GateInfoActivity.class, opened.intent).setup().get();
	}
}
