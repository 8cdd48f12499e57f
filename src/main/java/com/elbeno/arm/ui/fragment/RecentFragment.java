/*
 * Lists recent entries from DatabaseConstants.URI_RECENTS in a RecentCursorAdapter, loaded by a
 * CursorLoader, highest _id first. The loader callbacks swap each new cursor into the adapter and
 * switch a no-data text and the delete menu entry on or off by row count. The delete entry opens a
 * confirm dialog that clears recents through DatabaseManager. Tapping a row passes one or two
 * POIData items to the host activity, which must implement PickListAdapter.BookmarkSelection.
 */
package com.elbeno.arm.ui.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.elbeno.arm.R;
import com.elbeno.arm.datahandler.DatabaseConstants;
import com.elbeno.arm.datahandler.DatabaseManager;
import com.elbeno.arm.model.POIData;
import com.elbeno.arm.ui.controller.PickListAdapter;
import com.elbeno.arm.ui.controller.RecentCursorAdapter;

import java.util.ArrayList;

public class RecentFragment extends Fragment implements
        LoaderManager.LoaderCallbacks<Cursor>, AdapterView.OnItemClickListener {


    private ListView mLvRecent = null;
    private CursorLoader mRecentCursor = null;
    private RecentCursorAdapter mRecentAdapter = null;
    private MenuItem mMenuItemDeleteRecent = null;
    private TextView mTvNoData = null;
    private PickListAdapter.BookmarkSelection mPickSelection = null;
    private Button mDeleteOk = null;
    private Button mDeleteCancle = null;
   
    @Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Throws ClassCastException if the host activity does not implement BookmarkSelection.
		mPickSelection = (PickListAdapter.BookmarkSelection) activity;
	}

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View recentView = inflater.inflate(R.layout.fragment_recent, container, false);

        mTvNoData = (TextView) recentView.findViewById(R.id.fr_textview_no_recent);
        mLvRecent = (ListView) recentView.findViewById(R.id.fr_listview_recent);
        // The adapter starts without a cursor. onLoadFinished supplies one.
        mRecentAdapter = new RecentCursorAdapter(getActivity(), null, false);

        mLvRecent.setAdapter(mRecentAdapter);
        mLvRecent.setOnItemClickListener(this);

        // initLoader reuses an existing loader with this id in the activity's loader manager
        // instead of restarting it, so a recreated view reconnects to the loaded data.
        getActivity().getSupportLoaderManager().initLoader(43, null, this);
        setHasOptionsMenu(true);
        //setting tool bar title in corresponding fragment
        if(getActivity().getActionBar()!= null){
        	getActivity().getActionBar().setTitle(getResources().getString(R.string.recents));
        	getActivity().getActionBar().setDisplayHomeAsUpEnabled(true);
        }
        return recentView;
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // A null projection and selection select every column of every row. The result is ordered
        // by descending _id.
        mRecentCursor = new CursorLoader(getActivity(), DatabaseConstants.URI_RECENTS, null, null, null, "_id DESC");
        return mRecentCursor;
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
        // A null cursor leaves the adapter, the no-data text and the menu as they were.
        if (cursor != null) {
            if (mRecentAdapter == null) {
                mRecentAdapter = new RecentCursorAdapter(getActivity(), cursor, false);
            } else {
                // The loader owns the returned old cursor and closes it.
                mRecentAdapter.swapCursor(cursor);
            }

            if (cursor.getCount() > 0) {
                if (mTvNoData != null) {
                    mTvNoData.setVisibility(View.GONE);
                }
                // The menu may not exist yet on the first load, hence the guard. The change
                // enables both the action view and the delete view inside it.
                if (mMenuItemDeleteRecent != null){
                	mMenuItemDeleteRecent.getActionView().setEnabled(true);
                	changeMenuItemStatus(true);

                }
            } else if (mTvNoData != null) {
            	// The empty-state view and the menu disabling are delayed by 300 ms. A later load
            	// with rows hides the no-data text again.
            	mTvNoData.postDelayed(new Runnable() {

            		@Override
            		public void run() {
            			if (mMenuItemDeleteRecent != null){
            				
                        mMenuItemDeleteRecent.getActionView().setEnabled(false);
                        changeMenuItemStatus(false);
            					}
            			mTvNoData.setVisibility(View.VISIBLE);
            		}
            	}, 300);
            }
            mLvRecent.setAdapter(mRecentAdapter);
        }

    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        // Drops the adapter's reference before the loader closes the cursor.
        mRecentAdapter.swapCursor(null);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.delete_bookmark, menu);
        mMenuItemDeleteRecent = menu.findItem(R.id.deleteBookmarkMenuItem);
        // Clicks on the action view are forwarded to onOptionsItemSelected as a menu selection.
        mMenuItemDeleteRecent.getActionView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onOptionsItemSelected(mMenuItemDeleteRecent);
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.deleteBookmarkMenuItem) {

            showDeleteConfirmDialog();

            return true;
        }
        else if(item.getItemId() == android.R.id.home){
        	getActivity().finish();
        	return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void showDeleteConfirmDialog() {
		LayoutInflater layoutInflater = LayoutInflater.from(getActivity());
		View promptView = layoutInflater.inflate(R.layout.cleare_recents_dialog, new LinearLayout(getActivity()), false);
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());
		alertDialogBuilder.setView(promptView);

		final AlertDialog deleteDialog = alertDialogBuilder.create();
		deleteDialog.show();

		 mDeleteCancle = (Button) promptView.findViewById(R.id.clear_dg_cancle_btn);
    	 mDeleteCancle.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					deleteDialog.dismiss();
				}
			 });
    	 
    	 mDeleteOk = (Button) promptView.findViewById(R.id.clear_dg_del_btn);
    	 mDeleteOk.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					 deleteDialog.dismiss();
					 // After clearing, the delete entry is disabled at once instead of waiting for
					 // a new load.
					 new DatabaseManager(getActivity()).clearRecentData();
		                if (mMenuItemDeleteRecent != null) {
		                	mMenuItemDeleteRecent.getActionView().setEnabled(false);
		                	changeMenuItemStatus(false);

		                	
		                }
				}
			});
    	  
		// Making the dialog non-cancelable means back presses and outside taps no longer dismiss
		// it, so only its buttons close it.
		if (!getActivity().isFinishing()) {
			deleteDialog.setCancelable(false);
			deleteDialog.show();
		}
		
	}

	@Override
    public void onItemClick(AdapterView<?> adapter, View view, int position, long id) {
        // The row tag under R.string.recents is parsed as an integer: 1 sends the start POIData
        // alone, and 2 sends start and end in that order. Any other number does nothing, and a
        // non-numeric tag makes Integer.valueOf throw NumberFormatException.
        Integer tapType = Integer.valueOf(String.valueOf(view.getTag(R.string.recents)));
        if (tapType == 1) {
            POIData locationData = (POIData) view.findViewById(R.id.rli_layout_start).getTag();
            ArrayList<POIData> poiData = new ArrayList<>();
            poiData.add(locationData);

            if(mPickSelection !=null){
			mPickSelection.selectedData(poiData);
			}
            
        } else if (tapType == 2) {
            POIData startData = (POIData) view.findViewById(R.id.rli_layout_start).getTag();
            POIData endData = (POIData) view.findViewById(R.id.rli_layout_end).getTag();
            ArrayList<POIData> poiData = new ArrayList<POIData>();
            poiData.add(startData);
            poiData.add(endData);
            
            if(mPickSelection !=null){
			mPickSelection.selectedData(poiData);
			}
        }
    }
    
    
    /**
     * Enables or disables the delete entry in the menu's action view.
     */
    private void changeMenuItemStatus(boolean statusFlag) {
    	if (mMenuItemDeleteRecent != null) {
    		// The menu item's action view must be a LinearLayout, or this cast throws
    		// ClassCastException.
    		View deleteView = ((LinearLayout) mMenuItemDeleteRecent.getActionView()).findViewById(R.id.menu_delete_bookmark);
        	deleteView.setEnabled(statusFlag);
    	}
    }
}
