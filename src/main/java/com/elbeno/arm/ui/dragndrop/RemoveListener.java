package com.elbeno.arm.ui.dragndrop;

/**
 * Told that a dragged row of a DragNDropListView was let go off the list's side.
 */
public interface RemoveListener {

	/** @param which list position of the row */
	void onRemove(int which);
}
