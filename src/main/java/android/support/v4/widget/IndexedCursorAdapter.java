package android.support.v4.widget;

import android.content.Context;
import android.database.Cursor;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

/**
 * A list adapter over a cursor whose item ids are read from a named column (the index column),
 * e.g. "_id". Subclasses make and fill the rows; the cursor is changed with swapCursor, which
 * does not close the old one.
 */
public abstract class IndexedCursorAdapter extends BaseAdapter {

	/** The cursor shown, or null. */
	protected Cursor mCursor;

	private final Context mContext;
	private final String mIndexColumn;
	private int mIndexColumnId = -1;

	/**
	 * @param flags no observer is registered on the cursor (callers pass 0); it is kept for the
	 *            CursorAdapter-like form only.
	 * @param indexColumn column holding each row's item id
	 */
	public IndexedCursorAdapter(Context context, Cursor c, int flags, String indexColumn) {
		mContext = context;
		mIndexColumn = indexColumn;
		swapCursor(c);
	}

	/**
	 * Makes a new row view for the row the cursor is moved to.
	 */
	public abstract View newView(Context context, Cursor cursor, ViewGroup parent);

	/**
	 * Fills a row view from the row the cursor is moved to.
	 */
	public abstract void bindView(View view, Context context, Cursor cursor);

	/**
	 * Puts in a new cursor and returns the old one, not closed; null when the cursor is the same.
	 */
	public Cursor swapCursor(Cursor newCursor) {
		if (newCursor == mCursor) {
			return null;
		}
		Cursor oldCursor = mCursor;
		mCursor = newCursor;
		if (newCursor != null) {
			mIndexColumnId = mIndexColumn != null ? newCursor.getColumnIndex(mIndexColumn) : -1;
			notifyDataSetChanged();
		} else {
			mIndexColumnId = -1;
			notifyDataSetInvalidated();
		}
		return oldCursor;
	}

	@Override
	public int getCount() {
		return mCursor != null && !mCursor.isClosed() ? mCursor.getCount() : 0;
	}

	/**
	 * The cursor moved to the given row, or null.
	 */
	@Override
	public Object getItem(int position) {
		if (mCursor != null && mCursor.moveToPosition(position)) {
			return mCursor;
		}
		return null;
	}

	/**
	 * The value of the index column in the given row, or 0.
	 */
	@Override
	public long getItemId(int position) {
		if (mCursor != null && mIndexColumnId >= 0 && mCursor.moveToPosition(position)) {
			return mCursor.getLong(mIndexColumnId);
		}
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (!mCursor.moveToPosition(position)) {
			throw new IllegalStateException("couldn't move cursor to position " + position);
		}
		View view = convertView != null ? convertView : newView(mContext, mCursor, parent);
		bindView(view, mContext, mCursor);
		return view;
	}
}
