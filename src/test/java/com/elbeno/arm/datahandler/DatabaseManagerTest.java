/*
 * Each test first copies the bundled database, then checks through the content provider and
 * DatabaseManager how recents are de-duplicated and cleared, how the facility and gate cursor is
 * ordered, and which display order a new bookmark gets.
 */
package com.elbeno.arm.datahandler;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.database.Cursor;

import com.elbeno.arm.TestUtil;
import com.elbeno.arm.model.Bookmark;
import com.elbeno.arm.model.POIData;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The provider and DatabaseManager rules the screens rest on, on the bundled database. */
@RunWith(RobolectricTestRunner.class)
public class DatabaseManagerTest {

	private Context mContext;
	private DatabaseManager mManager;

	@Before
	public void setUp() throws Exception {
		// This blocks until the copied file is as long as the raw resource, so every test starts
		// from the bundled data.
		TestUtil.installDatabase();
		mContext = RuntimeEnvironment.getApplication();
		mManager = new DatabaseManager(mContext);
	}

	/**
	 * Only the name and type are set, since these are the fields the recents checks compare.
	 */
	private static POIData poi(String name, int type) {
		POIData data = new POIData();
		data.setName(name);
		data.setPOIType(type);
		return data;
	}

	/**
	 * With a null selection this counts every row of the recent table.
	 */
	private int count(String selection, String... args) {
		try (Cursor cursor = mContext.getContentResolver().query(DatabaseConstants.URI_RECENTS,
				null, selection, args, null)) {
			return cursor.getCount();
		}
	}

	@Test
	public void recentsAreKeptOncePerNameAndPairsByTheirOrder() {
		POIData alpha = poi("Kaserne Alpha", 10);
		POIData gate = poi("Kaserne Bravo, Main Gate", 20);
		mManager.addRecent(alpha);
		// Adding the same single place again adds no row.
		mManager.addRecent(alpha);
		mManager.addRecent(alpha, gate);
		mManager.addRecent(alpha, gate);
		// The same pair in the same order adds nothing, but the reversed pair is a new row, and
		// the null add stores nothing, so three rows remain: the single place, the pair and the
		// reversed pair.
		mManager.addRecent(gate, alpha);
		mManager.addRecent(null);
		assertEquals(1, count("name = ?", "Kaserne Alpha"));
		assertEquals(1, count("name = ?", "Kaserne Alpha , Kaserne Bravo, Main Gate"));
		assertEquals(3, count(null));
		try (Cursor cursor = mContext.getContentResolver().query(DatabaseConstants.URI_RECENTS,
				null, "name = ?", new String[] { "Kaserne Alpha , Kaserne Bravo, Main Gate" },
				null)) {
			cursor.moveToFirst();
			// The types are joined like the names: 10 and 20 become "10 , 20".
			assertEquals("10 , 20", cursor.getString(cursor.getColumnIndex("recent_type")));
		}
		mManager.clearRecentData();
		assertEquals(0, count(null));
	}

	@Test
	public void facilityGatesMergesFacilitiesBeforeGates() {
		try (Cursor cursor = mContext.getContentResolver().query(
				DatabaseConstants.URI_FACILITY_GATES, new String[] { "_id", "fac_name" },
				"fac_name = ?", new String[] { "Kaserne Bravo" }, null)) {
			// One facility row, then its two gates.
			assertEquals(3, cursor.getCount());
			// A fresh cursor sits before its first row.
			assertEquals(-1, cursor.getPosition());
			cursor.moveToFirst();
			// The facility row comes first, then its gates.
			assertEquals(2, cursor.getLong(0));
			cursor.moveToNext();
			assertEquals(4, cursor.getLong(0));
		}
	}

	@Test
	public void bookmarkAddedAfterDeletionTakesCountPlusOneNotItsId() {
		for (int i = 1; i <= 3; i++) {
			Bookmark bookmark = new Bookmark();
			bookmark.setName("Place " + i);
			bookmark.setDescription("Place " + i);
			bookmark.setXCoord(49 + i);
			bookmark.setYCoord(8 + i);
			// Each add is expected to return 1.
			assertEquals(1, mManager.addBookmark(bookmark));
			if (i == 2) {
				mManager.deleteBookmark(2); // _id 2; the next one gets _id 3 as the 2nd row
			}
		}
		// Tracing it: bookmarks 1 and 2 get orders 1 and 2, and deleting _id 2 leaves one row. The
		// third bookmark then gets that count plus one, 2, rather than its _id of 3.
		assertArrayEquals(new Integer[] { 1, 2 }, mManager.getSortedDisplayOrder());
	}
}
