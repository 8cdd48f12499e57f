/*
 * Fills recent_list_item rows from the recent table, one place per row or, when the type column
 * holds the separator, a start and an end place split out of every column. newView only inflates,
 * while bindView runs again each time a row view is reused, so it sets or clears the end layout's
 * tag and visibility on every call. Each place goes through newPOIData, which parses the text id
 * and type, and then through bindPlace, which shows its name and stores it on its layout.
 */
package com.elbeno.arm.ui.controller;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.TextView;

import com.elbeno.arm.R;
import com.elbeno.arm.model.POIData;

/**
 * Rows of the recent table: one place, or a start / end pair that DatabaseManager.addRecent
 * stored with every column joined by " , ". The row's R.string.recents tag is 1 or 2, and
 * R.id.rli_layout_start / R.id.rli_layout_end carry the POIData of each place (RecentFragment
 * reads them on a tap).
 */
public class RecentCursorAdapter extends CursorAdapter {

    /**
     * In a single-place row the type text must parse as one integer, so finding this separator in
     * it marks a pair row.
     */
    private static final String PAIR_SEPARATOR = " , ";

    public RecentCursorAdapter(Context context, Cursor c, boolean autoRequery) {
        super(context, c, autoRequery);
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        // attachToRoot is false because the list adds the row itself; passing the parent still
        // applies the row's layout params.
        return LayoutInflater.from(context).inflate(R.layout.recent_list_item, parent, false);
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        String name = cursor.getString(cursor.getColumnIndex("name"));
        String poiId = cursor.getString(cursor.getColumnIndex("poi_id"));
        String type = cursor.getString(cursor.getColumnIndex("recent_type"));
        // x and y are read later: as text for a pair row, as doubles for a single place.
        int xIndex = cursor.getColumnIndex("x_coord");
        int yIndex = cursor.getColumnIndex("y_coord");
        View startLayout = view.findViewById(R.id.rli_layout_start);
        View endLayout = view.findViewById(R.id.rli_layout_end);

        // For example a type of "10 , 20" gives a start place of type 10 and an end place of type
        // 20.
        if (type.contains(PAIR_SEPARATOR)) {
            // The limit of 2 puts everything after the first separator into the end part, so
            // "Kaserne Alpha , Kaserne Bravo, Main Gate" splits into "Kaserne Alpha" and "Kaserne
            // Bravo, Main Gate", since the gate's comma has no space before it.
            String[] names = name.split(PAIR_SEPARATOR, 2);
            String[] ids = poiId.split(PAIR_SEPARATOR, 2);
            String[] types = type.split(PAIR_SEPARATOR, 2);
            // In a pair row the coordinates are joined text, so each half is trimmed and parsed on
            // its own.
            String[] xs = cursor.getString(xIndex).split(PAIR_SEPARATOR, 2);
            String[] ys = cursor.getString(yIndex).split(PAIR_SEPARATOR, 2);
            POIData start = newPOIData(names[0], ids[0], types[0],
                    Double.parseDouble(xs[0].trim()), Double.parseDouble(ys[0].trim()));
            POIData end = newPOIData(names[1], ids[1], types[1],
                    Double.parseDouble(xs[1].trim()), Double.parseDouble(ys[1].trim()));
            bindPlace(startLayout, R.id.rli_textview_start, start);
            bindPlace(endLayout, R.id.rli_textview_end, end);
            // A reused view may come from a single-place row where the end layout was hidden.
            endLayout.setVisibility(View.VISIBLE);
            view.setTag(R.string.recents, 2);
        } else {
            POIData place = newPOIData(name, poiId, type, cursor.getDouble(xIndex),
                    cursor.getDouble(yIndex));
            bindPlace(startLayout, R.id.rli_textview_start, place);
            // Clearing the tag keeps a reused view from carrying the end place of an earlier pair.
            endLayout.setTag(null);
            endLayout.setVisibility(View.GONE);
            view.setTag(R.string.recents, 1);
        }
    }

    private static POIData newPOIData(String name, String poiId, String type, double x, double y) {
        POIData data = new POIData();
        data.setName(name);
        // A value that does not parse throws NumberFormatException out of bindView.
        data.setPOIId(Long.parseLong(poiId.trim()));
        data.setPOIType(Integer.parseInt(type.trim()));
        data.setLatitude(x);
        data.setLongitude(y);
        return data;
    }

    private static void bindPlace(View layout, int textViewId, POIData data) {
        // The tag is the POIData object itself, which is read back when the row is tapped.
        layout.setTag(data);
        ((TextView) layout.findViewById(textViewId)).setText(data.getName());
    }
}
