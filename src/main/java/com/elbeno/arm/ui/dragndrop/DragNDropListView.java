package com.elbeno.arm.ui.dragndrop;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

/**
 * A list view whose rows can be dragged to a new place by their handle view (the view with the
 * id given to setDragViewResourceId), while edit mode is on. A touch that goes down on a handle
 * starts the drag, the row's image follows the finger, and letting go reports the row's old and
 * new positions to the DropListener (or to the RemoveListener when let go off the list's side).
 */
public class DragNDropListView extends ListView {

	private int mDragViewResourceId;
	private boolean mEditModeEnable;
	private DropListener mDropListener;
	private DragListener mDragListener;
	private RemoveListener mRemoveListener;

	/** Position of the dragged row, INVALID_POSITION when no drag is in progress. */
	private int mStartPosition = INVALID_POSITION;
	private View mDragItem;
	private Bitmap mDragBitmap;
	private int mDragY;
	private int mTouchOffsetY;

	public DragNDropListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setDragViewResourceId(int dragViewResourceId) {
		mDragViewResourceId = dragViewResourceId;
	}

	public void setEditModeEnable(boolean editModeEnable) {
		mEditModeEnable = editModeEnable;
	}

	public void setDropListener(DropListener dropListener) {
		mDropListener = dropListener;
	}

	public void setDragListener(DragListener dragListener) {
		mDragListener = dragListener;
	}

	public void setRemoveListener(RemoveListener removeListener) {
		mRemoveListener = removeListener;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// Intercepting the DOWN over a handle takes the gesture from the child views, so its later
		// events come to onTouchEvent.
		if (ev.getActionMasked() == MotionEvent.ACTION_DOWN
				&& startDrag((int) ev.getX(), (int) ev.getY())) {
			return true;
		}
		return super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		int x = (int) ev.getX();
		int y = (int) ev.getY();
		// Without a drag in progress, only a DOWN on a handle starts one; anything else goes to
		// the normal list handling.
		if (mStartPosition == INVALID_POSITION
				&& (ev.getActionMasked() != MotionEvent.ACTION_DOWN || !startDrag(x, y))) {
			return super.onTouchEvent(ev);
		}
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_MOVE:
			mDragY = y;
			if (mDragListener != null) {
				mDragListener.onDrag(x, y, this);
			}
			invalidate();
			break;
		case MotionEvent.ACTION_UP:
			stopDrag(x, y, true);
			break;
		case MotionEvent.ACTION_CANCEL:
			stopDrag(x, y, false);
			break;
		default:
			break;
		}
		// During a drag every event is consumed, so the list does not scroll under it.
		return true;
	}

	/**
	 * Starts a drag when edit mode is on and (x, y) is on the drag handle of a row.
	 */
	private boolean startDrag(int x, int y) {
		// A new DOWN while a drag runs never starts a second one.
		if (!mEditModeEnable || mStartPosition != INVALID_POSITION) {
			return false;
		}
		int position = pointToPosition(x, y);
		if (position == INVALID_POSITION) {
			return false;
		}
		// Child indices count from the first visible row, e.g. position 12 with first visible
		// position 10 is child 2.
		View item = getChildAt(position - getFirstVisiblePosition());
		View handle = item.findViewById(mDragViewResourceId);
		if (handle == null || handle.getVisibility() != View.VISIBLE) {
			return false;
		}
		Rect handleRect = new Rect(0, 0, handle.getWidth(), handle.getHeight());
		// Moves the handle's rect from its own coordinates into the list's, where x and y are.
		offsetDescendantRectToMyCoords(handle, handleRect);
		if (!handleRect.contains(x, y)) {
			return false;
		}
		mStartPosition = position;
		mDragItem = item;
		mDragY = y;
		// Keeps where in the row the finger went down, so the image does not jump to put its top
		// under the finger.
		mTouchOffsetY = y - item.getTop();
		// A row not laid out yet has zero size, for which createBitmap throws; the drag then runs
		// without an image.
		if (item.getWidth() > 0 && item.getHeight() > 0) {
			mDragBitmap = Bitmap.createBitmap(item.getWidth(), item.getHeight(),
					Bitmap.Config.ARGB_8888);
			item.draw(new Canvas(mDragBitmap));
		}
		if (mDragListener != null) {
			mDragListener.onStartDrag(item);
		}
		invalidate();
		return true;
	}

	/**
	 * Ends the drag; when dropped, reports the position under (x, y): a point above or below
	 * the rows counts as the first or last row shown.
	 */
	private void stopDrag(int x, int y, boolean dropped) {
		int from = mStartPosition;
		View item = mDragItem;
		// State is cleared before the listeners run, so they see no drag in progress.
		mStartPosition = INVALID_POSITION;
		mDragItem = null;
		mDragBitmap = null;
		if (mDragListener != null) {
			mDragListener.onStopDrag(item);
		}
		invalidate();
		if (!dropped) {
			return;
		}
		// Let go beyond the left or right edge means removal, not a move.
		if (x < 0 || x > getWidth()) {
			if (mRemoveListener != null) {
				mRemoveListener.onRemove(from);
			}
			return;
		}
		int to = pointToPosition(x, y);
		// On no row: above the first child counts as the first visible position, anything else as
		// the last.
		if (to == INVALID_POSITION && getChildCount() > 0) {
			to = y < getChildAt(0).getTop() ? getFirstVisiblePosition()
					: getLastVisiblePosition();
		}
		if (to != INVALID_POSITION && to != from && mDropListener != null) {
			// The id is read at from before the listener can reorder the data.
			mDropListener.onDrop(from, to, String.valueOf(getItemIdAtPosition(from)));
		}
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		if (mDragBitmap != null) {
			// Drawn after the children so the image stays on top; x is 0, so the image moves only
			// vertically.
			canvas.drawBitmap(mDragBitmap, 0, mDragY - mTouchOffsetY, null);
		}
	}
}
