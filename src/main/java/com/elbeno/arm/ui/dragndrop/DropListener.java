package com.elbeno.arm.ui.dragndrop;

/**
 * Told where a dragged row of a DragNDropListView was let go.
 */
public interface DropListener {

	/**
	 * @param from list position the row was dragged from
	 * @param to list position it was dropped on
	 * @param itemId the adapter's item id of the dragged row, as text
	 */
	void onDrop(int from, int to, String itemId);
}
