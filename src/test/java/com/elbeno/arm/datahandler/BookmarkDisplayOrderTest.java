package com.elbeno.arm.datahandler;

import static org.junit.Assert.assertArrayEquals;

import com.elbeno.arm.TestUtil;
import com.elbeno.arm.model.Bookmark;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Display orders of bookmarks stay 1..n, as the pick list's reordering expects. */
@RunWith(RobolectricTestRunner.class)
public class BookmarkDisplayOrderTest {

	@Test
	public void bookmarkAddedAfterDeletionTakesCountPlusOneNotItsId() throws Exception {
		TestUtil.installDatabase();
		DatabaseManager database = new DatabaseManager(RuntimeEnvironment.getApplication());
		for (int i = 1; i <= 3; i++) {
			Bookmark bookmark = new Bookmark();
			bookmark.setName("Place " + i);
			bookmark.setDescription("Place " + i);
			bookmark.setXCoord(49 + i);
			bookmark.setYCoord(8 + i);
			database.addBookmark(bookmark);
			if (i == 2) {
				database.deleteBookmark(2); // _id 2; the next one gets _id 3 as the 2nd row
			}
		}
		assertArrayEquals(new Integer[] { 1, 2 }, database.getSortedDisplayOrder());
	}
}
