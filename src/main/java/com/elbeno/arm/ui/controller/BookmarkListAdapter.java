package com.elbeno.arm.ui.controller;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.support.v4.widget.IndexedCursorAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.elbeno.arm.R;
import com.elbeno.arm.datahandler.DatabaseConstants;
import com.elbeno.arm.datahandler.DatabaseManager;

import java.util.ArrayList;

/**
 * This class will be the Adapter to show the bookmark items in list.
 * 
 * 
 */
public class BookmarkListAdapter extends IndexedCursorAdapter implements
		CompoundButton.OnCheckedChangeListener {

	private Context mContext = null;

	private boolean mIsEditModeEnable;

	private ArrayList<Integer> mSelectedIds = null;

	private int mDragStartPosition = -1;

	/**
	 * This is the View Holder class of every item that will be laid in the list
	 * for assisting in navigating faster through the list.
	 */
	private static final class ViewHolder {
		private TextView tvBookmarkName;
		private CheckBox cbSelected;
		private ImageView ivDragItem;
	}

	/** This is the LayoutInflate instance. */
	private LayoutInflater mInflater;

	/** This is the instance of ViewHolder class. */
	private ViewHolder mHolder;

	/**
	 * This is the constructor for the class.
	 * 
	 * @param context
	 *            Context of the application.
	 * @param c
	 *            A Cursor object containing the details of the item to be shown
	 *            in list.
	 * @param indexColumn
	 *            Index column for indexing the view. EX: A, B, C etc.
	 * @param itemClickListener
	 *            Click listener for the items
	 */
	public BookmarkListAdapter(Context context, Cursor c, String indexColumn,
			View.OnClickListener itemClickListener) {
		// The itemClickListener argument is accepted but never stored.
		super(context, c, 0, indexColumn);
		mContext = context;
		mInflater = LayoutInflater.from(context);
	}

	/**
	 * Here we inflate the view.
	 * 
	 * @param context
	 *            This is the Context of the application.
	 * @param cursor
	 *            This is the Cursor object containing the bookmark details.
	 * @param parent
	 *            This is the View that contains every item.
	 * @return View This method will return a View by inflating the view item.
	 * @see android.support.v4.widget.CursorAdapter#newView(android.content.Context
	 *      , android.database.Cursor, android.view.ViewGroup)
	 */
	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) {

		View view = mInflater.inflate(R.layout.bookmark_item_list, null);

		mHolder = new ViewHolder();
		mHolder.cbSelected = (CheckBox) view.findViewById(R.id.cb_selected);
		mHolder.tvBookmarkName = (TextView) view
				.findViewById(R.id.tv_bookmark_name);
		mHolder.ivDragItem = (ImageView) view.findViewById(R.id.iv_drag_item);

		view.setTag(R.string.key_holder, mHolder);

		return view;
	}

	/**
	 * This will bind the value of the bookmark in the list.
	 * 
	 * @param view
	 *            This is the View instance returned from
	 *            BookmarkListAdapter#newView(Context, Cursor, ViewGroup)
	 * @param context
	 *            This is the Context of the application.
	 * @param cursor
	 *            Cursor containing the bookmark details.
	 * @see android.support.v4.widget.IndexedCursorAdapter#bindView(
	 *      android.view.View, android.content.Context,
	 *      android.database.Cursor)
	 */
	@Override
	public void bindView(View view, Context context, Cursor cursor) {

		mHolder = (ViewHolder) view.getTag(R.string.key_holder);

		mHolder.tvBookmarkName.setText(cursor.getString(cursor
				.getColumnIndex("name")));

		// The id is boxed as an Integer so that contains and remove in mSelectedIds match by value
		// and not by index.
		Integer id = cursor.getInt(cursor.getColumnIndex("_id"));
		// The checkbox tag carries the bookmark id so onCheckedChanged can find which bookmark was
		// toggled.
		mHolder.cbSelected.setTag(id);

		if (mIsEditModeEnable) {
			mHolder.cbSelected.setVisibility(View.VISIBLE);
			mHolder.ivDragItem.setVisibility(View.VISIBLE);
			mHolder.ivDragItem.setImageDrawable(mContext.getResources()
					.getDrawable(R.drawable.dragger));

			if (mSelectedIds == null) {
				mHolder.cbSelected.setChecked(false);
			} else if (mSelectedIds.contains(id)) {
				mHolder.cbSelected.setChecked(true);
			} else {
				mHolder.cbSelected.setChecked(false);
			}
		} else {
			mHolder.cbSelected.setVisibility(View.GONE);
			mHolder.ivDragItem.setVisibility(View.VISIBLE);
			mHolder.ivDragItem.setImageDrawable(mContext.getResources()
					.getDrawable(R.drawable.arrow));
		}
		// The listener is attached after setChecked, so restoring the checked state while binding
		// does not fire onCheckedChanged on this row. A recycled checkbox still has its old
		// listener until this line runs.
		mHolder.cbSelected.setOnCheckedChangeListener(this);
		// The plain tag holds the _id as a String, separate from the holder key.
		view.setTag(cursor.getString(cursor.getColumnIndex("_id")));

		// The row at the drag start position is hidden while it is being dragged, and -1 means no
		// drag is in progress.
		if (mDragStartPosition != -1
				&& mDragStartPosition == cursor.getPosition()) {
			view.setVisibility(View.INVISIBLE);
		} else {
			view.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public int getCount() {
		return super.getCount();
	}

	public void setEditModeEnable(boolean editModeEnable) {
		mIsEditModeEnable = editModeEnable;
	}

	public boolean isEditModeEnable() {
		return mIsEditModeEnable;
	}

	public void onRemove(int which) {
	}

	/**
	 * Notify that item at the given position is moved to new position.
	 * 
	 * @param from
	 *            Positions from which the item has been shifted
	 * @param to
	 *            Position to which the item is going to be shifted.
	 */
	public void onDrop(int from, int to) {
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// The tag is turned back into an Integer from its string form, which matches the Integer
		// set in bindView.
		Integer id = Integer.valueOf(String.valueOf(buttonView.getTag()));

		if (isChecked) {
			if (mSelectedIds == null)
				mSelectedIds = new ArrayList<Integer>();

			if (!mSelectedIds.contains(id)) {
				mSelectedIds.add(id);
			}
		} else {
			if (mSelectedIds != null && mSelectedIds.contains(id)) {
				// remove(Object) is chosen because id is an Integer; an int would remove by index
				// instead.
				mSelectedIds.remove(id);
			}
		}
	}

	/**
	 * This will delete the bookmarks which are selected by the user.
	 */
	public void deleteSelectedBookmarks() {

		if (mSelectedIds != null && mSelectedIds.size() > 0) {
			AlertDialog.Builder deleteDialog = new AlertDialog.Builder(mContext);
			deleteDialog.setTitle(mContext.getResources().getString(
					R.string.delete_bookmark));
			deleteDialog.setMessage(mContext.getResources().getString(
					R.string.delete_bookmark_msg));
			deleteDialog.setPositiveButton(android.R.string.yes,
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();

							// The selection is handed over here on the UI thread, so checkboxes
							// toggled while the deletion runs start a new one; nothing here tells
							// the UI when it ends.
							final ArrayList<Integer> selectedIds = mSelectedIds;
							mSelectedIds = null;
							new Thread(new Runnable() {

								@Override
								public void run() {
									for (Integer id : selectedIds) {
										DatabaseManager databaseManager = new DatabaseManager(
												mContext);
										databaseManager.deleteBookmark(id);
									}

									DatabaseManager dbManager = new DatabaseManager(
											mContext);
									// After deletion the remaining display orders are renumbered
									// to 1..n. For example, orders 1, 3, 4 become 1, 2, 3.
									Integer[] displayOrders = dbManager
											.getSortedDisplayOrder();

									if (displayOrders != null
											&& displayOrders.length > 0) {
										for (int index = 0; index < displayOrders.length; index++) {
											// Rows are matched by their old order value. This
											// depends on the orders being sorted ascending and
											// unique, so each update only ever lowers a value that
											// is not used yet.
											if (index + 1 != displayOrders[index]) {
												ContentValues cv = new ContentValues();
												cv.put("display_order",
														index + 1);
												mContext.getContentResolver()
														.update(
																DatabaseConstants.URI_BOOKMARKS,
																cv,
																"display_order =  ?",
																new String[] { String
																		.valueOf(displayOrders[index]) });
											}
										}
									}

									selectedIds.clear();
								}
							}).start();
						}
					});

			deleteDialog.setNegativeButton(android.R.string.no,
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});

			// The cast assumes the context is an Activity. The dialog is not shown once that
			// Activity is finishing.
			if (!((Activity) mContext).isFinishing()) {
				deleteDialog.setCancelable(false);
				deleteDialog.create().show();
			}
		} else {
			Toast.makeText(
					mContext,
					mContext.getResources().getString(
							R.string.please_choose_bookmark),
					Toast.LENGTH_SHORT).show();
		}

	}

	/**
	 * This will set the index of the item on which the user has started draging
	 * 
	 * @param position
	 *            The position of the item in the list.
	 */
	public void setDragStartPosition(int position) {
		this.mDragStartPosition = position;
	}
}
