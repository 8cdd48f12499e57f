package com.elbeno.arm.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.elbeno.arm.R;
import com.elbeno.arm.model.POIData;
import com.elbeno.arm.ui.controller.PickListAdapter;
import com.elbeno.arm.ui.fragment.BookmarkListFragment;
import com.elbeno.arm.ui.fragment.PickListFragment;
import com.elbeno.arm.ui.fragment.RecentFragment;

import java.util.ArrayList;

/**
 * Hosts the facilities list, the bookmarks and the recents; the chosen place (or start and end
 * pair) goes back to the caller under "data", no data standing for the current location.
 */
public class PickListActivity extends FragmentActivity implements
		PickListAdapter.BookmarkSelection, View.OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pick_list);
		findViewById(R.id.btn_tab_facilities).setOnClickListener(this);
		findViewById(R.id.btn_tab_bookmarks).setOnClickListener(this);
		findViewById(R.id.btn_tab_recents).setOnClickListener(this);
		showFragment(new PickListFragment());
	}

	private void showFragment(Fragment fragment) {
		getSupportFragmentManager().beginTransaction()
				.replace(R.id.pick_list_container, fragment).commit();
		invalidateOptionsMenu();
	}

	private Fragment getCurrentFragment() {
		return getSupportFragmentManager().findFragmentById(R.id.pick_list_container);
	}

	@Override
	public void onClick(View view) {
		if (view.getId() == R.id.btn_tab_facilities) {
			showFragment(new PickListFragment());
		} else if (view.getId() == R.id.btn_tab_bookmarks) {
			showFragment(new BookmarkListFragment());
		} else if (view.getId() == R.id.btn_tab_recents) {
			showFragment(new RecentFragment());
		}
	}

	@Override
	public void selectedData(ArrayList<POIData> pickListSelectedItems) {
		Intent intent = new Intent();
		if (pickListSelectedItems != null) {
			intent.putExtra("data", pickListSelectedItems);
		}
		setResult(RESULT_OK, intent);
		finish();
	}

	/**
	 * Click handler of the selected-category label of the facilities list.
	 */
	public void spinnerTapped(View view) {
		if (getCurrentFragment() instanceof PickListFragment) {
			((PickListFragment) getCurrentFragment()).spinnerTapped(view);
		}
	}

	@Override
	public void onBackPressed() {
		if (getCurrentFragment() instanceof PickListFragment) {
			((PickListFragment) getCurrentFragment()).dismissDropdown();
		} else {
			super.onBackPressed();
		}
	}
}
