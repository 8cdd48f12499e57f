/*
 * Lists the saved bookmarks in a drag-and-drop list fed by a CursorLoader sorted by display_order,
 * and passes a tapped bookmark to the host activity as a one-item POIData list. The action bar
 * shows an edit item, or a delete item in edit mode; choosing edit turns on edit mode in both the
 * list view and the adapter, then invalidates the menu so onPrepareOptionsMenu inflates the delete
 * variant. A drop rewrites display_order rows through the content resolver. Each loader result
 * sets mBookmarkCount, which gates edit and delete and, after a 300 ms post, enables or disables
 * the delete button. The host activity must implement PickListAdapter.BookmarkSelection.
 */
package com.elbeno.arm.ui.fragment;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.BaseColumns;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.elbeno.arm.R;
import com.elbeno.arm.datahandler.DatabaseConstants;
import com.elbeno.arm.datahandler.DatabaseManager;
import com.elbeno.arm.model.POIData;
import com.elbeno.arm.ui.controller.BookmarkListAdapter;
import com.elbeno.arm.ui.controller.PickListAdapter;
import com.elbeno.arm.ui.dragndrop.DragListener;
import com.elbeno.arm.ui.dragndrop.DragNDropListView;
import com.elbeno.arm.ui.dragndrop.DropListener;
import com.elbeno.arm.ui.dragndrop.RemoveListener;

import java.util.ArrayList;

public class BookmarkListFragment extends Fragment implements LoaderManager.LoaderCallbacks<Cursor>, AdapterView.OnItemClickListener, View.OnClickListener {
	private BookmarkListAdapter mBookmarkListAdapter;
	private LoaderManager mLoadermanager;
	private CursorLoader mCursorLoader;
	private DragNDropListView mBookmarkListView = null;
	private boolean mIsEditMode = false;
	private PickListAdapter.BookmarkSelection mPickSelection = null;
	private MenuItem mDeleteMenuItem = null;
	/**
	 * Stays -1 until the first load finishes, then holds the cursor's row count (0 for a null
	 * cursor); edit, delete and the delete button's enabled state all test it against 0.
	 */
	private int mBookmarkCount = -1;
	
	public interface BookmarksEditMode {
		public void editModeOn();
	}
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Throws ClassCastException if the activity does not implement BookmarkSelection; the
		// listener later receives either a picked bookmark list or null for the current location.
		mPickSelection = (PickListAdapter.BookmarkSelection) activity;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		mLoadermanager = getLoaderManager();
		// initLoader with id 1 reuses an existing loader of that id, so after a configuration
		// change the last cursor is delivered again rather than queried anew.
		mLoadermanager.initLoader(1, null, this);
	}

	/*
	 * Drop listener: moves the item in the adapter and stores the new display
	 * order of the bookmarks.
	 */
	private DropListener mDropListener = new DropListener() {

		@Override
		public void onDrop(int fromPosition, int destinationPosition, String itemId) {
			// The adapter is reordered first so the view matches at once; the database rows follow
			// with one update per shifted order value.
			ListAdapter adapter = mBookmarkListAdapter;
			if (adapter instanceof BookmarkListAdapter) {
				((BookmarkListAdapter) adapter).onDrop(fromPosition, destinationPosition);
				ContentValues updatedValues = new ContentValues();
				// Moving down: orders fromPosition+2 through destinationPosition+1 shift up one
				// slot, and the dragged row takes destinationPosition+1. Example: from 1 to 3,
				// order 3 becomes 2, order 4 becomes 3, and the dragged item gets 4. This treats
				// display_order as equal to list position plus one.
				if (fromPosition < destinationPosition) {
					// Updates run in ascending order so a row just moved to order i-1 is never
					// matched again by a later display_order=i update; the dragged row keeps its
					// old order fromPosition+1, which the loop never touches.
					int i = fromPosition + 2;
					while (i <= destinationPosition + 1) {
						updatedValues = new ContentValues();
						updatedValues.put("display_order", i - 1);
						getActivity().getContentResolver().update(DatabaseConstants.URI_BOOKMARKS, updatedValues,
								"display_order=?", new String[] { String.valueOf(i) });
						i++;
					}
					// After the loop i is destinationPosition+2, so the dragged row gets order
					// destinationPosition+1.
					updatedValues = new ContentValues();
					updatedValues.put("display_order", i - 1);
					getActivity().getContentResolver().update(DatabaseConstants.URI_BOOKMARKS, updatedValues,
							BaseColumns._ID + "=?", new String[] { itemId });
				} else {
					// Moving up, or no move: orders fromPosition down to destinationPosition+1
					// each shift up by one, highest first so renumbered rows aren't matched twice.
					// Example: from 3 to 1, order 3 becomes 4, order 2 becomes 3, the loop stops
					// at i=1 and the dragged row gets 2. When both positions are equal the loop is
					// skipped and the row keeps order fromPosition+1.
					int i = fromPosition;
					while (i > destinationPosition) {
						updatedValues = new ContentValues();
						updatedValues.put("display_order", i + 1);
						getActivity().getContentResolver().update(DatabaseConstants.URI_BOOKMARKS, updatedValues,
								"display_order=?", new String[] { String.valueOf(i) });
						i--;
					}
					// The dragged row is updated by _ID, not by order, because during the loop
					// another row briefly shares its old display_order.
					updatedValues = new ContentValues();
					updatedValues.put("display_order", i + 1);
					getActivity().getContentResolver().update(DatabaseConstants.URI_BOOKMARKS, updatedValues,
							BaseColumns._ID + "=?", new String[] { itemId });
				}

				mBookmarkListView.invalidateViews();
			}
		}
	};

	/*
	 * Remove listener: removes an item from the adapter and refreshes the list view.
	 */
	private RemoveListener mRemoveListener = new RemoveListener() {

		@Override
		public void onRemove(int position) {
			ListAdapter adapter = mBookmarkListAdapter;
			if (adapter instanceof BookmarkListAdapter) {
				((BookmarkListAdapter) adapter).onRemove(position);
				// Only the adapter changes here; nothing is written to the bookmarks table.
				mBookmarkListView.invalidateViews();
			}
		}
	};

	/* drag listener interface */
	private DragListener mDragListener = new DragListener() {

		/* onDrag - nothing to do while dragging */
		@Override
		public void onDrag(int x, int y, ListView listView) {
		}

		/* onStartDrag -- Hide the view while starting drag */
		@Override
		public void onStartDrag(View itemView) {
			// The row stays hidden and tinted for the whole drag; onStopDrag undoes each of these
			// three changes.
			itemView.setVisibility(View.INVISIBLE); // Setting visibility of the view to invisible
			itemView.setBackgroundColor(getResources().getColor(android.R.color.holo_green_dark)); // set background color
			ImageView iv = (ImageView) itemView.findViewById(R.id.iv_drag_item); // drag handle image
			if (iv != null)
				iv.setVisibility(View.INVISIBLE); // Sets the visibility of imageView to invisible
		}

		/* onStopDrag -- Show the view again after stopping drag */
		@Override
		public void onStopDrag(View itemView) {
			// A null item view is skipped, so no view state is restored in that case.
			if (itemView != null) {
				itemView.setVisibility(View.VISIBLE);
				itemView.setBackgroundColor(getResources().getColor(android.R.color.transparent));
				ImageView iv = (ImageView) itemView.findViewById(R.id.iv_drag_item);
				if (iv != null)
					iv.setVisibility(View.VISIBLE);
			}
		}

	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.bookmark_list_view, null);

		/* Bookmark list view */
		mBookmarkListView = (DragNDropListView) view.findViewById(R.id.lv_bookmarks);
		// The list view and the adapter both start with edit mode off and are switched on together
		// in onOptionsItemSelected.
		mBookmarkListView.setDragViewResourceId(R.id.iv_drag_item);
		mBookmarkListView.setEditModeEnable(false);

		/* Bookmark list Adapter initialization */
		mBookmarkListAdapter = new BookmarkListAdapter(getActivity(), null, BaseColumns._ID, null);
		mBookmarkListAdapter.setEditModeEnable(false);

		/* Set Listeners to list view */
		mBookmarkListView.setDropListener(mDropListener);
		mBookmarkListView.setRemoveListener(mRemoveListener);
		mBookmarkListView.setDragListener(mDragListener);

		/* Setting adapter to the Listview */
		mBookmarkListView.setAdapter(mBookmarkListAdapter);
		mBookmarkListView.setOnItemClickListener(this);

		// Set title in the title bar
		getActivity().getActionBar().setTitle(R.string.bookmarks);
		// Without this, onPrepareOptionsMenu would not run for this fragment and neither menu
		// would appear.
		setHasOptionsMenu(true);

		view.findViewById(R.id.blv_button_current_location).setOnClickListener(this);

		return view;
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		// Nothing is inflated here; onPrepareOptionsMenu builds the menu on each invalidation so
		// it can pick the variant for the current mode.
		super.onCreateOptionsMenu(menu, inflater);
	}

	@Override
	public void onPrepareOptionsMenu(final Menu menu) {
		super.onPrepareOptionsMenu(menu);
		// Outside edit mode mDeleteMenuItem is cleared, which makes changeMenuItemStatus do
		// nothing until the delete menu is inflated again.
		if (!mIsEditMode) {
			// Inflate the menu; this adds items to the action bar if it is
			// present.
			getActivity().getMenuInflater().inflate(R.menu.edit_bookmark, menu);
			mDeleteMenuItem = null;
			final MenuItem item = menu.findItem(R.id.editBookmarkMenuItem);
			/*
			 * setting the click listener to the button present on action bar
			 * Edit option
			 */
			item.getActionView().setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					onOptionsItemSelected(item);
				}
			});
		} else {
			getActivity().getMenuInflater().inflate(R.menu.delete_bookmark, menu);
			mDeleteMenuItem = menu.findItem(R.id.deleteBookmarkMenuItem);

			/*
			 * setting the click listener to the button present on action bar
			 * Delete option
			 */
			mDeleteMenuItem.getActionView().setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					onOptionsItemSelected(mDeleteMenuItem);
				}
			});
			
			// Applies the known count right away, so the delete button state is correct even if an
			// earlier delayed update ran while mDeleteMenuItem was still null.
			if (mBookmarkCount > 0) {
				changeMenuItemStatus(true);
			} else {
				changeMenuItemStatus(false);
			}
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean bRetVal = true;
		// Handle action bar item clicks here.
		switch (item.getItemId()) {
		case R.id.editBookmarkMenuItem:
			if (mBookmarkCount>0) {
				mBookmarkListView.setEditModeEnable(true);
				// Clearing the item click listener keeps taps in edit mode from picking a
				// bookmark.
				mBookmarkListView.setOnItemClickListener(null);
				mBookmarkListAdapter.setEditModeEnable(true);
				mBookmarkListAdapter.notifyDataSetChanged();
				mIsEditMode = true;
				getActivity().invalidateOptionsMenu();
				if (getActivity().getActionBar() != null) {
					getActivity().getActionBar().setTitle(getResources().getString(R.string.edit_bookmarks));

				}
				// getView() is non-null here since the menu exists only after onCreateView; the
				// current-location button is hidden while editing.
				getView().findViewById(R.id.blv_button_current_location).setVisibility(View.GONE);
			} else {
				Toast.makeText(getActivity(), getResources().getString(R.string.no_bookmarks_to_edit),
						Toast.LENGTH_SHORT).show();
			}
			break;
		case R.id.deleteBookmarkMenuItem:
			if (mBookmarkListAdapter != null) {
				if (mBookmarkCount > 0) {
					// The button state is set from the count taken before this delete; the next
					// loader result recomputes it.
					mBookmarkListAdapter.deleteSelectedBookmarks();
					if (mBookmarkListView != null) {
						mBookmarkListView.postDelayed(new Runnable() {
							
							@Override
							public void run() {
								changeMenuItemStatus(true);
							}
						}, 300);
					}
				} else {
					if (mBookmarkListView != null) {
						mBookmarkListView.postDelayed(new Runnable() {
							
							@Override
							public void run() {
								changeMenuItemStatus(false);
							}
						}, 300);
					}
				}
			} else {
				// With no adapter the click falls through to the default handling and its return
				// value.
				bRetVal = super.onOptionsItemSelected(item);
			}
			
			break;
		case android.R.id.home:
			getActivity().finish();
			break;
		default:
			bRetVal = super.onOptionsItemSelected(item);
			break;
		}
		return bRetVal;
	}

	@Override
	public Loader<Cursor> onCreateLoader(int loaderId, Bundle args) {
		// Sorting by display_order keeps cursor positions in line with the order values that
		// onDrop rewrites.
		String[] projection = new String[] { BaseColumns._ID, "name", "display_order" };
		mCursorLoader = new CursorLoader(getActivity(), DatabaseConstants.URI_BOOKMARKS, projection, null, null,
				"display_order");
		return mCursorLoader;
	}

	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
		if (mBookmarkListAdapter != null && cursor != null) {
			mBookmarkListAdapter.swapCursor(cursor);
		}
		
		// Counted even when the adapter is null, since edit and delete rely on this value.
		mBookmarkCount = cursor != null ? cursor.getCount() : 0;
		if (cursor != null && mBookmarkCount>0) {
			if (mBookmarkListView != null) {
				// Runs 300 ms later on the list view's handler; if mDeleteMenuItem is null by
				// then, nothing changes.
				mBookmarkListView.postDelayed(new Runnable() {
					
					@Override
					public void run() {
						changeMenuItemStatus(true);
					}
				}, 300);
			}
		} else {
			if (mBookmarkListView != null) {
				mBookmarkListView.postDelayed(new Runnable() {
					
					@Override
					public void run() {
						changeMenuItemStatus(false);
					}
				}, 300);
			}
		}
	}
	

	@Override
	public void onLoaderReset(Loader<Cursor> loader) {
		if (mBookmarkListAdapter != null) {
			// Drops the adapter's reference to the old cursor once the loader releases it.
			mBookmarkListAdapter.swapCursor(null);
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int poistion, long id) {
		if (view != null) {
			String bookmarkName = ((TextView) view.findViewById(R.id.tv_bookmark_name)).getText().toString();
			Intent intent = new Intent();
			intent.putExtra("BOOKMARK_NAME", bookmarkName);
			// The row view's tag must hold an integer id in text form; otherwise Integer.valueOf
			// throws NumberFormatException.
			Integer bookmarkId = Integer.valueOf(String.valueOf(view.getTag()));
			// Each lookup builds a new DatabaseManager and reads the bookmark by id; a null result
			// means nothing is passed on.
			POIData bookmarkData = getPOIData(bookmarkId);
			if (bookmarkData != null) {
				ArrayList<POIData> poiData = new ArrayList<POIData>();
				poiData.add(bookmarkData);
				if (mPickSelection != null) {
					mPickSelection.selectedData(poiData);
				}
			}
		}

	}

	private POIData getPOIData(int i_BookmarkId) {
		DatabaseManager databaseManager = new DatabaseManager(getActivity());
		return databaseManager.getBookmark(i_BookmarkId);
	}

	@Override
	public void onDetach() {
		super.onDetach();
		// Resetting the flag makes a reattached fragment start with the edit menu, not the delete
		// menu.
		mIsEditMode = false;

	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.blv_button_current_location:
			if(mPickSelection!=null)
			{
				// Null is passed to signal the current location rather than a bookmark.
				mPickSelection.selectedData(null);
			}
			break;

		}
	}
	
	private void changeMenuItemStatus(boolean status) {
		if (mDeleteMenuItem != null) {
			// The delete action view must be a LinearLayout holding menu_delete_bookmark; only
			// that inner view is enabled or disabled, not the menu item.
			View view = ((LinearLayout) mDeleteMenuItem.getActionView()).findViewById(R.id.menu_delete_bookmark);
			view.setEnabled(status);
		}
	}
}
