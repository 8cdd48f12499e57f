/*
 * Checks the bookmarks tab of the pick list: a tap hands back the chosen bookmark, edit mode
 * reorders rows by dragging and deletes checked rows, and the stored orders stay numbered 1..n in
 * list order. Setup and checks go through PickListSteps: bookmarkFacility stores facilities by id,
 * openTab switches to the tab with an expected row count, and orders gives the stored order of
 * each bookmark as name=order pairs, so each step compares the rows on screen with the database.
 * After bookmarks change, a new pick list is built so the tab reads them again.
 */
package com.elbeno.arm.ui.fragment;

import static com.elbeno.arm.ui.fragment.PickListSteps.bookmarkFacility;
import static com.elbeno.arm.ui.fragment.PickListSteps.drag;
import static com.elbeno.arm.ui.fragment.PickListSteps.idle;
import static com.elbeno.arm.ui.fragment.PickListSteps.openTab;
import static com.elbeno.arm.ui.fragment.PickListSteps.orders;
import static com.elbeno.arm.ui.fragment.PickListSteps.result;
import static com.elbeno.arm.ui.fragment.PickListSteps.rows;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.ListView;

import com.elbeno.arm.R;
import com.elbeno.arm.TestUtil;
import com.elbeno.arm.model.POIData;
import com.elbeno.arm.ui.activity.PickListActivity;
import com.elbeno.arm.utils.Utils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The bookmarks tab of the pick list. */
@RunWith(RobolectricTestRunner.class)
public class BookmarkListFragmentTest {

	@Before
	public void setUp() throws Exception {
		TestUtil.installDatabase();
	}

	/**
	 * A pick list built with no intent extras.
	 */
	private static PickListActivity pickList() {
		return Robolectric.buildActivity(PickListActivity.class).setup().get();
	}

	/**
	 * Opens the bookmarks tab and turns on edit mode by clicking the edit item's action view.
	 */
	private static ListView editMode(PickListActivity activity, int rows) throws Exception {
		ListView list = openTab(activity, R.id.btn_tab_bookmarks, R.id.lv_bookmarks, rows);
		shadowOf(activity).getOptionsMenu().findItem(R.id.editBookmarkMenuItem).getActionView()
				.performClick();
		idle();
		return list;
	}

	/**
	 * The list redraws asynchronously after a drag or delete, so the row names are polled until
	 * they match.
	 */
	private static void waitForRows(ListView list, String rows) throws Exception {
		TestUtil.waitFor(() -> rows(list, R.id.tv_bookmark_name).equals(rows));
	}

	@Test
	public void bookmarksListTapReorderAndDelete() throws Exception {
		// With no bookmarks, edit mode is refused with a toast.
		editMode(pickList(), 0);
		assertEquals("There are no bookmarks to edit.", ShadowToast.getTextOfLatestToast());

		bookmarkFacility(1);
		bookmarkFacility(2);
		bookmarkFacility(3);
		PickListActivity activity = pickList();
		ListView list = openTab(activity, R.id.btn_tab_bookmarks, R.id.lv_bookmarks, 3);
		assertEquals("Kaserne Alpha; Kaserne Bravo; Lager Charlie; ",
				rows(list, R.id.tv_bookmark_name));
		// Tapping row 1 returns Kaserne Bravo as the first POIData in the result, typed as a
		// facility with id 2.
		list.performItemClick(list.getChildAt(1), 1, list.getItemIdAtPosition(1));
		POIData chosen = result(activity).get(0);
		assertEquals("Kaserne Bravo", chosen.getName());
		assertEquals(Utils.PointsCategory.TYPE_FACILITY.id, chosen.getPOIType());
		assertEquals(2, chosen.getPOIId());
		assertEquals(50.12, chosen.getLatitude(), 0.01);

		activity = pickList();
		list = editMode(activity, 3);
		assertEquals("Edit Bookmarks", activity.getActionBar().getTitle());
		// Dragging row 0 to row 2 moves Kaserne Alpha last and renumbers the rest: Bravo 1,
		// Charlie 2, Alpha 3.
		drag(list, 0, 2, false);
		waitForRows(list, "Kaserne Bravo; Lager Charlie; Kaserne Alpha; ");
		assertEquals("Kaserne Bravo=1; Lager Charlie=2; Kaserne Alpha=3; ", orders());

		// Checking the first row, Kaserne Bravo, and confirming the delete removes it; the two
		// left close the gap to orders 1 and 2.
		list.getChildAt(0).findViewById(R.id.cb_selected).performClick();
		shadowOf(activity).getOptionsMenu().findItem(R.id.deleteBookmarkMenuItem).getActionView()
				.performClick();
		idle();
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE)
				.performClick();
		idle();
		waitForRows(list, "Lager Charlie; Kaserne Alpha; ");
		// The stored orders can settle after the rows, so they are polled too.
		TestUtil.waitFor(() -> orders().equals("Lager Charlie=1; Kaserne Alpha=2; "));
	}

	/**
	 * After a deletion the ids run ahead of the orders; a bookmark added then still goes last
	 * as order n + 1, and drags up and down keep the orders 1..n in the list's order. A row let
	 * go off the list's side stays where it was.
	 */
	@Test
	public void reorderKeepsOrdersOneToNAfterDeleteAndAdd() throws Exception {
		bookmarkFacility(1);
		bookmarkFacility(2);
		bookmarkFacility(3);
		PickListActivity activity = pickList();
		ListView list = editMode(activity, 3);
		// Deleting Kaserne Alpha, the first bookmark, leaves the two remaining bookmarks with
		// orders 1 and 2.
		list.getChildAt(0).findViewById(R.id.cb_selected).performClick();
		shadowOf(activity).getOptionsMenu().findItem(R.id.deleteBookmarkMenuItem).getActionView()
				.performClick();
		idle();
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE)
				.performClick();
		TestUtil.waitFor(() -> orders().equals("Kaserne Bravo=1; Lager Charlie=2; "));
		// Facility 5 gets order 3, one past the highest remaining order.
		bookmarkFacility(5);
		assertEquals("Kaserne Bravo=1; Lager Charlie=2; Flugfeld Echo=3; ", orders());

		activity = pickList();
		list = editMode(activity, 3);
		// Row 0 to row 2 sends Kaserne Bravo last and moves the other two up.
		drag(list, 0, 2, false);
		waitForRows(list, "Lager Charlie; Flugfeld Echo; Kaserne Bravo; ");
		assertEquals("Lager Charlie=1; Flugfeld Echo=2; Kaserne Bravo=3; ", orders());
		// Row 2 to row 1 moves Kaserne Bravo back up above Flugfeld Echo.
		drag(list, 2, 1, false);
		waitForRows(list, "Lager Charlie; Kaserne Bravo; Flugfeld Echo; ");
		assertEquals("Lager Charlie=1; Kaserne Bravo=2; Flugfeld Echo=3; ", orders());
		// A true last argument lets go outside the list, so rows and orders must still match the
		// previous step.
		drag(list, 0, 2, true);
		idle();
		assertEquals("Lager Charlie; Kaserne Bravo; Flugfeld Echo; ",
				rows(list, R.id.tv_bookmark_name));
		assertEquals("Lager Charlie=1; Kaserne Bravo=2; Flugfeld Echo=3; ", orders());
	}
}
