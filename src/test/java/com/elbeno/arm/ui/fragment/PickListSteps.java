package com.elbeno.arm.ui.fragment;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ActionMenuView;
import android.widget.ListView;
import android.widget.TextView;

import com.elbeno.arm.R;
import com.elbeno.arm.TestUtil;
import com.elbeno.arm.datahandler.DatabaseConstants;
import com.elbeno.arm.model.POIData;
import com.elbeno.arm.ui.activity.AddBookmarkActivity;
import com.elbeno.arm.ui.activity.FacilityInfoActivity;
import com.elbeno.arm.ui.activity.PickListActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

/** What the pick-list tests do as the user: make bookmarks, open tabs, read and drag rows. */
public final class PickListSteps {

	/**
	 * It holds only static steps and is never instantiated.
	 */
	private PickListSteps() {
	}

	public static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Facility info screen (as the map opens it) -> Add to bookmarks -> Save. */
	public static void bookmarkFacility(long pinId) throws Exception {
		FacilityInfoActivity info = Robolectric.buildActivity(FacilityInfoActivity.class,
				new Intent().putExtra("pin_id", pinId)).setup().get();
		Intent[] add = new Intent[1];
		// The click is repeated until it starts an activity. add is an array so the lambda can
		// hand the intent out.
		TestUtil.waitFor(() -> {
			info.findViewById(R.id.btn_add_to_bookmarks).performClick();
			return (add[0] = shadowOf(info).getNextStartedActivity()) != null;
		});
		Activity screen = Robolectric.buildActivity(AddBookmarkActivity.class, add[0]).setup().get();
		idle();
		// Save is the first action view in the window's tree.
		actionView(screen.getWindow().getDecorView()).performClick();
		TestUtil.waitFor(screen::isFinishing);
	}

	/** The first item shown in the action bar (the action views of this app). */
	public static View actionView(View view) {
		// The search is depth-first; it returns null when the tree has no ActionMenuView.
		if (view instanceof ActionMenuView) {
			return ((ViewGroup) view).getChildAt(0);
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				View found = actionView(((ViewGroup) view).getChildAt(i));
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/** Opens the given tab of a pick list started by the intent; returns its list once filled. */
	public static ListView openTab(PickListActivity activity, int tabId, int listId, int rows)
			throws Exception {
		activity.findViewById(tabId).performClick();
		idle();
		ListView list = activity.findViewById(listId);
		// The test waits for exactly that many rows, not at least that many.
		TestUtil.waitFor(() -> list.getChildCount() == rows);
		return list;
	}

	/** The text of the given view in each row shown, joined by "; ". */
	public static String rows(ListView list, int textId) {
		StringBuilder text = new StringBuilder();
		for (int i = 0; i < list.getChildCount(); i++) {
			text.append(((TextView) list.getChildAt(i).findViewById(textId)).getText()).append("; ");
		}
		return text.toString();
	}

	/** Stored bookmarks as "name=display_order; " in display order. */
	public static String orders() {
		// The sort is display_order ascending; names sharing an order appear in the provider's
		// order.
		Cursor cursor = RuntimeEnvironment.getApplication().getContentResolver().query(
				DatabaseConstants.URI_BOOKMARKS, null, null, null, "display_order");
		StringBuilder text = new StringBuilder();
		while (cursor.moveToNext()) {
			text.append(cursor.getString(cursor.getColumnIndex("name"))).append('=')
					.append(cursor.getInt(cursor.getColumnIndex("display_order"))).append("; ");
		}
		cursor.close();
		return text.toString();
	}

	/** Drags row `from` by its handle to the middle of row `to`; lets go there or off the side. */
	public static void drag(ListView list, int from, int to, boolean offSide) {
		View row = list.getChildAt(from);
		View handle = row.findViewById(R.id.iv_drag_item);
		// x is the handle's centre in list coordinates, e.g. a handle at 10 with width 40 in a row
		// at 0 gives 30. y is the row's centre.
		int x = row.getLeft() + handle.getLeft() + handle.getWidth() / 2;
		int y = row.getTop() + row.getHeight() / 2;
		int toY = list.getChildAt(to).getTop() + list.getChildAt(to).getHeight() / 2;
		long time = SystemClock.uptimeMillis();
		list.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, x, y, 0));
		// The move and the release are 50 ms apart, all within one gesture that starts at the down
		// time.
		list.dispatchTouchEvent(MotionEvent.obtain(time, time + 50, MotionEvent.ACTION_MOVE, x, toY, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(time, time + 100, MotionEvent.ACTION_UP,
				offSide ? -1 : x, toY, 0));
	}

	/** A place as the search and direction screens hand it to DatabaseManager.addRecent. */
	public static POIData place(String name, int type, long id, double x, double y) {
		POIData data = new POIData();
		data.setName(name);
		data.setPOIType(type);
		data.setPOIId(id);
		// x and y are stored exactly as given, so callers choose which coordinate goes in
		// latitude.
		data.setLatitude(x);
		data.setLongitude(y);
		return data;
	}

	@SuppressWarnings("unchecked")
	public static ArrayList<POIData> result(Activity activity) {
		// The "data" extra holds an ArrayList of POIData, so the cast is unchecked.
		return (ArrayList<POIData>) shadowOf(activity).getResultIntent().getSerializableExtra("data");
	}
}
