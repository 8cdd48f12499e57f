/*
 * A Robolectric test of the pick list's recents tab. Recents are stored through
 * DatabaseManager.addRecent, either one place or a start and end pair, and the tab lists the newer
 * first. Tapping a row returns its one or two places as the activity result. Clear-all asks in a
 * dialog before it deletes. recents builds a new pick list for each tap and waits until the given
 * number of rows is shown.
 */
package com.elbeno.arm.ui.fragment;

import static com.elbeno.arm.ui.fragment.PickListSteps.idle;
import static com.elbeno.arm.ui.fragment.PickListSteps.openTab;
import static com.elbeno.arm.ui.fragment.PickListSteps.place;
import static com.elbeno.arm.ui.fragment.PickListSteps.result;
import static com.elbeno.arm.ui.fragment.PickListSteps.rows;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.view.View;
import android.widget.ListView;

import com.elbeno.arm.R;
import com.elbeno.arm.TestUtil;
import com.elbeno.arm.datahandler.DatabaseManager;
import com.elbeno.arm.model.POIData;
import com.elbeno.arm.ui.activity.PickListActivity;
import com.elbeno.arm.utils.Utils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.List;

/** The recents tab of the pick list. */
@RunWith(RobolectricTestRunner.class)
public class RecentFragmentTest {

	/**
	 * Builds a new pick list, opens its recents tab and returns the list once it holds `rows`
	 * rows.
	 */
	private static ListView recents(int rows) throws Exception {
		return openTab(Robolectric.buildActivity(PickListActivity.class).setup().get(),
				R.id.btn_tab_recents, R.id.fr_listview_recent, rows);
	}

	@Test
	public void newestFirstTapReturnsPlaceOrPairAndClearAll() throws Exception {
		TestUtil.installDatabase();
		// As the search (one place) and the direction screen (start and end) store them.
		DatabaseManager database = new DatabaseManager(
				org.robolectric.RuntimeEnvironment.getApplication());
		// A single place is stored first and the pair after it, so the pair is the first row and
		// the single place the second.
		database.addRecent(place("Kaserne Bravo", Utils.PointsCategory.TYPE_FACILITY.id, 2,
				50.12, 9.10));
		database.addRecent(place("Kaserne Alpha", Utils.PointsCategory.TYPE_FACILITY.id, 1,
				49.52, 8.30), place("Lager Charlie,Main Gate", Utils.PointsCategory.TYPE_GATE.id,
				5, 11.05, 49.02));

		ListView list = recents(2);
		// The start column shows each recent's first place; only the pair row also has an end.
		assertEquals("Kaserne Alpha; Kaserne Bravo; ", rows(list, R.id.rli_textview_start));
		assertEquals("Lager Charlie,Main Gate",
				((android.widget.TextView) list.getChildAt(0).findViewById(R.id.rli_textview_end))
						.getText().toString());
		// Tapping the pair returns both places with their own ids, types and coordinates as
		// stored.
		list.performItemClick(list.getChildAt(0), 0, list.getItemIdAtPosition(0));
		List<POIData> pair = result((android.app.Activity) list.getContext());
		assertEquals("Kaserne Alpha", pair.get(0).getName());
		assertEquals(1, pair.get(0).getPOIId());
		assertEquals(8.30, pair.get(0).getLongitude(), 1e-9);
		assertEquals("Lager Charlie,Main Gate", pair.get(1).getName());
		assertEquals(Utils.PointsCategory.TYPE_GATE.id, pair.get(1).getPOIType());
		assertEquals(11.05, pair.get(1).getLatitude(), 1e-9);

		list = recents(2);
		// Tapping the single place returns a list of exactly one.
		list.performItemClick(list.getChildAt(1), 1, list.getItemIdAtPosition(1));
		List<POIData> one = result((android.app.Activity) list.getContext());
		assertEquals(1, one.size());
		assertEquals("Kaserne Bravo", one.get(0).getName());
		assertEquals(50.12, one.get(0).getLatitude(), 1e-9);

		PickListActivity activity = Robolectric.buildActivity(PickListActivity.class).setup().get();
		ListView cleared = openTab(activity, R.id.btn_tab_recents, R.id.fr_listview_recent, 2);
		View clearAll = shadowOf(activity).getOptionsMenu().findItem(R.id.deleteBookmarkMenuItem)
				.getActionView();
		clearAll.performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		// Cancel closes the dialog and leaves both rows.
		dialog.findViewById(R.id.clear_dg_cancle_btn).performClick();
		idle();
		assertEquals(2, cleared.getChildCount());
		clearAll.performClick();
		// Delete empties the list; after the looper advances 300 ms, the no-recents text is
		// visible.
		ShadowDialog.getLatestDialog().findViewById(R.id.clear_dg_del_btn).performClick();
		TestUtil.waitFor(() -> cleared.getChildCount() == 0);
		shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
		assertEquals(View.VISIBLE, activity.findViewById(R.id.fr_textview_no_recent).getVisibility());
	}
}
