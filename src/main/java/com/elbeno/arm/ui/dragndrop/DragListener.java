package com.elbeno.arm.ui.dragndrop;

import android.view.View;
import android.widget.ListView;

/**
 * Follows a drag in a DragNDropListView.
 */
public interface DragListener {

	/** A drag starts on the given row view. */
	void onStartDrag(View itemView);

	/** The finger moved to (x, y) in the list's coordinates. */
	void onDrag(int x, int y, ListView listView);

	/** The drag of the given row view ended. */
	void onStopDrag(View itemView);
}
