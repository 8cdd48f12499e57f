/*
 * Backs an autosuggestion list with two lists: mFullList holds the rows on show and
 * mOriginalValues holds every suggestion, so filtering can narrow and widen again without losing
 * items. The filter runs its matching against mOriginalValues and swaps the result into mFullList
 * when it publishes, and getCount, getItem and getView all read mFullList. Each row view is tagged
 * with a POIData whose coordinates come from the row's feature type, so whoever handles a tap can
 * read the place from the view. setAutosuggestionData replaces both lists at once.
 */
package com.elbeno.arm.ui.controller;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import com.elbeno.arm.R;
import com.elbeno.arm.model.POIData;
import com.elbeno.arm.model.SuggestionItem;
import com.elbeno.arm.utils.Utils;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class AutosuggestionAdapter extends BaseAdapter implements Filterable {

    /**
     * Unfiltered copy; the filter reads only this one, never mFullList, once it exists.
     */
    private ArrayList<SuggestionItem> mOriginalValues;

    private ArrayList<SuggestionItem> mFullList;

    private ArrayFilter mFilter;

    private Context mContext = null;

    public AutosuggestionAdapter(Context context, int resource,
            int textViewResourceId, List<SuggestionItem> objects) {
        // The list passed in must be an ArrayList, or this cast throws ClassCastException.
        mFullList = (ArrayList<SuggestionItem>) objects;
        mOriginalValues = new ArrayList<SuggestionItem>(mFullList);
        mContext = context;
    }

    @Override
    public int getCount() {
        if (mFullList != null)
            return mFullList.size();
        else
            return 0;
    }

    @Override
    public SuggestionItem getItem(int position) {
        return mFullList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View v = convertView;
        ViewHolder holder;
        if (v == null) {
            LayoutInflater vi = (LayoutInflater) mContext
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            v = vi.inflate(R.layout.autosuggestion_item_list, null);
            holder = new ViewHolder();

            holder.suggestionText = (TextView) v
                    .findViewById(R.id.autoSuggestionText);
            holder.suggestionType = (TextView) v
                    .findViewById(R.id.autoSuggestionType);

            // The holder is stored under a key so the plain tag stays free for the POIData set
            // further down.
            v.setTag(R.id.autoSuggestionText, holder);
        } else {
            holder = (ViewHolder) v.getTag(R.id.autoSuggestionText);
        }
        holder.suggestionText.setText(getItem(position).getName());
        POIData searchObject = new POIData();
        searchObject.setName(getItem(position).getName());
        searchObject.setPOIType(getItem(position).getFeatureType());
        searchObject.setPOIId(getItem(position).getId());
        // Esso points and gates copy Xcoord to latitude and Ycoord to longitude; facilities derive
        // theirs from the polygon string instead.
        if (getItem(position).getFeatureType() == Utils.PointsCategory.TYPE_ESSO.id) {
            holder.suggestionType.setText(mContext.getResources().getString(
                    R.string.esso_str));
            searchObject.setLatitude(getItem(position).getXcoord());
            searchObject.setLongitude(getItem(position).getYcoord());

        } else if (getItem(position).getFeatureType() == Utils.PointsCategory.TYPE_FACILITY.id) {
            holder.suggestionType.setText(mContext.getResources().getString(
                    R.string.faclity_str));
            String polygonString = getItem(position).getPolygonOuterCoord();
            String[] geometry = Utils.calculateFacilityCoords(polygonString);
            if (geometry != null && geometry.length > 0) {
                // The derived pair is longitude first: for {"55.3", "25.2"} latitude is 25.2 and
                // longitude 55.3.
                double latitude = Double.valueOf(geometry[1]);
                searchObject.setLatitude(latitude);
                double longitude = Double.valueOf(geometry[0]);
                searchObject.setLongitude(longitude);
            }

        } else if (getItem(position).getFeatureType() == Utils.PointsCategory.TYPE_GATE.id) {
            holder.suggestionType.setText("GATE");
            searchObject.setLatitude(getItem(position).getXcoord());
            searchObject.setLongitude(getItem(position).getYcoord());
        }
        // Rebuilt on every bind, so a recycled view always carries the item it now shows.
        v.setTag(searchObject);
        return v;
    }

    @Override
    public Filter getFilter() {
        // Created once and reused, so every call returns the same filter object.
        if (mFilter == null) {
            mFilter = new ArrayFilter();
        }
        return mFilter;
    }

    /**
     * Filters the suggestions whose name starts with the typed prefix.
     */
    private class ArrayFilter extends Filter {

        private final Object lock = new Object();

        /**
         * Filter calls this off the UI thread, so it builds a new result list rather than changing
         * mFullList.
         */
        protected FilterResults performFiltering(CharSequence prefix) {
            FilterResults results = new FilterResults();
            if (mOriginalValues == null) {
                synchronized (lock) {
                    mOriginalValues = new ArrayList<SuggestionItem>(mFullList);
                }
            }

            // An empty or null prefix yields a copy of every suggestion, which restores the full
            // list.
            if (prefix == null || prefix.length() == 0) {
                synchronized (lock) {
                    ArrayList<SuggestionItem> list = new ArrayList<SuggestionItem>(
                            mOriginalValues);
                    results.values = list;
                    results.count = list.size();
                }
            } else {
                // Both sides are lowercased with the English locale, so the prefix "ab" matches
                // "Abu Dhabi" and "ABC" but not "Cab".
                String prefixString = prefix.toString().toLowerCase(
                        Locale.ENGLISH);
                ArrayList<SuggestionItem> values = mOriginalValues;
                int count = values.size();

                ArrayList<SuggestionItem> newValues = new ArrayList<SuggestionItem>(
                        count);

                for (int i = 0; i < count; i++) {
                    String item = values.get(i).getName();
                    if (item.toLowerCase(Locale.ENGLISH).startsWith(
                            prefixString)) {
                        newValues.add(values.get(i));
                    }
                }
                results.values = newValues;
                results.count = newValues.size();
            }
            return results;
        }

        @Override
        protected void publishResults(CharSequence constraint,
                FilterResults results) {
            // Filter calls this on the UI thread; null values become an empty list, so getItem and
            // getCount never meet a null list.
            if (results.values != null) {
                mFullList = (ArrayList<SuggestionItem>) results.values;
            } else {
                mFullList = new ArrayList<SuggestionItem>();
            }
            // No matches invalidates the data set instead of only reporting a change.
            if (results.count > 0) {
                notifyDataSetChanged();
            } else {
                notifyDataSetInvalidated();
            }
        }

    }

    public void setAutosuggestionData(List<SuggestionItem> list) {
        // The list passed in must be an ArrayList, or this cast throws ClassCastException.
        mFullList = (ArrayList<SuggestionItem>) list;
        // The backup is always a new copy, never refilled in place, so a filter running at the
        // same moment keeps reading the list it started with.
        mOriginalValues = new ArrayList<SuggestionItem>(mFullList);
    }

    private static final class ViewHolder {
        public TextView suggestionText;
        public TextView suggestionType;
    }

}
