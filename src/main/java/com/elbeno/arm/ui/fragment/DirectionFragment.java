/*
 * Lets the user choose a route start and destination in two autocomplete fields, optionally
 * filling one of them with the device's current location, and passes both places to a map listener
 * to draw the path. onCreateView wires the fields and buttons, loads suggestions (gates and, when
 * the preference allows, refuel points) on a background thread, and prefills the fields from the
 * src_data, dest_data and is_finding_route arguments. Each field keeps its text, a Point in
 * mStartPoint or mEndPoint, and a POIData tag in step; emptying a field clears its point.
 * Current-location requests go through the permission checks and dialogs, then
 * clickedCurrentLocationBtn, setCurrentLocation and currentSet. startFindingRoute does nothing
 * until setMapUpdateListener has supplied a listener.
 */
package com.elbeno.arm.ui.fragment;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.SystemClock;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.esri.core.geometry.Point;
import com.elbeno.arm.R;
import com.elbeno.arm.datahandler.DatabaseManager;
import com.elbeno.arm.model.Gate;
import com.elbeno.arm.model.POIData;
import com.elbeno.arm.model.RefuelPoint;
import com.elbeno.arm.model.SuggestionItem;
import com.elbeno.arm.ui.activity.HomeActivity;
import com.elbeno.arm.ui.activity.PickListActivity;
import com.elbeno.arm.ui.armwidget.CustomLoadingProgress;
import com.elbeno.arm.ui.controller.AutosuggestionAdapter;
import com.elbeno.arm.utils.AppPreferences;
import com.elbeno.arm.utils.MapUpdateListener;
import com.elbeno.arm.utils.Utils;

import java.util.ArrayList;
import java.util.List;

public class DirectionFragment extends Fragment implements View.OnClickListener,
		HomeActivity.DrawerSettingUpdateListner {

	/**
	 * Non-null once a place has been chosen for the field. The text watchers reset it to null when
	 * the start field becomes blank, and swapLocations moves it between the two fields.
	 */
	protected Point mStartPoint;
	protected Point mEndPoint;
	/**
	 * Receives drawPath in startFindingRoute. While it is null, route requests end after the
	 * keyboard is hidden.
	 */
	private MapUpdateListener mMapUpdateListener;
	private AutoCompleteTextView mStartPOITextView;
	private AutoCompleteTextView mEndPOITextView;
	/**
	 * One adapter serves both fields. It is created in fetchData the first time suggestions
	 * arrive.
	 */
	private AutosuggestionAdapter mAdapter;
	private View mView;
	/**
	 * Used both for the runtime permission request and for the app settings screen opened by
	 * openSetting.
	 */
	private static final int PERMISSION_CODE=300;

	private LinearLayout mClearStartTextLayout = null;
	private LinearLayout mClearEndTextLayout = null;
	private ImageButton mImgBtnClearStartText = null;
	private ImageButton mImgBtnClearEndText = null;
	private ImageButton mImgBtnBookmarkStartText = null;
	private ImageButton mImgBtnBookmarkEndText = null;
	/**
	 * Backing list for the adapter. It is filled by fetchData and cleared and dropped in
	 * onDestroyView.
	 */
	private List<SuggestionItem> mSuggestionItems = null;

	/**
	 * Reassigned by onCreateView, setCurrentLocation and clickedCurrentLocationBtn. It is set back
	 * to null when a one-shot location listener completes or the fragment detaches.
	 */
	private LocationManager mLocationManager = null;
	/**
	 * Holds the pending one-shot listener registered by setCurrentLocation, so that it can be
	 * removed later.
	 */
	private LocationListener mLocationListener = null;
	private ImageView mIvSwapLocations = null;
	/**
	 * Arguments of the fragment. onCreateView reads the keys is_finding_route, src_data and
	 * dest_data from it.
	 */
	private Bundle mBundle = null;
	private Menu mMenu = null;

	public static int mNavgitionState = 0; // 0 for set button and 1 for
											// navigation buttons
	private boolean mIsFindingRoute = false;
	private MenuItem mStartMenuItem = null;
	/**
	 * Static, so it applies to every instance. When true, onCreateOptionsMenu hides all three
	 * navigation items, whatever mNavgitionState holds.
	 */
	public static boolean mHideNavMenu = false;
	private Context mContext = null;
	private Button mCurrentLocationBtn = null;
	private CustomLoadingProgress mLoadingProgress = null;
	/**
	 * Last fix delivered to the location listener. clickedCurrentLocationBtn falls back to it when
	 * the best provider has no last known location.
	 */
	private Location mStoredCurrentLocation = null;

    /**
     * Set when the user is sent to the app settings screen. onResume reads it to run the
     * current-location action once permission has been granted there.
     */
    private boolean flag_current_location;

    /**
     * A single builder shared by both permission dialogs. Each dialog sets its title, message and
     * button on it again before creating.
     */
    private AlertDialog.Builder builder;
    private AppPreferences mAppPreference;
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		mContext = activity;
		mLoadingProgress = new CustomLoadingProgress(mContext);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Both search widgets reuse the same inner ids, such as tv_auto_search and
		// clear_btn_layout. That is why each inner view is looked up through its parent widget.
		mView = inflater.inflate(R.layout.map_direction, null);
		mBundle = getArguments();

		mEndPOITextView = (AutoCompleteTextView) mView
				.findViewById(R.id.bottom_search_widget).findViewById(
						R.id.tv_auto_search);
		mStartPOITextView = (AutoCompleteTextView) mView.findViewById(
				R.id.top_search_widget).findViewById(R.id.tv_auto_search);
		// With the done action on the end field, the keyboard's done key reaches the editor
		// listener further down, which starts the route.
		mEndPOITextView.setImeOptions(EditorInfo.IME_ACTION_DONE);

		mEndPOITextView
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					public void onItemClick(AdapterView<?> adapterView,
							View view, int position, long id) {
						// The suggestion row view carries its POIData as a tag. Text, point and
						// tag are set together so that swapLocations and startFindingRoute read
						// matching data. Because setText puts in non-empty text, the watcher does
						// not clear the new point.
						POIData data = (POIData) view.getTag();

						mEndPOITextView.setText(data.getName());
						mEndPoint = new Point(data.getLatitude(), data
								.getLongitude());
						mEndPOITextView.setSelection(data.getName().length());
						mEndPOITextView.setTag(data);
					}
				});

		mEndPOITextView.addTextChangedListener(new TextWatcher() {
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			public void afterTextChanged(Editable text) {
				// The clear layout and the current-location button are found further down in
				// onCreateView. Any prefilled text is set only after they are assigned, so this
				// watcher never sees them null.
				if (text.toString().trim().length() > 0) {
					mClearEndTextLayout.setVisibility(View.VISIBLE);
					mCurrentLocationBtn.setVisibility(View.GONE);
				} else if (text.toString().trim().length() == 0) {
					// A blank end field drops its point. The current-location button appears
					// unless the start field already reads "Current Location", because only one
					// side may hold the current location.
					mClearEndTextLayout.setVisibility(View.GONE);
					if(mStartPOITextView.getText().toString().trim().equalsIgnoreCase("Current Location")) {
						mCurrentLocationBtn.setVisibility(View.GONE);
					}else {
						mCurrentLocationBtn.setVisibility(View.VISIBLE);
					}	
					mEndPoint = null;
				}
			}
		});
		mStartPOITextView.addTextChangedListener(new TextWatcher() {
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			public void afterTextChanged(Editable text) {
				// Mirrors the end-field watcher. Blank start text clears mStartPoint and shows the
				// button unless the end field holds the current location.
				if (text.toString().trim().length() > 0) {
					mClearStartTextLayout.setVisibility(View.VISIBLE);
					mCurrentLocationBtn.setVisibility(View.GONE);
				} else if (text.toString().trim().length() == 0) {
					mClearStartTextLayout.setVisibility(View.GONE);
					if(mEndPOITextView.getText().toString().trim().equalsIgnoreCase("Current Location")) {
						mCurrentLocationBtn.setVisibility(View.GONE);
					}else {
						mCurrentLocationBtn.setVisibility(View.VISIBLE);
					}	
					mStartPoint = null;
				}
			}
		});
		
		mStartPOITextView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				// The button is offered only while the focused field is blank and neither field
				// reads "Current Location". For example, focusing an empty start field while the
				// end field holds a gate shows it. Losing focus always hides it.
				if (hasFocus) {
					if(mStartPOITextView.getText().toString().trim().equalsIgnoreCase("Current Location") || mEndPOITextView.getText().toString().trim().equalsIgnoreCase("Current Location")) {
						mCurrentLocationBtn.setVisibility(View.GONE);
					}else {
					if (mStartPOITextView.getText().toString().trim().length() > 0) {
						mCurrentLocationBtn.setVisibility(View.GONE);
					} else if (mStartPOITextView.getText().toString().trim().length() == 0) {
						mCurrentLocationBtn.setVisibility(View.VISIBLE);
					}
					}
				} else {
					mCurrentLocationBtn.setVisibility(View.GONE);
				}
			}
		});
		mEndPOITextView.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				// Same rule for the end field. clickedCurrentLocationBtn later fills the end field
				// exactly when it is the focused one.
				if (hasFocus) {
					if(mEndPOITextView.getText().toString().trim().equalsIgnoreCase("Current Location") || mStartPOITextView.getText().toString().trim().equalsIgnoreCase("Current Location")) {
						mCurrentLocationBtn.setVisibility(View.GONE);
					}else {
					if (mEndPOITextView.getText().toString().trim().length() > 0) {
						mCurrentLocationBtn.setVisibility(View.GONE);
					} else if (mEndPOITextView.getText().toString().trim().length() == 0) {
						mCurrentLocationBtn.setVisibility(View.VISIBLE);
					}
					}
				} else {
					mCurrentLocationBtn.setVisibility(View.GONE);
				}
			}
		});
		mStartPOITextView
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			public void onItemClick(AdapterView<?> adapterView, View view,
					int position, long id) {
				POIData data = (POIData) view.getTag();

				mStartPOITextView.setText(data.getName());
				mStartPoint = new Point(data.getLatitude(), data.getLongitude());
				mStartPOITextView.setSelection(data.getName().length());
				mStartPOITextView.setTag(data);
			}
		});

		mEndPOITextView
				.setOnEditorActionListener(new TextView.OnEditorActionListener() {
					public boolean onEditorAction(TextView v, int actionId,
							KeyEvent event) {
						if (actionId == EditorInfo.IME_ACTION_DONE) {
							startFindingRoute();
							return true;
						}
						return false;
					}
				});
		mStartPOITextView
				.setOnEditorActionListener(new TextView.OnEditorActionListener() {
					public boolean onEditorAction(TextView v, int actionId,
							KeyEvent event) {
						// The next key on the start field moves focus to the end field. The done
						// key on the end field starts the route.
						if (actionId == EditorInfo.IME_ACTION_NEXT) {
							mEndPOITextView.requestFocus();
							return true;
						}
						return false;
					}
				});
		((LinearLayout) mView.findViewById(R.id.search_widget)).bringToFront();
		mClearStartTextLayout = (LinearLayout) mView.findViewById(
				R.id.top_search_widget).findViewById(R.id.clear_btn_layout);
		mClearEndTextLayout = (LinearLayout) mView.findViewById(
				R.id.bottom_search_widget).findViewById(R.id.clear_btn_layout);
		mImgBtnClearStartText = (ImageButton) mClearStartTextLayout
				.findViewById(R.id.btn_clear);
		mImgBtnClearStartText.setOnClickListener(this);
		mImgBtnClearEndText = (ImageButton) mClearEndTextLayout
				.findViewById(R.id.btn_clear);
		mImgBtnClearEndText.setOnClickListener(this);
		mImgBtnBookmarkStartText = (ImageButton) mView.findViewById(
				R.id.top_search_widget).findViewById(R.id.btn_bookmark);
		mImgBtnBookmarkStartText.setOnClickListener(this);
		mImgBtnBookmarkEndText = (ImageButton) mView.findViewById(
				R.id.bottom_search_widget).findViewById(R.id.btn_bookmark);
		mImgBtnBookmarkEndText.setOnClickListener(this);
		mCurrentLocationBtn = (Button) mView.findViewById(R.id.blv_button_current_location);
		mCurrentLocationBtn.setOnClickListener(this);
		((HomeActivity) getActivity()).setSettingDrawerListener(this);
		fetchData();
		mIvSwapLocations = (ImageView) mView
				.findViewById(R.id.mp_imageview_swap_locations);
		mIvSwapLocations.setOnClickListener(this);

		// Without arguments, or with arguments that name no place, the current location is put
		// into the start field, if permission is already granted.
		if (mBundle != null) {
			if (mBundle.containsKey("is_finding_route")) {
				mIsFindingRoute = mBundle
						.getBoolean("is_finding_route");
			}
            mLocationManager =(LocationManager) getActivity().getSystemService(Context.LOCATION_SERVICE);
            Criteria criteria = new Criteria();
            criteria.setAccuracy(Criteria.ACCURACY_FINE);
            criteria.setAltitudeRequired(false);
            criteria.setBearingRequired(false);
            criteria.setCostAllowed(true);
            criteria.setPowerRequirement(Criteria.POWER_MEDIUM);
            // This is the best enabled provider for fine accuracy. It can be null when no provider
            // matches, and the checks below test for that before using it.
            final String provider = mLocationManager.getBestProvider(criteria, true);

			if (mBundle.containsKey("src_data")) {
				POIData src = (POIData) mBundle
						.getSerializable("src_data");
				if (src != null) {

					mStartPOITextView.setText(src.getName());
					mStartPoint = new Point(src.getLatitude(),
							src.getLongitude());
					mStartPOITextView.setSelection(src.getName().length());
					mStartPOITextView.setTag(src);
					// When only a source arrives and it is not already the current location, the
					// current location is put into the end field, if permission has already been
					// granted.
					if (!mBundle.containsKey("dest_data")
							&& src.getPOIType() != Utils.PointsCategory.TYPE_CURRENT_LOCATION.id) {
                        // A cached fix fills the end field at once. When there is none but
                        // permission is granted, setCurrentLocation waits for a fresh fix. Without
                        // permission, nothing is filled.
                        if (checkPermissions() && provider != null && mLocationManager.getLastKnownLocation(provider) != null){
                            mLoadingProgress.cancelDialog();
                            currentSet(false, mLocationManager.getLastKnownLocation(provider));
                        }
						else if (checkPermissions()) {
                            setCurrentLocation(false);
                        }
					}
				}
				// If user coming from search view and want to navigate
				if (!mBundle.containsKey("dest_data")){
					// The keyboard is raised on the empty end field after a 300 ms posted delay
					// instead of directly inside onCreateView.
					mEndPOITextView.postDelayed(new Runnable() {
						
						@Override
						public void run() {
							
								Utils.showKeyboard(mEndPOITextView, mContext);
						}
					}, 300);
					
				}
			}
			// When both src_data and dest_data are present, both fields are filled. The route is
			// drawn only if is_finding_route was set in the arguments.
			if (mBundle.containsKey("dest_data")) {
				POIData dest = (POIData) mBundle
						.getSerializable("dest_data");
				if (dest != null) {

					mEndPOITextView.setText(dest.getName());
					mEndPoint = new Point(dest.getLatitude(),
							dest.getLongitude());
					mEndPOITextView.setSelection(dest.getName().length());
					mEndPOITextView.setTag(dest);
					// When only a destination arrives and it is not the current location, the
					// current location fills the start field, if permission has already been
					// granted. When both arrive, or the destination is the current location, the
					// route is drawn at once if is_finding_route is set.
					if (!mBundle.containsKey("src_data")
							&& dest.getPOIType() != Utils.PointsCategory.TYPE_CURRENT_LOCATION.id) {

                        if (checkPermissions() && provider != null && mLocationManager.getLastKnownLocation(provider) != null) {
                            mLoadingProgress.cancelDialog();
                            currentSet(true, mLocationManager.getLastKnownLocation(provider));
                        } else if (checkPermissions()) {
                            setCurrentLocation(true);
                        }
					} else if (mIsFindingRoute) {
						startFindingRoute();
					}
				}
				// If user coming from search view and want to navigate
				if (!mBundle.containsKey("src_data")) {
					mStartPOITextView.postDelayed(new Runnable() {
						
						@Override
						public void run() {
							
								Utils.showKeyboard(mStartPOITextView, mContext);
								
						}
					}, 300);
					
				}
			}
			if(!mBundle.containsKey("src_data") && !mBundle.containsKey("dest_data")) {
				if(checkPermissions()) {
					setCurrentLocation(true);
				}
				
			}
		} else {
			if(checkPermissions()) {
				setCurrentLocation(true);
			}
			
		}

		// The dialog builder and preferences are created only here. The permission dialogs and
		// onRequestPermissionsResult therefore depend on onCreateView having run.
		builder = new AlertDialog.Builder(mContext,R.style.permissionAlert);
		mAppPreference = AppPreferences.getInstance(mContext);

		return mView;
	}

	@Override
	public void onPause() {

		super.onPause();

	}

	@Override
	public void onResume() {
		super.onResume();

		// flag_current_location is set before the app settings screen is opened. On returning, if
		// permission was granted there, the current-location action runs automatically, once: the
		// flag is reset then.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			// Runs only on Android M and later, where location permission is granted at runtime.
			if (flag_current_location) {
				if(checkPermissions()){
					flag_current_location = false;
					clickedCurrentLocationBtn();
				}
			}
		}

	}

	public void setMapUpdateListener(MapUpdateListener mapUpdateListener) {
		// Must be called before a route can be drawn. startFindingRoute silently skips drawing
		// while the listener is null.
		mMapUpdateListener = mapUpdateListener;
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		inflater.inflate(R.menu.start_navigation, menu);
		super.onCreateOptionsMenu(menu, inflater);

		mStartMenuItem = menu.findItem(R.id.startNavigationMenuItem);
		// A menu item with a custom action view does not deliver clicks to onOptionsItemSelected
		// by itself. The click is forwarded to the activity with the item.
		mStartMenuItem.getActionView().setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						((Activity) mContext)
								.onOptionsItemSelected(mStartMenuItem);

					}
				});

		// Visibility follows two static flags. With mHideNavMenu false and state 0, only the start
		// item shows. Any other state shows only the left and right items.
		if (mHideNavMenu) {
			menu.findItem(R.id.startNavigationMenuItem).setVisible(false);
			menu.findItem(R.id.navigationLeftMenuItem).setVisible(false);
			menu.findItem(R.id.navigationRightMenuItem).setVisible(false);
		} else {
			if (mNavgitionState == 0) {
				menu.findItem(R.id.startNavigationMenuItem).setVisible(true);
				menu.findItem(R.id.navigationLeftMenuItem).setVisible(false);
				menu.findItem(R.id.navigationRightMenuItem).setVisible(false);
			} else {
				menu.findItem(R.id.startNavigationMenuItem).setVisible(false);
				menu.findItem(R.id.navigationLeftMenuItem).setVisible(true);
				menu.findItem(R.id.navigationRightMenuItem).setVisible(true);
			}
		}
		// Kept so the hosting code can reach the inflated menu through getInflatedMenu.
		mMenu = menu;
	}

	@Override
	public void onClick(View v) {
		if (v == mImgBtnClearStartText) {
			// Clearing only non-blank text lets the field's text watcher null the matching point
			// and update the current-location button.
			if (mStartPOITextView.getText().toString().trim().length() > 0) {
				mStartPOITextView.setText("");
			}
		} else if (v == mImgBtnClearEndText) {
			if (mEndPOITextView.getText().toString().trim().length() > 0) {
				mEndPOITextView.setText("");
			}
		} else if (v == mImgBtnBookmarkStartText) {
			// The picker is started through the activity with request code 1003 for the start
			// field and 1004 for the end field. Its result is delivered to the activity's
			// onActivityResult, not to this fragment.
			Intent intent = new Intent(getActivity(), PickListActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
			getActivity().startActivityForResult(intent, 1003);
		} else if (v == mImgBtnBookmarkEndText) {
			Intent intent = new Intent(getActivity(), PickListActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
			getActivity().startActivityForResult(intent, 1004);
		} else if (v == mIvSwapLocations) {
			swapLocations();
		} else if(v == mCurrentLocationBtn) {


			// Below M, location permission is granted at install time, so the lookup runs
			// directly.
			if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
				if(checkPermissions()){
					clickedCurrentLocationBtn();
				}else{
					// This preference is set in onRequestPermissionsResult after a denial that
					// should show no rationale. The settings route is then the only way to grant
					// the permission, so the flag is set for onResume to pick up.
					if(mAppPreference.show_settings_location()){
						flag_current_location = true;
						showOpenSettingDialog();
					}else{
						showPermissionDialog();
					}
				}
			}else
			{
				clickedCurrentLocationBtn();
			}
		}
	}

	/**
	 * Loads suggestions on THREAD_POOL_EXECUTOR, so it does not wait behind other AsyncTasks. It
	 * runs once from onCreateView and again each time showSearchSuggested is called.
	 */
	private void fetchData() {
		new AsyncTask<Void, Void, List<SuggestionItem>>() {

			// This runs after the task finishes, which may be after onDestroyView has set
			// mSuggestionItems to null. In that case a new list is built for the views that are
			// still referenced. A null result (activity finishing) changes nothing.
			protected void onPostExecute(List<SuggestionItem> result) {
				if (result == null) {
					return;
				}

				if (mSuggestionItems == null) {
					mSuggestionItems = new ArrayList<SuggestionItem>(result);
				} else {
					mSuggestionItems.clear();
					mSuggestionItems.addAll(result);
				}
				if (mAdapter == null) {
					mAdapter = new AutosuggestionAdapter(getActivity(),
							R.layout.autosuggestion_item_list,
							R.id.autoSuggestionText, mSuggestionItems);
					mEndPOITextView.setAdapter(mAdapter);
					mStartPOITextView.setAdapter(mAdapter);
				} else {
					// The adapter is given the same list object it already holds, so
					// notifyDataSetChanged is what makes the refreshed contents appear. Fields of a
					// view made again for this fragment get the adapter here.
					mAdapter.setAutosuggestionData(mSuggestionItems);
					mAdapter.notifyDataSetChanged();
					mEndPOITextView.setAdapter(mAdapter);
					mStartPOITextView.setAdapter(mAdapter);
				}
			}

			protected List<SuggestionItem> doInBackground(Void... voids) {

				List<SuggestionItem> suggestionItems = new ArrayList<SuggestionItem>();
				// If the activity is finishing, null is returned, and onPostExecute then leaves the
				// suggestions as they are.
				if (getActivity().isFinishing()) {
					suggestionItems = null;
				} else {
					DatabaseManager databaseManger = new DatabaseManager(
							getActivity());
					List<Gate> gates = databaseManger.getGates();
					if (gates != null) {
						for (int index = 0; index < gates.size(); index++) {
							// Gate names combine facility and gate with a comma. A facility "North
							// Yard" with gate "Gate 3" becomes "North Yard, Gate 3".
							SuggestionItem suggestionItem = new SuggestionItem();
							suggestionItem.setId(gates.get(index).getId());
							suggestionItem
									.setName(gates
											.get(index)
											.getFacilityName()
											.concat(", ")
											.concat(gates.get(index)
													.getGateName()));

							suggestionItem.setPolygonOuterCoord(null);

							suggestionItem.setXcoord(gates.get(index)
									.getXcoord());

							suggestionItem.setYcoord(gates.get(index)
									.getYcoord());
							suggestionItem
									.setFeatureType(Utils.PointsCategory.TYPE_GATE.id);
							suggestionItems.add(suggestionItem);
						}
						// The items have already been copied into suggestion objects, so the gate
						// list is not used after this point.
						gates.clear();

					}
					AppPreferences appPreferences = AppPreferences
							.getInstance(getActivity());

					// Refuel points appear only while the preference allows them. That preference
					// is why showSearchSuggested reloads the list after a drawer setting changes.
					if (appPreferences.isRefuelPointsSuggested()
					) {
						List<RefuelPoint> refuelPoints = databaseManger
								.getRefuelPoints();

						if (refuelPoints != null) {
							for (int index = 0; index < refuelPoints.size(); index++) {
								SuggestionItem suggestionItem = new SuggestionItem();
								suggestionItem.setId(refuelPoints.get(index)
										.getId());
								// Refuel points are listed under their street name.
								suggestionItem.setName(refuelPoints.get(index)
										.getStreet());
								suggestionItem.setPolygonOuterCoord(null);
								suggestionItem.setXcoord(refuelPoints
										.get(index).getXCoord());
								suggestionItem.setYcoord(refuelPoints
										.get(index).getYCoord());
								suggestionItem
										.setFeatureType(Utils.PointsCategory.TYPE_ESSO.id);
								suggestionItems.add(suggestionItem);
							}
							refuelPoints.clear();

						}
					}
				}
				return suggestionItems;
			}
		}.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	@Override
	public void showSearchSuggested() {
		// Rebuilds the shared suggestion list, so a changed refuel-point preference is applied to
		// both fields.
		fetchData();
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// An AsyncTask from fetchData still running after this is handled in onPostExecute, which
		// builds a new list when this one is null.
		if (mSuggestionItems != null) {
			mSuggestionItems.clear();
			mSuggestionItems = null;
		}

	}

	/**
	 * isStart chooses the field to fill: true for start, false for end. The listener is one-shot.
	 * The first non-null fix is stored, passed to currentSet, the loading dialog is closed, and
	 * the listener is unregistered. The manager and listener fields are then reset to null.
	 */
	private void setCurrentLocation(final boolean isStart) {
		// A listener still waiting from an earlier call is removed before it is replaced.
		if (mLocationManager != null && mLocationListener != null) {
			mLocationManager.removeUpdates(mLocationListener);
		}
		mLocationListener = new LocationListener() {

			@Override
			public void onStatusChanged(String provider, int status,
					Bundle extras) {

			}

			@Override
			public void onProviderEnabled(String provider) {

			}

			@Override
			public void onProviderDisabled(String provider) {

			}

			@Override
			public void onLocationChanged(Location location) {
				if (location != null) {
					if (mStoredCurrentLocation != null) {
						mStoredCurrentLocation = null;
					}
					mStoredCurrentLocation = location;
					currentSet(isStart, location);
					if (mLoadingProgress != null) {
						mLoadingProgress.cancelDialog();
					}
					if (mLocationManager != null && mLocationListener != null) {
						mLocationManager.removeUpdates(mLocationListener);
						mLocationListener = null;
						mLocationManager = null;
					}
				}
				// A null location still closes the loading dialog but keeps the listener
				// registered for a later fix.
				if (mLoadingProgress != null) {
					mLoadingProgress.cancelDialog();
				}
			}
		};
        mLocationManager = (LocationManager) getActivity().getSystemService(Context.LOCATION_SERVICE);
        // The network provider is used whenever it has a last known fix. Otherwise GPS is used,
        // but only if the device has GPS hardware and GPS is on, else the network provider if it
        // is on. Without either, no updates are requested and the loading dialog is closed.
        if(mLocationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER) == null){
            if(getActivity().getPackageManager().hasSystemFeature(PackageManager.FEATURE_LOCATION_GPS)
                    && mLocationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)){
                // Zero minimum time and distance ask the provider for updates as soon as it has
                // them. The one-shot listener stops them after the first fix.
                mLocationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, mLocationListener);
            }else if(mLocationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)){
                mLocationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0, 0, mLocationListener);
            }else{
                mLoadingProgress.cancelDialog();
            }
        }else{
            mLocationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0, 0, mLocationListener);
        }

	}

	/*******************
	 * Swap text and text listener view for Start and End point.
	 *******************************/
	private void swapLocations() {
		// There are four cases, based on which points are set. With only the start set, for
		// example "Gate A" and an empty end, the end becomes "Gate A" and the start is emptied.
		// The adapters are removed while the text is set in code, so the autocomplete does not
		// filter or open its list for that text. They are put back afterwards.
		if (mStartPoint != null && mEndPoint != null) {
			mStartPOITextView.setAdapter(null);
			mEndPOITextView.setAdapter(null);
			// Both tags are read before either field is changed, because the first setTag would
			// otherwise overwrite the data needed for the other side.
			POIData endData = (POIData) mEndPOITextView.getTag();
			POIData startData = (POIData) mStartPOITextView.getTag();

			mEndPOITextView.setText(startData.getName());
			mEndPoint = new Point(startData.getLatitude(),
					startData.getLongitude());
			mEndPOITextView.setSelection(startData.getName().length());
			mEndPOITextView.setTag(startData);

			mStartPOITextView.setText(endData.getName());
			mStartPoint = new Point(endData.getLatitude(),
					endData.getLongitude());
			mStartPOITextView.setSelection(endData.getName().length());
			mStartPOITextView.setTag(endData);

			mStartPOITextView.setAdapter(mAdapter);
			mEndPOITextView.setAdapter(mAdapter);

		} else if (mStartPoint != null && mEndPoint == null) {
			mStartPOITextView.setAdapter(null);
			mEndPOITextView.setAdapter(null);
			POIData startData = (POIData) mStartPOITextView.getTag();

			mEndPOITextView.setText(startData.getName());
			mEndPoint = new Point(startData.getLatitude(),
					startData.getLongitude());
			mEndPOITextView.setSelection(startData.getName().length());
			mEndPOITextView.setTag(startData);

			// Setting empty text also triggers the start watcher, which nulls the point and shows
			// or hides the current-location button.
			mStartPOITextView.setText("");
			mStartPoint = null;

			mStartPOITextView.setAdapter(mAdapter);
			mEndPOITextView.setAdapter(mAdapter);

		} else if (mStartPoint == null && mEndPoint != null) {
			mStartPOITextView.setAdapter(null);
			mEndPOITextView.setAdapter(null);
			POIData endData = (POIData) mEndPOITextView.getTag();
			mStartPOITextView.setText(endData.getName());
			mStartPoint = new Point(endData.getLatitude(),
					endData.getLongitude());
			mStartPOITextView.setSelection(endData.getName().length());
			mStartPOITextView.setTag(endData);

			mEndPOITextView.setText("");
			mEndPoint = null;
			mStartPOITextView.setAdapter(mAdapter);
			mEndPOITextView.setAdapter(mAdapter);
		} else if (mStartPoint == null && mEndPoint == null) {
			// With neither point set there is nothing to move, so the user is asked to choose
			// locations.
			Toast.makeText(
					getActivity(),
					getResources().getString(R.string.select_both_loc_swap),
					Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public void onDetach() {
		// Stops a pending one-shot request so its listener cannot call currentSet on a fragment
		// that is no longer attached. The stored fix is dropped with it.
		if (mLocationManager != null && mLocationListener != null) {
			mLocationManager.removeUpdates(mLocationListener);
			mLocationListener = null;
			mLocationManager = null;
			mStoredCurrentLocation = null;
		}

		super.onDetach();
	}

	/**************************
	 * Fills the start and destination text boxes with the given points.
	 ******************************************/
	
	public void updateEditText(final POIData startData, final POIData destData) {
			
		// Public entry for filling the fields from outside. Either argument may be null, and that
		// side is left unchanged.
		if (startData != null) {

			mStartPOITextView.setText(startData.getName());
			mStartPoint = new Point(startData.getLatitude(),
					startData.getLongitude());
			mStartPOITextView.setSelection(startData.getName().length());
			mStartPOITextView.setTag(startData);
			if (destData == null) {
				
				// When only a start is given, after 300 ms the start field gets focus and a
				// synthetic tap at (0,0), so the cursor can be placed at the end of the text. Its
				// suggestion list is then opened. Each MotionEvent is recycled after dispatch
				// because obtain takes it from a shared pool.
				mStartPOITextView.postDelayed(new Runnable() {
					
					@Override
					public void run() {
						
						mStartPOITextView.requestFocus();
						MotionEvent mev = MotionEvent.obtain(SystemClock
								.uptimeMillis(), SystemClock.uptimeMillis(),
								MotionEvent.ACTION_DOWN, 0, 0, 0);
						mStartPOITextView.dispatchTouchEvent(mev);
						mev.recycle();
						mev = MotionEvent.obtain(SystemClock.uptimeMillis(),
								SystemClock.uptimeMillis(), MotionEvent.ACTION_UP,
								0, 0, 0);
						mStartPOITextView.dispatchTouchEvent(mev);
						mev.recycle();
						mStartPOITextView.setSelection(startData.getName().length());
					
						mStartPOITextView.showDropDown();
					}
				}, 300);
				
			}
		}
		if (destData != null) {

			mEndPOITextView.setText(destData.getName());
			mEndPoint = new Point(destData.getLatitude(),
					destData.getLongitude());
			mEndPOITextView.setSelection(destData.getName().length());
			mEndPOITextView.setTag(destData);
			// The end field always gets focus and the synthetic tap. Its suggestion list opens
			// only when no start was given. When both are given, the start runnable is not posted,
			// so the end field ends up focused.
			mEndPOITextView.postDelayed(new Runnable() {
				
				@Override
				public void run() {
					
					mEndPOITextView.requestFocus();
					MotionEvent mev = MotionEvent.obtain(SystemClock
							.uptimeMillis(), SystemClock.uptimeMillis(),
							MotionEvent.ACTION_DOWN, 0, 0, 0);
					mEndPOITextView.dispatchTouchEvent(mev);
					mev.recycle();
					mev = MotionEvent.obtain(SystemClock.uptimeMillis(),
							SystemClock.uptimeMillis(), MotionEvent.ACTION_UP,
							0, 0, 0);
					mEndPOITextView.dispatchTouchEvent(mev);
					mev.recycle();
					mEndPOITextView.setSelection(destData.getName().length());
					if (startData == null) {
						mEndPOITextView.showDropDown();
					}	
				}
			}, 300);
		
		}
	}

	public Menu getInflatedMenu() {
		return mMenu;
	}

	/**********************
	 * Checks both points and draws the route between them.
	 * 
	 ********************************/
	private void startFindingRoute() {
		// Hiding key board.
		InputMethodManager inputManager = (InputMethodManager) getActivity()
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		// The keyboard is hidden even when a check below stops the request.
		inputManager.hideSoftInputFromWindow(mEndPOITextView.getWindowToken(),
				InputMethodManager.HIDE_NOT_ALWAYS);
		// Checks run in order: a map listener must exist (otherwise nothing happens), the map must
		// be initialised, and both points must be set. Each failure after the first shows its own
		// toast.
		if (mMapUpdateListener != null) {
			if (((HomeActivity)mContext).isMapInitialised()) {
				if (mStartPoint != null && mEndPoint != null) {
					// Both fields tagged as the current location count as the same place.
					// Otherwise the coordinates must differ: a start of (1.5, 2.0) and an end of
					// (1.5, 2.0) are rejected.
					if (((POIData) mStartPOITextView.getTag()).getPOIType() == Utils.PointsCategory.TYPE_CURRENT_LOCATION.id
							&& ((POIData) mEndPOITextView.getTag()).getPOIType() == Utils.PointsCategory.TYPE_CURRENT_LOCATION.id) {
						Toast.makeText(
								getActivity(),
								getResources().getString(
										R.string.source_dest_same),
								Toast.LENGTH_SHORT).show();
					}
					else if(mStartPoint.getX() == mEndPoint.getX() && mStartPoint.getY() == mEndPoint.getY()){
						Toast.makeText(getActivity(), getResources().getString(R.string.source_dest_same), Toast.LENGTH_SHORT).show();
					} else {
						// The pair is saved as a recent route on a separate thread. The path is
						// drawn at once on the calling thread, without waiting for the save.
						new Thread(new Runnable() {
							@Override
							public void run() {
								DatabaseManager databaseManager = new DatabaseManager(
										getActivity());
								databaseManager
										.addRecent(
												(POIData) mStartPOITextView.getTag(),
												(POIData) mEndPOITextView
														.getTag());
							}
						}).start();
						mMapUpdateListener
								.drawPath(
										(POIData) mStartPOITextView.getTag(),
										(POIData) mEndPOITextView.getTag());
					}
					Utils.hideKeyboard(mEndPOITextView, getActivity());
				} else {
					Toast.makeText(getActivity(), getResources()
							.getString(R.string.select_both_loc),Toast.LENGTH_SHORT).show();
					}		
			}  else {
				Toast.makeText(mContext,
						mContext.getResources().getString(R.string.map_init_msg),
						Toast.LENGTH_SHORT).show();
			}
		}
	}

	@SuppressWarnings("deprecation")
	public static boolean isLocationEnabled(Context context) {
		// From KitKat on, the location mode setting decides. A missing setting keeps the default
		// LOCATION_MODE_OFF and gives false. Older versions return true only when the
		// allowed-providers string is non-empty.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			int locationMode = Settings.Secure.LOCATION_MODE_OFF;
			try {
				locationMode = Settings.Secure.getInt(
						context.getContentResolver(),
						Settings.Secure.LOCATION_MODE);
			} catch (Settings.SettingNotFoundException e) {
				e.printStackTrace();
			}
			return locationMode != Settings.Secure.LOCATION_MODE_OFF;
		} else {
			String locationProviders = Settings.Secure.getString(
					context.getContentResolver(),
					Settings.Secure.LOCATION_PROVIDERS_ALLOWED);
			return !TextUtils.isEmpty(locationProviders);
		}
	}


	/**
	 * isStart picks the field. A field is filled only when it is blank, has no point, does not
	 * already read "Current Location", and the other field does not read "Current Location". The
	 * tag gets a POIData typed as the current location, which startFindingRoute uses to detect
	 * identical ends.
	 */
	private void currentSet(boolean isStart, Location location) {
		if (isStart) {

			//Check if already has current location

			if ( !mStartPOITextView.getText().toString().trim().equalsIgnoreCase("Current Location")) {

				if (mStartPoint == null
						&& mStartPOITextView.getText().toString().trim().length() == 0
						&& !mEndPOITextView.getText().toString().trim().equalsIgnoreCase("Current Location")) {

					// The point is assigned before the attachment check, so it becomes non-null
					// even when the fragment is not added and the text is left unchanged.
					mStartPoint = new Point();
					//If fragment not detached and added then update
					if (!isDetached() && isAdded()) {

						mStartPOITextView.setText(getResources().getString(R.string.current_location));
						mStartPoint.setXY(location.getLatitude(), location.getLongitude());
						mStartPOITextView.setSelection(mStartPOITextView.getText().toString().length());
						POIData currentLocationData = new POIData();
						currentLocationData.setLatitude(location.getLongitude());
						currentLocationData.setLongitude(location.getLatitude());
						currentLocationData.setName(getResources()
								.getString(R.string.current_location));
						currentLocationData
								.setPOIType(Utils.PointsCategory.TYPE_CURRENT_LOCATION.id);
						mStartPOITextView.setTag(currentLocationData);

					}

				}
			}

		} else {

			if ( !mEndPOITextView.getText().toString().trim().equalsIgnoreCase("Current Location")) {
				if (mEndPoint == null
						&& mEndPOITextView.getText().toString().trim().length() == 0
						&& !mStartPOITextView.getText().toString().trim().equalsIgnoreCase("Current Location")) {

					// Same sequence for the end field. The point object exists before the isAdded
					// check, and its coordinates are set only inside it.
					mEndPoint = new Point();
					//If fragment not detached and added then update
					if (!isDetached() && isAdded()) {
						mEndPOITextView.setText(getResources().getString(R.string.current_location));
						mEndPoint.setXY(location.getLatitude(), location.getLongitude());
						mEndPOITextView.setSelection(mEndPOITextView.getText().toString().length());
						POIData currentLocationData = new POIData();
						currentLocationData.setLatitude(location.getLongitude());
						currentLocationData.setLongitude(location.getLatitude());
						currentLocationData.setName(getResources()
								.getString(R.string.current_location));
						currentLocationData
								.setPOIType(Utils.PointsCategory.TYPE_CURRENT_LOCATION.id);
						mEndPOITextView.setTag(currentLocationData);
					}


				}
			}
		}
	}
	private boolean checkPermissions() {

		// Only fine location is checked. Every location path in this class goes through this check
		// on Android M and later.
		int result = ContextCompat.checkSelfPermission(mContext, Manifest.permission.ACCESS_FINE_LOCATION);
		if (result == PackageManager.PERMISSION_GRANTED) {
			return true;
		} else {
			return false;
		}
	}

	private void requestPermission() {

		if (ContextCompat.checkSelfPermission(mContext,
				Manifest.permission.ACCESS_FINE_LOCATION)
				!= PackageManager.PERMISSION_GRANTED) {

			// The fragment's own requestPermissions is used so the result comes back to
			// onRequestPermissionsResult here, under PERMISSION_CODE.
			requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, PERMISSION_CODE);

		}
	}

	@TargetApi(Build.VERSION_CODES.M)
	@Override
	public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		if(requestCode == PERMISSION_CODE) {
			// Each result is handled on its own. A grant runs the current-location action. A
			// denial shows a toast explaining why the permission is needed.
			for(int i=0;i<permissions.length;i++){
				String permission = permissions[i];
				// If no rationale should be shown after a denial, the user chose "don't ask again",
				// so later clicks go to the settings screen instead.
				if(grantResults[i] == PackageManager.PERMISSION_DENIED){
					boolean showRationale = shouldShowRequestPermissionRationale(permission);
					if(!showRationale){
						mAppPreference.setShow_settings_location(true);
					}
					Toast.makeText(mContext,R.string.permission_current_location, Toast.LENGTH_LONG).show();
				}else {
					clickedCurrentLocationBtn();
				}
			}
		}
	}

	/**
	 * The dialog cannot be cancelled and has only one button, so the user leaves it only by going
	 * on to the system permission prompt.
	 */
	private void showPermissionDialog() {
		builder.setTitle(getString(R.string.app_name));
		builder.setIcon(R.drawable.ic_launcher);
		builder.setMessage(getString(R.string.permission_current_location));
		String positiveText = getString(R.string.permission_show);
		builder.setPositiveButton(positiveText,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						requestPermission();
					}
				});

		AlertDialog dialog = builder.create();
		dialog.setCancelable(false);
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();
	}

	public void openSetting(){
		// Opens this app's details page in system settings. onResume then checks
		// flag_current_location when the user comes back.
		Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
		Uri uri = Uri.fromParts("package",mContext.getPackageName(),null);
		intent.setData(uri);
		startActivityForResult(intent, PERMISSION_CODE);
	}
	private void showOpenSettingDialog() {
		builder.setTitle(getString(R.string.app_name));
		builder.setIcon(R.drawable.ic_launcher);
		builder.setMessage(getString(R.string.permission_current_location));
		String positiveText = getString(R.string.permission_open_settings);
		builder.setPositiveButton(positiveText,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						openSetting();
					}
				});
		// Back dismisses the dialog with an explanatory toast. Returning true consumes every key
		// while the dialog is shown.
		builder.setOnKeyListener(new DialogInterface.OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
				if(keyCode == KeyEvent.KEYCODE_BACK) {
					dialog.dismiss();
					Toast.makeText(mContext,R.string.permission_current_location, Toast.LENGTH_LONG).show();
				}
				return true;
			}
		});
		AlertDialog dialog = builder.create();
		dialog.setCancelable(false);
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();
	}
	/**
	 * If location services are off, a toast is shown and the activity's activateGps is called.
	 * Otherwise the target field follows focus: end if the end field is focused, else start.
	 */
	private void clickedCurrentLocationBtn() {
		Boolean isLocationOn;
		isLocationOn = isLocationEnabled(mContext);
		if (isLocationOn == true) {
			// The loading dialog is shown before the lookup, and every branch that completes at
			// once cancels it. When setCurrentLocation is used instead, the dialog stays up until
			// its listener receives a fix, or closes at once when no provider can give one.
			mLoadingProgress.showLoadingProgress();
			mLocationManager = (LocationManager) getActivity()
					.getSystemService(Context.LOCATION_SERVICE);
			Criteria criteria = new Criteria();
			criteria.setAccuracy(Criteria.ACCURACY_FINE);
			criteria.setAltitudeRequired(false);
			criteria.setBearingRequired(false);
			criteria.setCostAllowed(true);
			criteria.setPowerRequirement(Criteria.POWER_MEDIUM);
			final String provider = mLocationManager.getBestProvider(
					criteria, true);

			// The sources are tried in order: the best provider's last known fix, then the fix
			// stored by an earlier listener, then a fresh request through setCurrentLocation.
			if (mEndPOITextView.isFocused()) {
				if (provider != null
						&& mLocationManager.getLastKnownLocation(provider) != null) {
					mLoadingProgress.cancelDialog();
					currentSet(false,
							mLocationManager.getLastKnownLocation(provider));

				} else if (mStoredCurrentLocation != null) {
					mLoadingProgress.cancelDialog();
					currentSet(false, mStoredCurrentLocation);
				} else {
					setCurrentLocation(false);
				}

			} else {
				if (provider != null
						&& mLocationManager.getLastKnownLocation(provider) != null) {
					mLoadingProgress.cancelDialog();
					currentSet(true,
							mLocationManager.getLastKnownLocation(provider));
				} else if (mStoredCurrentLocation != null) {
					mLoadingProgress.cancelDialog();
					currentSet(true, mStoredCurrentLocation);
				} else {
					setCurrentLocation(true);
				}

			}
		} else {
			Toast.makeText(mContext,
					getResources().getString(R.string.gps_not_available),
					Toast.LENGTH_SHORT).show();
			((HomeActivity) getActivity()).activateGps();
		}
	}


}
