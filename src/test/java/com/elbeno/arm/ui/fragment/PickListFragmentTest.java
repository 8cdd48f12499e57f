/*
 * Robolectric tests of the pick list's facilities tab. A category dropdown or a sort dialog
 * chooses how rows are grouped and ordered, and the choice is kept in AppPreferences so a new
 * activity restores it. Back closes an open dropdown before it finishes the activity, and a tapped
 * facility comes back as the result. shown turns the visible rows into one string, so a single
 * assertion covers headers and order together.
 */
package com.elbeno.arm.ui.fragment;

import static com.elbeno.arm.ui.fragment.PickListSteps.idle;
import static com.elbeno.arm.ui.fragment.PickListSteps.result;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.elbeno.arm.R;
import com.elbeno.arm.TestUtil;
import com.elbeno.arm.datahandler.DatabaseConstants;
import com.elbeno.arm.model.POIData;
import com.elbeno.arm.ui.activity.PickListActivity;
import com.elbeno.arm.utils.AppPreferences;
import com.elbeno.arm.utils.Utils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** The facilities tab of the pick list, its sort orders and a facility tap. */
@RunWith(RobolectricTestRunner.class)
public class PickListFragmentTest {

	/** Section headers in brackets, then the facility names of the rows shown. */
	private static String shown(ListView list) {
		// A header is visible only on the first row of its group, so "[Rheintal] Kaserne Alpha;
		// Kaserne Bravo; " means both rows share the same section.
		StringBuilder text = new StringBuilder();
		for (int i = 0; i < list.getChildCount(); i++) {
			View row = list.getChildAt(i);
			TextView header = row.findViewById(R.id.plf_textview_facility_alphabet);
			if (header.getVisibility() == View.VISIBLE) {
				text.append('[').append(header.getText()).append("] ");
			}
			text.append(((TextView) row.findViewById(R.id.plf_textview_facility_name)).getText())
					.append("; ");
		}
		return text.toString();
	}

	@Test
	public void sortByDropdownAndDialogIsRememberedAndTapReturnsFacility() throws Exception {
		TestUtil.installDatabase();
		PickListActivity activity = Robolectric.buildActivity(PickListActivity.class).setup().get();
		ListView list = activity.findViewById(R.id.lv_pick_list);
		TestUtil.waitFor(() -> list.getChildCount() > 0);
		// The default order sorts into sections, each section headed once.
		assertEquals("[Donautal] Lager Charlie; [Rheintal] Kaserne Alpha; Kaserne Bravo; ",
				shown(list));

		activity.findViewById(R.id.plv_textview_selected_category).performClick();
		ListView dropdown = activity.findViewById(R.id.plv_listview_category);
		assertEquals(View.VISIBLE, dropdown.getVisibility());
		// The first back only closes the open dropdown; the activity finishes on a later back when
		// nothing is open.
		activity.onBackPressed();
		assertEquals(View.GONE, dropdown.getVisibility());
		assertFalse(activity.isFinishing());
		activity.findViewById(R.id.plv_textview_selected_category).performClick();
		idle();
		// Dropdown position 1 regroups the list and is stored as the dropdown position.
		dropdown.performItemClick(dropdown.getChildAt(1), 1, 1);
		idle();
		assertEquals("[Nord] Kaserne Alpha; Kaserne Bravo; [Sued] Flugfeld Echo; ", shown(list));
		assertEquals(1, AppPreferences.getInstance(activity).getDropDownPosition());

		shadowOf(activity).getOptionsMenu().findItem(R.id.pickListMenuItem).getActionView()
				.performClick();
		// The dialog's third option sorts by first letter, stores position 2 and resets the label
		// to "All Facilities".
		ShadowDialog.getLatestDialog().findViewById(R.id.filter_three).performClick();
		idle();
		assertEquals("[D] Depot Delta; [F] Flugfeld Echo; [K] Kaserne Alpha; ", shown(list));
		assertEquals(2, AppPreferences.getInstance(activity).getDropDownPosition());
		TextView label = activity.findViewById(R.id.plv_textview_selected_category);
		assertEquals("All Facilities", label.getText().toString());
		// The dropdown follows the dialog, so its earlier choice sorts the list again.
		label.performClick();
		// After the dialog choice, picking position 1 in the dropdown again restores its grouping.
		idle();
		dropdown.performItemClick(dropdown.getChildAt(1), 1, 1);
		idle();
		assertEquals("[Nord] Kaserne Alpha; Kaserne Bravo; [Sued] Flugfeld Echo; ", shown(list));
		activity.onBackPressed();
		assertTrue(activity.isFinishing());

		// A new activity reads the stored position, so it opens with the same grouping and its
		// title set to "TSC".
		PickListActivity again = Robolectric.buildActivity(PickListActivity.class).setup().get();
		ListView restored = again.findViewById(R.id.lv_pick_list);
		TestUtil.waitFor(() -> restored.getChildCount() > 0);
		assertEquals("TSC", again.getActionBar().getTitle());
		assertEquals("[Nord] Kaserne Alpha; Kaserne Bravo; [Sued] Flugfeld Echo; ", shown(restored));
		// Tapping the second row's name returns that facility with its type, id 2 and coordinates.
		restored.getChildAt(1).findViewById(R.id.plf_textview_facility_name).performClick();
		POIData chosen = result(again).get(0);
		assertEquals("Kaserne Bravo", chosen.getName());
		assertEquals(Utils.PointsCategory.TYPE_FACILITY.id, chosen.getPOIType());
		assertEquals(2, chosen.getPOIId());
		assertEquals(50.12, chosen.getLatitude(), 0.01);
		assertEquals(9.10, chosen.getLongitude(), 0.01);
	}

	@Test
	public void sortingAgainKeepsNamesOfSeveralWords() throws Exception {
		TestUtil.installDatabase();
		// One more facility is inserted whose grouping values are several words long.
		ContentValues values = new ContentValues();
		values.put("fac_name", "Kaserne Foxtrot");
		values.put("tsc", "TSC Rhein Main");
		values.put("usag", "USAG Rhein Main");
		RuntimeEnvironment.getApplication().getContentResolver()
				.insert(DatabaseConstants.URI_FACILITY, values);
		PickListActivity activity = Robolectric.buildActivity(PickListActivity.class).setup().get();
		ListView list = activity.findViewById(R.id.lv_pick_list);
		TestUtil.waitFor(() -> list.getChildCount() > 0);
		ListView dropdown = activity.findViewById(R.id.plv_listview_category);
		// The list is regrouped by positions 1, then 0, then 1. After each change "Kaserne
		// Foxtrot" must still sit under a "[Rhein Main]" header, and on failure the message prints
		// the whole list.
		for (int position : new int[] { 1, 0, 1 }) {
			activity.findViewById(R.id.plv_textview_selected_category).performClick();
			idle();
			dropdown.performItemClick(dropdown.getChildAt(position), position, position);
			idle();
			assertTrue(shown(list), shown(list).contains("[Rhein Main] Kaserne Foxtrot"));
		}
	}
}
