/*
 * Robolectric tests that drive the add-bookmark screen the way an info screen starts it. Each test
 * opens the activity with a caller name and a POIData extra, edits the name field, and taps Save
 * in the action bar. It then checks one of three outcomes: a toast, the "already present" dialog,
 * or the rows in the bookmarks content provider. The helpers share no state; bookmarks() reads
 * rows back through the content resolver, so assertions see what the screen stored.
 */
package com.elbeno.arm.ui.activity;

import static com.elbeno.arm.ui.activity.FacilityInfoActivityTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.widget.EditText;

import com.elbeno.arm.R;
import com.elbeno.arm.TestUtil;
import com.elbeno.arm.datahandler.DatabaseConstants;
import com.elbeno.arm.model.POIData;
import com.elbeno.arm.utils.Utils.PointsCategory;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/** Adding a bookmark from an info screen. */
@RunWith(RobolectricTestRunner.class)
public class AddBookmarkActivityTest {

	/**
	 * Passed as the "calling_class" extra. Every test here opens the screen as if from the gate
	 * info screen, even for fuel point, current location and dropped pin types.
	 */
	private static final String GATE = "GateInfoActivity";

	@Before
	public void setUp() throws Exception {
		// Runs before each test. The exact-row and one-row assertions below rely on the bookmark
		// table holding only what that test saves.
		TestUtil.installDatabase();
	}

	@Test
	public void gateBookmarkIsNamedSavedAndTheScreenCloses() throws Exception {
		// The two-line name prefills the field with its second line. The stored details join both
		// lines with ", ", as the final row shows.
		AddBookmarkActivity screen = open(GATE, PointsCategory.TYPE_GATE.id,
				"Kaserne Alpha\nNorth Gate", 8.2992, 49.5248);
		EditText name = screen.findViewById(R.id.et_bookmark_name);
		assertEquals("North Gate", name.getText().toString());
		// Clearing the field makes the next save hit the empty-name check: the screen shows a
		// toast and does not finish.
		screen.findViewById(R.id.iv_bookmark_clear).performClick();
		assertEquals("", name.getText().toString());
		save(screen);
		assertEquals(screen.getString(R.string.name_for_boookmark),
				ShadowToast.getTextOfLatestToast());
		assertFalse(screen.isFinishing());

		name.setText("Work");
		save(screen);
		// The screen finishes only once the save is done, so the test polls isFinishing instead of
		// asserting at once.
		TestUtil.waitFor(screen::isFinishing);
		// Traced row: name "Work", details "Kaserne Alpha, North Gate", x_coord 8.2992 (passed as
		// latitude), y_coord 49.5248, and the stored type 20.
		assertEquals("Work|Kaserne Alpha, North Gate|8.2992|49.5248|20\n", bookmarks());
	}

	@Test
	public void sameNameOrSameCoordinatesShowsAlreadyPresentAndStoresNothing() throws Exception {
		AddBookmarkActivity first = open(GATE, PointsCategory.TYPE_GATE.id,
				"Kaserne Alpha\nNorth Gate", 8.2992, 49.5248);
		((EditText) first.findViewById(R.id.et_bookmark_name)).setText("Work");
		save(first);
		TestUtil.waitFor(first::isFinishing);

		// Same coordinates as the saved "Work" bookmark. The dialog names the existing bookmark
		// and the screen stays open.
		AddBookmarkActivity samePlace = open(GATE, PointsCategory.TYPE_GATE.id,
				"Kaserne Alpha\nNorth Gate", 8.2992, 49.5248);
		assertEquals("This place is already bookmarked as \"Work\".", alreadyPresent(samePlace));
		// Different type and place, but "work" still matches "Work", so the name check ignores
		// case.
		AddBookmarkActivity sameName = open(GATE, PointsCategory.TYPE_ESSO.id,
				"Am Beispielring 7\nBeispielhausen", 9.12, 50.1);
		((EditText) sameName.findViewById(R.id.et_bookmark_name)).setText("work");
		assertEquals("A bookmark named \"Work\" is already present.", alreadyPresent(sameName));
		// Neither duplicate attempt added a row.
		assertEquals(1, bookmarks().split("\n").length);
	}

	/** The facility screen's full name is checked in FacilityInfoActivityTest. */
	@Test
	public void nameIsPrefilledFromTheCaller() throws Exception {
		// The fuel type takes the second line. Current location takes the first line up to its
		// comma, falls back to "Current Location" when that line is empty, and also cuts a single
		// line at the comma. A dropped pin keeps its single line whole.
		assertEquals("Beispielhausen", prefilled(GATE, PointsCategory.TYPE_ESSO.id,
				"Am Beispielring 7\nBeispielhausen"));
		assertEquals("Musterstadt", prefilled(GATE, PointsCategory.TYPE_CURRENT_LOCATION.id,
				"Musterstadt, BW\nCurrent Location"));
		assertEquals("Current Location", prefilled(GATE,
				PointsCategory.TYPE_CURRENT_LOCATION.id, "\nCurrent Location"));
		assertEquals("Musterstadt", prefilled(GATE, PointsCategory.TYPE_CURRENT_LOCATION.id,
				"Musterstadt, BW"));
		assertEquals("Musterstadt", prefilled(GATE, PointsCategory.TYPE_DROP_PIN.id,
				"Musterstadt"));
	}

	@Test
	public void droppedPinWithoutANameIsSavedUnderTheDefaultName() throws Exception {
		// A dropped pin with a null name gets the dropped_pin string in the field, and saving it
		// still finishes the screen.
		AddBookmarkActivity pin = open(GATE, PointsCategory.TYPE_DROP_PIN.id, null, 8.1, 49.1);
		assertEquals(pin.getString(R.string.dropped_pin), text(pin, R.id.et_bookmark_name));
		save(pin);
		TestUtil.waitFor(pin::isFinishing);
	}

	/** Opens the screen with the extras the info screens put in. */
	private static AddBookmarkActivity open(String caller, int type, String name,
			double x, double y) {
		POIData data = new POIData();
		data.setName(name);
		data.setPOIType(type);
		// x goes into latitude and y into longitude, matching how info screens hand over map x and
		// map y.
		data.setLatitude(x);
		data.setLongitude(y);
		// setup() runs create, start and resume, so the views and action bar exist when the test
		// reads them.
		return Robolectric.buildActivity(AddBookmarkActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), AddBookmarkActivity.class)
						.putExtra("calling_class", caller).putExtra("POI_DATA", data))
				.setup().get();
	}

	private static String prefilled(String caller, int type, String name) {
		return text(open(caller, type, name, 1, 2), R.id.et_bookmark_name);
	}

	/** Taps Save in the action bar. */
	private static void save(AddBookmarkActivity screen) {
		// Advancing the main looper half a second first lets posts the screen delayed run before
		// the item is looked up.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		// The item is searched in the decor view because action-bar items sit outside the content
		// view.
		screen.getWindow().getDecorView().findViewById(R.id.addBookmarkMenuItem).performClick();
	}

	/** Saves, reads the "already present" dialog, and confirms it. */
	private static String alreadyPresent(AddBookmarkActivity screen) throws Exception {
		// Without the reset, getLatestDialog could return a dialog from an earlier save and the
		// wait would pass too early.
		ShadowDialog.reset();
		save(screen);
		TestUtil.waitFor(() -> ShadowDialog.getLatestDialog() != null);
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals(screen.getString(R.string.boookmark_already_present),
				shadowOf(dialog).getTitle());
		String message = shadowOf(dialog).getMessage().toString();
		// The positive button only closes the dialog; the screen stays open for another name.
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(dialog.isShowing());
		assertFalse(screen.isFinishing());
		return message;
	}

	/** The stored bookmarks, one "name|details|x|y|type" line each. */
	private static String bookmarks() {
		StringBuilder rows = new StringBuilder();
		// try-with-resources closes the cursor. Columns are read by index in the projection's
		// order.
		try (Cursor cursor = RuntimeEnvironment.getApplication().getContentResolver().query(
				DatabaseConstants.URI_BOOKMARKS, new String[] { "name", "details", "x_coord",
						"y_coord", "bookmark_type" }, null, null, null)) {
			while (cursor.moveToNext()) {
				// Doubles are appended with StringBuilder.append(double), so 8.2992 prints as
				// "8.2992" and 49.5 as "49.5".
				rows.append(cursor.getString(0)).append('|').append(cursor.getString(1))
						.append('|').append(cursor.getDouble(2)).append('|')
						.append(cursor.getDouble(3)).append('|').append(cursor.getInt(4))
						.append('\n');
			}
		}
		return rows.toString();
	}
}
