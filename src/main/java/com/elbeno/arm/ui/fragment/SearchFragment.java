/*
 * Builds the suggestion list on a background thread when the view is created and again on each
 * showSearchSuggested call, then puts a new AutosuggestionAdapter on the search field. Picking a
 * suggestion reads the POIData from the row's tag, adds it to recents and passes it to the host
 * activity to show on the map. The host must be a HomeActivity that also implements
 * MapUpdateListener, because onAttach and onCreateView cast it to both.
 */
package com.elbeno.arm.ui.fragment;

import android.app.Activity;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;

import com.elbeno.arm.R;
import com.elbeno.arm.datahandler.DatabaseConstants;
import com.elbeno.arm.datahandler.DatabaseManager;
import com.elbeno.arm.model.POIData;
import com.elbeno.arm.model.RefuelPoint;
import com.elbeno.arm.model.SuggestionItem;
import com.elbeno.arm.ui.activity.HomeActivity;
import com.elbeno.arm.ui.controller.AutosuggestionAdapter;
import com.elbeno.arm.utils.AppPreferences;
import com.elbeno.arm.utils.MapUpdateListener;
import com.elbeno.arm.utils.Utils;

import java.util.ArrayList;
import java.util.List;

/**
 * The search field of the map screen: suggests facilities, gates and, when that setting is on,
 * fuel points; a chosen one is shown on the map and stored in recents.
 */
public class SearchFragment extends Fragment implements
		HomeActivity.DrawerSettingUpdateListner {

	private AutoCompleteTextView mSearchTextView = null;
	private MapUpdateListener mMapUpdateListener = null;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The cast throws ClassCastException if the activity does not implement MapUpdateListener.
		mMapUpdateListener = (MapUpdateListener) activity;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_search, null);
		mSearchTextView = (AutoCompleteTextView) view.findViewById(R.id.tv_auto_search);
		mSearchTextView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
				// The row tag holds the POIData that AutosuggestionAdapter built for it.
				final POIData data = (POIData) view.getTag();
				mSearchTextView.setText(data.getName());
				// The keyboard is hidden before the map is moved to the chosen place.
				Utils.hideKeyboard(mSearchTextView, getActivity());
				new DatabaseManager(getActivity()).addRecent(data);
				// The POI id is also passed as text.
				mMapUpdateListener.showSearchResultOnMap(data, String.valueOf(data.getPOIId()));
			}
		});
		((HomeActivity) getActivity()).setSettingDrawerListener(this);
		// Suggestions load right away, and later drawer calls reload them.
		fetchData();
		return view;
	}

	@Override
	public void showSearchSuggested() {
		// Reloads so the suggestions follow the current fuel point setting.
		fetchData();
	}

	/**
	 * Loads facilities and gates (one merged cursor) and, if the setting is on, fuel points.
	 */
	private void fetchData() {
		final DatabaseManager databaseManager = new DatabaseManager(getActivity());
		// The setting is read on the calling thread, so the background pass uses the value it had
		// when the task started.
		final boolean withRefuelPoints = AppPreferences.getInstance(getActivity())
				.isRefuelPointsSuggested();
		// The thread pool executor lets this run alongside other AsyncTasks rather than waiting
		// behind them on the serial executor.
		new AsyncTask<Void, Void, List<SuggestionItem>>() {
			protected List<SuggestionItem> doInBackground(Void... voids) {
				List<SuggestionItem> items = new ArrayList<SuggestionItem>();
				Cursor cursor = getActivity().getContentResolver().query(
						DatabaseConstants.URI_FACILITY_GATES, null, null, null, null);
				if (cursor.moveToFirst()) {
					do {
						SuggestionItem item = new SuggestionItem();
						item.setId(cursor.getLong(cursor.getColumnIndex("_id")));
						String facilityName = cursor.getString(cursor.getColumnIndex("fac_name"));
						// A -1 index means this row comes without a gate_name column, which is how
						// a facility row is told apart from a gate row in the merged cursor.
						int gateColumn = cursor.getColumnIndex("gate_name");
						if (gateColumn == -1) {
							item.setName(facilityName);
							item.setPolygonOuterCoord(cursor.getString(cursor
									.getColumnIndex("polygon_outer_coord")));
							// A facility carries its polygon ring text instead of a single point.
							item.setFeatureType(Utils.PointsCategory.TYPE_FACILITY.id);
						} else {
							// A gate is shown as facility and gate name, e.g. "Kaserne Bravo, Main
							// Gate".
							item.setName(facilityName + ", " + cursor.getString(gateColumn));
							item.setXcoord(cursor.getDouble(cursor.getColumnIndex("x_coord")));
							item.setYcoord(cursor.getDouble(cursor.getColumnIndex("y_coord")));
							item.setFeatureType(Utils.PointsCategory.TYPE_GATE.id);
						}
						items.add(item);
					} while (cursor.moveToNext());
				}
				// The cursor is closed before the fuel points are loaded.
				cursor.close();
				// Null when the setting is off, which skips the loop below.
				List<RefuelPoint> refuelPoints = withRefuelPoints ? databaseManager
						.getRefuelPoints() : null;
				if (refuelPoints != null) {
					for (RefuelPoint refuelPoint : refuelPoints) {
						SuggestionItem item = new SuggestionItem();
						item.setId(refuelPoint.getId());
						// A fuel point is suggested by its street.
						item.setName(refuelPoint.getStreet());
						item.setXcoord(refuelPoint.getXCoord());
						item.setYcoord(refuelPoint.getYCoord());
						item.setFeatureType(Utils.PointsCategory.TYPE_ESSO.id);
						items.add(item);
					}
				}
				return items;
			}

			protected void onPostExecute(List<SuggestionItem> result) {
				// onPostExecute runs on the main thread; if the fragment was detached in the
				// meantime, the result is dropped.
				if (isAdded()) {
					mSearchTextView.setAdapter(new AutosuggestionAdapter(getActivity(),
							R.layout.autosuggestion_item_list, R.id.autoSuggestionText, result));
				}
			}
		}.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}
}
