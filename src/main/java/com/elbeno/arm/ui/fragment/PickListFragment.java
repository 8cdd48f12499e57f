/*
 * Shows facilities in one of three orders: grouped by garrison, grouped by TSC, or by name. The
 * order is picked from an in-view dropdown list or from a sort dialog opened by the action-bar
 * item. The picked position is saved through AppPreferences and restored when the view is built.
 * Facilities are loaded once from DatabaseManager on a background task. Each display call either
 * starts that load, whose onPostExecute renders the current position, or sorts the cached list and
 * hands it to one shared PickListAdapter. The host activity must implement
 * PickListAdapter.BookmarkSelection.
 */
package com.elbeno.arm.ui.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.elbeno.arm.R;
import com.elbeno.arm.datahandler.DatabaseManager;
import com.elbeno.arm.model.Facility;
import com.elbeno.arm.ui.controller.PickListAdapter;
import com.elbeno.arm.ui.controller.PickListSpinnerAdapter;
import com.elbeno.arm.utils.AppPreferences;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

/**
 * Silences the lint warning for inflating with a null parent, which onCreateView does.
 */
@SuppressLint("InflateParams")
public class PickListFragment extends Fragment {

    private TextView mTvPickType = null;
    /**
     * mFacilities holds every loaded facility, kept sorted by name in place. mTempFacilities is
     * the filtered subset for the TSC and garrison orders, cleared and refilled on each sort.
     * mFacilities is written on the background thread and read on the main thread.
     */
    private volatile ArrayList<Facility> mFacilities = null, mTempFacilities = null;
    private PickListAdapter mPickListAdapter = null;
    private ListView mLvPickList = null, mLvCategory = null;
    private PickListSpinnerAdapter mSpinnerAdapter = null;
    /**
     * Both are set in onAttach, which runs before onCreateView, so they are ready when the first
     * display starts.
     */
    private PickListAdapter.BookmarkSelection mPickSelection = null;
    private Context mCallerContext = null;
    private MenuItem mAddMenuItem = null;
	private Button mFilterOne = null;
	private Button mFilterTwo = null;
	private Button mFilterThree = null;
	private Button mFilterCancle = null;

    /**
     * Natural, case-sensitive String order on the TSC after its prefix is stripped. Only
     * facilities with a non-null TSC of two or more characters reach it, because sortByTSC filters
     * first.
     */
    private Comparator<Facility> tscSorter = new Comparator<Facility>() {
        @Override
        public int compare(Facility lhs, Facility rhs) {
            return lhs.getTsc().compareTo(rhs.getTsc());
        }
    };

    /**
     * Same as tscSorter, applied to the USAG value that sortByGarrison has filtered and stripped.
     */
    private Comparator<Facility> garrisonSorter = new Comparator<Facility>() {
        @Override
        public int compare(Facility lhs, Facility rhs) {
            return lhs.getUSAG().compareTo(rhs.getUSAG());
        }
    };

    /**
     * String.compareTo is case-sensitive, so for example "Zeta" sorts before "alpha".
     */
    private Comparator<Facility> nameSorter = new Comparator<Facility>() {
        @Override
        public int compare(Facility lhs, Facility rhs) {
            return lhs.getFacilityName().compareTo(rhs.getFacilityName());
        }
    };

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.pick_list_view, null);

        mLvCategory = (ListView) view.findViewById(R.id.plv_listview_category);
        mTvPickType = (TextView) view.findViewById(R.id.plv_textview_selected_category);
        mLvPickList = (ListView) view.findViewById(R.id.lv_pick_list);


        // The views must be looked up first, because this call sets their adapter and label and
        // may start a display.
        setDropDownPosition();

        // A touch-down on the root while the dropdown is open closes it and consumes the event.
        // Otherwise the touch passes on unchanged.
        view.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    if (mLvCategory.getVisibility() == View.VISIBLE) {
                        mLvCategory.setVisibility(View.GONE);
                        mTvPickType.setBackgroundResource(R.drawable.dropdown_normal);
                        return true;
                    }
                }
                return false;
            }
        });
        setHasOptionsMenu(true);
        return view;
    }
    /**
     * The saved position indexes pick_list_options for both the label and the action-bar title,
     * then picks the display: 0 garrison, 1 TSC, 2 name. Any other position shows no list, and a
     * position past the array's end throws ArrayIndexOutOfBoundsException.
     */
    private void setDropDownPosition() {
        String[] categories = getActivity().getResources().getStringArray(R.array.pick_list_options);
        mSpinnerAdapter = new PickListSpinnerAdapter(getActivity(), categories);
        mLvCategory.setAdapter(mSpinnerAdapter);
           
        int dropDownPosition = AppPreferences.getInstance(mCallerContext).getDropDownPosition();

        mSpinnerAdapter.setCurrentCategoryPosition(dropDownPosition);
        mLvCategory.setOnItemClickListener(categorySelectionListener);
        mTvPickType.setText(categories[dropDownPosition]);

        getActivity().getActionBar().setTitle(categories[dropDownPosition]);
        switch (dropDownPosition) {
            case 0://Garrison is the default first position selection
                displayByGarrison();
                break;
            case 1:
                displayByTSC();
                break;
            case 2:
                displayAllFacilities();
                break;
            default:
                break;
        }
    
    }
    /* Menu adding at the toolBar */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        getActivity().getMenuInflater().inflate(R.menu.pick_list_menu, menu);
        mAddMenuItem = menu.findItem(R.id.pickListMenuItem);
        // Clicks on an item's action view do not reach onOptionsItemSelected by themselves, so
        // this listener forwards them.
        mAddMenuItem.getActionView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onOptionsItemSelected(mAddMenuItem);
            }
        });
    }
    /*On sorting menu item for sorting based on name or TSC or Garrison */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
		case R.id.pickListMenuItem:
			showList();
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
    }
    
    /**
     * If nothing is loaded yet this starts a fetch. The fetch renders whatever position the
     * spinner adapter holds when it completes, not necessarily TSC.
     */
    private void displayByTSC() {
        if (mFacilities == null) {
            fetchAllFacilities();
        } else {
            sortAndDisplayByTSC();
        }
    }

    /**
     * Collections.sort is stable, so sorting by name first and then by TSC keeps names in order
     * within each TSC. For example, B/X, A/Y, C/X becomes A, B, C and then B, C (X), A (Y).
     */
    private void sortAndDisplayByTSC() {
        sortByFacilityName();
        sortByTSC();
        // One adapter is created lazily and reused by all three orders, and each call replaces its
        // data.
        if (mPickListAdapter == null) {
            mPickListAdapter = new PickListAdapter(mCallerContext, mPickSelection);
        }
        mPickListAdapter.setFacilitiesByTSC(mTempFacilities);
        mLvPickList.setAdapter(mPickListAdapter);

    }

    /**
     * Same pattern as displayByTSC, with the fetch rendering the position current at its end.
     */
    private void displayByGarrison() {
        if (mFacilities == null) {
            fetchAllFacilities();
        } else {
            sortAndDisplayByGarrison();
        }
    }

    /**
     * Same name-then-stable-sort pattern as sortAndDisplayByTSC, keyed on the stripped USAG value.
     */
    private void sortAndDisplayByGarrison() {
        sortByFacilityName();
        sortByGarrison();
        if (mPickListAdapter == null) {
            mPickListAdapter = new PickListAdapter(mCallerContext, mPickSelection);
        }
        mPickListAdapter.setFacilitiesByGarrison(mTempFacilities);
        mLvPickList.setAdapter(mPickListAdapter);
    }

    private void displayAllFacilities() {
        if (mFacilities == null) {
            fetchAllFacilities();
        } else {
            sortAndDisplayAllFacilities();
        }

    }

    /**
     * Unlike the other two orders, this one passes the full name-sorted list with no filtering or
     * prefix stripping.
     */
    private void sortAndDisplayAllFacilities() {
        sortByFacilityName();
        if (mPickListAdapter == null) {
            mPickListAdapter = new PickListAdapter(mCallerContext, mPickSelection);
        }
        mPickListAdapter.setFacilitiesByName(mFacilities);
        mLvPickList.setAdapter(mPickListAdapter);
    }

    /**
     * Facilities with a null or one-character TSC are left out of this view. For example, "TSC
     * East" becomes "East", while "TSCEast" has no whitespace and is kept as is.
     */
    private void sortByTSC() {
        if (mFacilities != null) {
            if (mTempFacilities == null) {
                mTempFacilities = new ArrayList<>();
            } else {
                mTempFacilities.clear();
            }
            Facility facility = null;
            // Reads mFacilities after sortByFacilityName, so mTempFacilities starts in name order,
            // and the stable sort below relies on that.
            for (int index = 0; index < mFacilities.size(); index++) {
                facility = mFacilities.get(index);
                if (facility.getTsc() != null && facility.getTsc().length() >= 2) {
                    // Splits at the first whitespace character only. When there are two parts and
                    // the first is the "TSC" prefix, it is dropped and the rest is written back into
                    // the Facility, so a later call finds no prefix and keeps the name.
                    String[] completeTSCName = facility.getTsc().split("\\s", 2);
                    if (completeTSCName.length == 2 && completeTSCName[0].equalsIgnoreCase("TSC")) {
                        facility.setTSC(completeTSCName[1]);
                    }
                    mTempFacilities.add(facility);
                }
            }
            Collections.sort(mTempFacilities, tscSorter);
        }
    }

    private void sortByGarrison() {
        if (mFacilities != null) {
            if (mTempFacilities == null) {
                mTempFacilities = new ArrayList<>();
            } else {
                mTempFacilities.clear();
            }
            Facility facility = null;
            String[] completeUSGName = null;
            for (int index = 0; index < mFacilities.size(); index++) {
                facility = mFacilities.get(index);
                // Same filtering and prefix stripping as sortByTSC, applied to USAG and its
                // "USAG" prefix. The change is written back into the shared Facility objects.
                if (facility.getUSAG() != null && facility.getUSAG().length() >= 2) {
                    completeUSGName = facility.getUSAG().split("\\s", 2);

                    if (completeUSGName.length == 2 && completeUSGName[0].equalsIgnoreCase("USAG")) {
                        facility.setUSAG(completeUSGName[1]);
                    }
                    mTempFacilities.add(facility);
                }
            }
            Collections.sort(mTempFacilities, garrisonSorter);
        }
    }

    /**
     * Sorts in place, so the name order also persists for later views.
     */
    private void sortByFacilityName() {
        if (mFacilities != null) {
            Collections.sort(mFacilities, nameSorter);
        }
    }

    /**
     * The label and the dropdown's visibility update on every tap, but the saved position and the
     * list change only when the position differs from the current one.
     */
    AdapterView.OnItemClickListener categorySelectionListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            mLvCategory.setVisibility(View.GONE);
            mTvPickType.setText(String.valueOf(parent.getItemAtPosition(position)));
            mTvPickType.setBackgroundResource(R.drawable.dropdown_normal);
            //Do the list refresh and preference update only if required enter inside the code
            if (position != mSpinnerAdapter.getCurrentCategoryPosition()) {
                mSpinnerAdapter.setCurrentCategoryPosition(position);
                AppPreferences.getInstance(mCallerContext).setDropDownPosition(position);

                switch (position) {

                    case 0:
                        displayByGarrison();
                        break;
                    case 1:
                        displayByTSC();
                        break;
                    case 2:
                        displayAllFacilities();
                        break;
                    
                }
            

            }
        }
    };

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Throws ClassCastException if the host activity does not implement BookmarkSelection.
        mPickSelection = (PickListAdapter.BookmarkSelection) activity;
        mCallerContext = activity;
    }

    /**
     * With the dropdown open, this closes it. Otherwise, including before the view exists, it
     * finishes the host activity.
     */
    public void dismissDropdown() {
        if (mLvCategory != null && mLvCategory.getVisibility() == View.VISIBLE) {
            mLvCategory.setVisibility(View.GONE);
            mTvPickType.setBackgroundResource(R.drawable.dropdown_normal);
        } else {
            getActivity().finish();
        }
    }

    /**
     * Each call made while mFacilities is still null starts another task, and each task replaces
     * mFacilities with its own copy.
     */
    private void fetchAllFacilities() {
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {

                //Fetch data from DB
                //Place the data in mFacilities
                DatabaseManager databaseManager = new DatabaseManager(getActivity());
                ArrayList<Facility> temp = databaseManager.getFacilities();
                if (temp != null) {
                    // mFacilities is assigned off the main thread, only once it is filled, and read
                    // on it in onPostExecute. If temp is null, it stays null, and a later display
                    // call fetches again.
                    mFacilities = new ArrayList<>(temp);
                    // Clearing temp leaves mFacilities intact, because mFacilities is a new list
                    // holding the same elements.
                    temp.clear();
                }

                return null;
            }

            @Override
            protected void onPostExecute(Void result) {
                //Once fetched data is populated, haul out the required sorting
                if (mSpinnerAdapter != null && mFacilities != null) {
                    // Reads the position at completion time, so a category chosen during the load
                    // is the one rendered. An unknown position renders nothing.
                    switch (mSpinnerAdapter.getCurrentCategoryPosition()) {
                        case 0:
                            sortAndDisplayByGarrison();
                            break;
                        case 1:
                            sortAndDisplayByTSC();
                            break;
                        case 2:
                            sortAndDisplayAllFacilities();
                            break;
                    }
                }
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }
    /**
     * Ignores any view other than the category label.
     */
    public void  spinnerTapped(View view) {
        if(view.getId() == R.id.plv_textview_selected_category){
        spinnerTapped();
        }
    }

    /**
     * Toggles the dropdown. Opening it resets the adapter and brings layout_fl to the front so the
     * list draws above sibling views. getView() is non-null only after onCreateView.
     */
    public void spinnerTapped() {
        if (mLvCategory.getVisibility() == View.VISIBLE) {
            mLvCategory.setVisibility(View.GONE);
            mTvPickType.setBackgroundResource(R.drawable.dropdown_normal);
        } else {
            mTvPickType.setBackgroundResource(R.drawable.dropdown_pressed);
            mLvCategory.setAdapter(mSpinnerAdapter);
            mLvCategory.setVisibility(View.VISIBLE);
            getView().findViewById(R.id.layout_fl).bringToFront();
            mLvCategory.invalidate();
        }
    }

	

	 /**
	  * Shows the sort dialog. Each of the three buttons mirrors one dropdown position, saves it
	  * and moves the dropdown's current position and label to it.
	  */
	 public void showList(){
    	
			LayoutInflater layoutInflater = LayoutInflater.from(getActivity());
			// The throwaway LinearLayout parent with attach set to false lets the layout params in
			// the dialog layout resolve without adding the view anywhere.
			View promptView = layoutInflater.inflate(R.layout.filter_list_layout, new LinearLayout(getActivity()), false);
			AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());
			alertDialogBuilder.setView(promptView);
	
			final AlertDialog SortDialog = alertDialogBuilder.create();
			// The listeners are attached after show, which still works because clicks arrive only
			// later.
			SortDialog.show();
	
	
			mFilterOne = (Button) promptView.findViewById(R.id.filter_one);
			mFilterOne.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Unlike the dropdown listener, each button redisplays even when the position
					// is unchanged, and it also sets the action-bar title.
					displayByGarrison();
					getActivity().getActionBar().setTitle(mFilterOne.getText().toString());    

					// The positions 0, 1 and 2 must match the order of pick_list_options, which
					// setDropDownPosition indexes with the saved value.
					AppPreferences.getInstance(mCallerContext).setDropDownPosition(0);
					mSpinnerAdapter.setCurrentCategoryPosition(0);
					mTvPickType.setText(mFilterOne.getText().toString());
					SortDialog.dismiss();
				}
			});
			
			mFilterTwo = (Button) promptView.findViewById(R.id.filter_two);
			mFilterTwo.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					displayByTSC();
					getActivity().getActionBar().setTitle(mFilterTwo.getText().toString());    

					AppPreferences.getInstance(mCallerContext).setDropDownPosition(1);
					mSpinnerAdapter.setCurrentCategoryPosition(1);
					mTvPickType.setText(mFilterTwo.getText().toString());
					SortDialog.dismiss();
				}
			});
			
			mFilterThree = (Button) promptView.findViewById(R.id.filter_three);
			mFilterThree.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					displayAllFacilities();
					getActivity().getActionBar().setTitle(mFilterThree.getText().toString());    

					AppPreferences.getInstance(mCallerContext).setDropDownPosition(2);
					mSpinnerAdapter.setCurrentCategoryPosition(2);
					mTvPickType.setText(mFilterThree.getText().toString());
					SortDialog.dismiss();
				}
			});
			
				
			//Cancle button
	    	mFilterCancle  =(Button) promptView.findViewById(R.id.cancle_btn);
	    	mFilterCancle.setOnClickListener(new View.OnClickListener() {
	    		
				@Override
				public void onClick(View v) {
					// Cancel only closes the dialog, leaving the saved position and the list
					// untouched.
					SortDialog.dismiss();
				}
			});
    	
    }
}
