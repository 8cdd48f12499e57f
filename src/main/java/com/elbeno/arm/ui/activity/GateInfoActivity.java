/*
 * Shows the details of one map point passed in as the "data" extra and sends the user's choice
 * back to the screen that opened it. init splits the point's name into a name and an address,
 * shows the coordinates, and builds the share text. For a gate with no coordinates yet, it first
 * reads them from the database on a background task and keeps the buttons disabled until they
 * arrive. The click handlers either act here (share, bookmark, open a map app) or alter mPOIData
 * and return it with result code 1003, 1004 or RESULT_OK. mPOIData is shared by the background
 * task and the click handlers.
 */
package com.elbeno.arm.ui.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.elbeno.arm.R;
import com.elbeno.arm.datahandler.DatabaseManager;
import com.elbeno.arm.model.Gate;
import com.elbeno.arm.model.POIData;
import com.elbeno.arm.utils.Utils;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * This class displays gate details for a particular POI. When user clicks on a
 * marker, this class is invoked and then it further fetches gate information 
 * from a sqlite database and displays the same to the user.
 * User can also share the gates location which he drops on the map through a 
 * sms or through any email client in the device.
 * 
 */

@SuppressLint("DefaultLocale")
public class GateInfoActivity extends Activity {

	private TextView mGatenametv, mGateAddresstv;

	private Button mDisplayGate, mDirectionFrom, mDirectionTo;
	
	private POIData mPOIData = null;
	
	/**
	 * Set by init from the point's name and read later by shareLocation and by the facility lookup
	 * in getFacilityId.
	 */
	private String mAddress = null;
	
	private String mName = null;
	
	/**
	 * Stays null until shareLocation has run; onClick ignores the share button until then.
	 */
	private String mShareLocationEmailText = null;
	
	/**
	 * Taken from the "facID" extra or looked up by address, then returned as a string with the
	 * display-gate result.
	 */
	private volatile long mFacId;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.gate_info_screen);
		// Without a point there is nothing to show, so the screen closes; the else branch keeps
		// the rest of the setup from running on a null mPOIData.
		mPOIData = (POIData)getIntent().getSerializableExtra("data");
		if (mPOIData == null){
			Toast.makeText(this, getResources().getString(R.string.no_data_found), Toast.LENGTH_SHORT).show();
			finish();
		}
		else{
			init();
			setActionBarTitle();
			getActionBar().setDisplayHomeAsUpEnabled(true);
			getActionBar().setHomeButtonEnabled(true);
			getActionBar().setDisplayShowHomeEnabled(true);
			// Must follow init, because the database lookup reads mAddress, which init sets.
			getFacilityId();
		}
	}


	/**
	 * initialize button and text-view
	 */
	private void init() {
		mGatenametv = (TextView) findViewById(R.id.tv_gate_name);
		mGateAddresstv = (TextView) findViewById(R.id.tv_gate_address);
		mDisplayGate = (Button) findViewById(R.id.btn_display_gate);
		mDirectionFrom = (Button) findViewById(R.id.btn_direction_from_here);
		mDirectionTo = (Button) findViewById(R.id.btn_direction_to_here);

		Utils.hideKeyboard(mDirectionFrom, this);
		
		String[] gateInfo = null;
		DecimalFormat df = new DecimalFormat("0.0000");
		// A dropped pin always has the fixed "dropped pin" title; its address is the point's name,
		// or a literal fallback when the name is null or empty.
		if(mPOIData.getPOIType() == Utils.PointsCategory.TYPE_DROP_PIN.id){
			mName = getResources().getString(R.string.dropped_pin);
			mGatenametv.setText(mName);
			if(mPOIData.getName() != null && mPOIData.getName().toString().length() > 0){
				mAddress = mPOIData.getName();
			}else{
				mAddress = "Dropped pin";
			}
			mGateAddresstv.setText(mAddress);
		}else{
			// A newline takes precedence over a comma as separator. For example, "12 Main
			// St\nNorth Gate" gives address "12 Main St" and name "North Gate". With no separator,
			// or only one part, mName and mAddress stay null and the text views keep their layout
			// text.
			if(mPOIData.getName().contains("\n"))
			{
				gateInfo = mPOIData.getName().split("\n");
			}
			else if(mPOIData.getName().contains(","))
			{
				gateInfo = mPOIData.getName().split(",");
			}
	
			if(gateInfo !=null && gateInfo.length>=2)
			{
				if(gateInfo[0]!=null)
					mAddress = gateInfo[0];
				else
					mAddress = "";
	
				if(gateInfo[1]!=null)
					mName = gateInfo[1];
				else
					mName = "";
	
				mGatenametv.setText(mName);
				mGateAddresstv.setText(mAddress);
			}
		}
		
		
		String coord = "";
		// Non-gate points show their coordinates even when these are zero. A gate counts as
		// located only when both its latitude and longitude are non-zero; otherwise its
		// coordinates come from the database.
		if (((mPOIData.getLatitude() != 0.0) && (mPOIData.getLongitude() != 0.0)) || mPOIData.getPOIType() != Utils.PointsCategory.TYPE_GATE.id){
			findViewById(R.id.gis_tv_gate_coordinate_text).setVisibility(View.VISIBLE);
			// The N and E labels are fixed whatever the sign. For example, 51.5 and -0.12 become
			// "N 51.5000, E -0.1200".
			coord = String.format("%1$s %2$s, %3$s %4$s", "N",df.format(mPOIData.getLatitude()), "E",df.format(mPOIData.getLongitude()));
			// Runs after mName and mAddress are set, because the share text is built from them.
			shareLocation();
			mDirectionFrom.setEnabled(true);
			mDirectionTo.setEnabled(true);
			mDisplayGate.setEnabled(true);
		}else{
			// The buttons stay disabled until fetchCoord's onPostExecute fills in the coordinates
			// and enables them.
			fetchCoord();
			findViewById(R.id.gis_tv_gate_coordinate_text).setVisibility(View.INVISIBLE);
			mDirectionFrom.setEnabled(false);
			mDirectionTo.setEnabled(false);
			mDisplayGate.setEnabled(false);
		}
		((TextView)findViewById(R.id.tv_gate_coordinate)).setText(coord);
		((TextView)findViewById(R.id.tv_gate_coordinate)).setOnLongClickListener(new View.OnLongClickListener() {
			
			@SuppressWarnings("deprecation")
			@Override
			public boolean onLongClick(View view) {
				ClipboardManager clipboard = (ClipboardManager)getSystemService(Activity.CLIPBOARD_SERVICE);
				ClipData clip = ClipData.newPlainText(getString(R.string.coordinates_), ((TextView)view).getText().toString());
				clipboard.setPrimaryClip(clip);
				Toast.makeText(GateInfoActivity.this,getResources().getString(R.string.coordinate_copied_to_clipboard),Toast.LENGTH_SHORT).show();
				return true;
			}
		});
		
		zeroCoordinates();
	}
	
	private void setActionBarTitle(){
		// Only the gate type keeps the display-gate button. The other known types hide it and swap
		// the title and, for a location or a pin, the icon.
		if(mPOIData.getPOIType() == Utils.PointsCategory.TYPE_GATE.id){
			getActionBar().setTitle(R.string.gate_info);
		}
		else if(mPOIData.getPOIType() == Utils.PointsCategory.TYPE_ESSO.id){
			mDisplayGate.setVisibility(View.GONE);
			getActionBar().setTitle(R.string.esso_info);
		}
		else if(mPOIData.getPOIType() == Utils.PointsCategory.TYPE_CURRENT_LOCATION.id){
			((ImageView)findViewById(R.id.iv_gate)).setImageResource(R.drawable.emblem_navigation);
			mDisplayGate.setVisibility(View.GONE);
			getActionBar().setTitle(R.string.current_loc_info);
		}
		else if(mPOIData.getPOIType() == Utils.PointsCategory.TYPE_DROP_PIN.id){
			((ImageView)findViewById(R.id.iv_gate)).setImageResource(R.drawable.emblem_pin);
			mDisplayGate.setVisibility(View.GONE);
			getActionBar().setTitle(R.string.dropped_pin_info);
		}
	}
	
	/**
	 * fetch gate coordinates from data base
	 */
	private void fetchCoord(){
		AsyncTask<Void, Void, Void> mFatchCoordFromDBAsyncTask = new AsyncTask<Void, Void, Void>() {
			
			@Override
			protected Void doInBackground(Void... params) {
				DatabaseManager mDatabaseManager = new DatabaseManager(GateInfoActivity.this);
				// The gate's Y coordinate becomes the latitude and its X coordinate the longitude.
				// If no gate is found, both stay 0 and the screen then shows "N 0.0000, E 0.0000".
				Gate gate = mDatabaseManager.getGate(mPOIData.getPOIId());
				if(gate != null){
					mPOIData.setLatitude(gate.getYcoord());
					mPOIData.setLongitude(gate.getXcoord());
				}
				return null;
			}
			
			@Override
			protected void onPostExecute(Void result) {
				super.onPostExecute(result);
				// The task can finish after the user has left, so the UI is left alone once the
				// activity is closing.
				if(GateInfoActivity.this.isFinishing()){
					return ;
				}
				DecimalFormat df = new DecimalFormat("0.0000");
				String coord = String.format("%1$s %2$s, %3$s %4$s", "N",df.format(mPOIData.getLatitude()), "E",df.format(mPOIData.getLongitude()));
				((TextView)findViewById(R.id.tv_gate_coordinate)).setText(coord);
				findViewById(R.id.gis_tv_gate_coordinate_text).setVisibility(View.VISIBLE);
				mDirectionFrom.setEnabled(true);
				mDirectionTo.setEnabled(true);
				mDisplayGate.setEnabled(true);
				// Runs again here because the coordinates have just changed from zero.
				// shareLocation is also rerun so the share text holds the fetched values.
				zeroCoordinates();
				shareLocation();
			}
		};
		mFatchCoordFromDBAsyncTask.execute();
	}
	
	/**
	 * Makes the coordinate row tappable and long-clickable only when both values are non-zero,
	 * which guards the map intent and the clipboard copy.
	 */
	private void zeroCoordinates()
	{
		LinearLayout coordLl = (LinearLayout) findViewById(R.id.btn_gate_coordinate);
		TextView coordinatesText = (TextView) findViewById(R.id.tv_gate_coordinate);

		if((mPOIData.getLatitude() != 0.0) && (mPOIData.getLongitude() != 0.0))
		{
			coordLl.setClickable(true);
			findViewById(R.id.gis_tv_gate_coordinate_text).setClickable(true);
			coordinatesText.setClickable(true);
			coordinatesText.setFocusable(true);
			coordinatesText.setLongClickable(true);
			coordinatesText.setFocusableInTouchMode(true);
		}
		else
		{
			coordLl.setClickable(false);
			findViewById(R.id.gis_tv_gate_coordinate_text).setClickable(false);
			coordinatesText.setClickable(false);
			coordinatesText.setFocusable(false);
			coordinatesText.setLongClickable(false);
			coordinatesText.setFocusableInTouchMode(false);
		}
	}		

	/*
	 * this method listens on click event on buttons
	 */
	public void onClick(View view) {		
		// Dispatches on the id of the tapped view, so it serves every button on this screen.
		switch (view.getId()) {
		case R.id.btn_share_location:
			if(mShareLocationEmailText != null){
				onShareClick();
			}
			break;
			
		case R.id.btn_add_to_bookmarks:
			if (mPOIData != null) {
				Intent mAddToBookmarkIntent = new Intent(GateInfoActivity.this,
						AddBookmarkActivity.class);
				mAddToBookmarkIntent.putExtra("calling_class", GateInfoActivity.class.getSimpleName());
				// The bookmark stores the point as map x, map y, as results 1003 and 1004 hand it
				// on, so AddBookmarkActivity gets a swapped copy; mPOIData itself stays.
				POIData bookmarkData = new POIData();
				bookmarkData.setName(mPOIData.getName());
				bookmarkData.setPOIId(mPOIData.getPOIId());
				bookmarkData.setPOIType(mPOIData.getPOIType());
				bookmarkData.setLatitude(mPOIData.getLongitude());
				bookmarkData.setLongitude(mPOIData.getLatitude());
				mAddToBookmarkIntent.putExtra("POI_DATA", bookmarkData);
				mAddToBookmarkIntent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
				startActivity(mAddToBookmarkIntent);
			}
			break;
			
		case R.id.btn_gate_coordinate:
		case R.id.tv_gate_coordinate:
			// Locale.ENGLISH keeps a '.' decimal point whatever the device locale. For example,
			// 51.5 and -0.12 give "geo:51.500000,-0.120000?z=17&q=51.500000,-0.120000".
			if((mPOIData.getLatitude() != 0.0) && (mPOIData.getLongitude() != 0.0))
			{
				String uri = String.format(Locale.ENGLISH,
						"geo:%f,%f?z=17&q=%f,%f", mPOIData.getLatitude(),
						mPOIData.getLongitude(), mPOIData.getLatitude(),
						mPOIData.getLongitude());
				Intent intent = new Intent(android.content.Intent.ACTION_VIEW,
						Uri.parse(uri));
				intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
				try{
					startActivity(intent);
				}catch(ActivityNotFoundException e){
					Toast.makeText(this, getString(R.string.no_map_app), Toast.LENGTH_SHORT).show();
				}
			}
			break;

			case R.id.btn_direction_to_here:
				Intent mGateIntentdt = new Intent();
				// Swaps latitude and longitude inside mPOIData itself before returning it; the
				// screen finishes straight after, so it never shows the swapped values.
				double latitude = mPOIData.getLatitude();
				mPOIData.setLatitude(mPOIData.getLongitude());
				mPOIData.setLongitude(latitude);
				
				if(mPOIData.getName() == null || mPOIData.getName() != null && mPOIData.getName().toString().length() <= 0){
					mPOIData.setName(getResources().getString(R.string.dropped_pin));
				}
				if(mPOIData.getPOIType() == Utils.PointsCategory.TYPE_CURRENT_LOCATION.id){
					mPOIData.setName(getResources().getString(R.string.current_location));
				}
				
				// Normalises the separator only when the name has no ", " yet. For example, "12
				// Main St\nNorth Gate" becomes "12 Main St, North Gate" and "A,B" becomes "A, B".
				if(!mPOIData.getName().contains(", ")){
					if(mPOIData.getName().contains("\n"))
					{
						mPOIData.setName(mPOIData.getName().replace("\n", ", "));
					}
					else if(mPOIData.getName().contains(","))
					{
						mPOIData.setName(mPOIData.getName().replace(",", ", "));
					}
				}
				
				mGateIntentdt.putExtra("data", mPOIData);
				
				// 1004 marks "directions to here"; the from-here branch below returns 1003 with
				// the same swapped data.
				setResult(1004, mGateIntentdt);
				finish();
				break;
				
			case R.id.btn_direction_from_here:
				Intent mGateIntentdf = new Intent();

				double latitudef = mPOIData.getLatitude();
				mPOIData.setLatitude(mPOIData.getLongitude());
				mPOIData.setLongitude(latitudef);
				
				if(mPOIData.getName() == null || mPOIData.getName() != null && mPOIData.getName().toString().length() <= 0){
					mPOIData.setName(getResources().getString(R.string.dropped_pin));
				}
				if(mPOIData.getPOIType() == Utils.PointsCategory.TYPE_CURRENT_LOCATION.id){
					mPOIData.setName(getResources().getString(R.string.current_location));
				}
				
				if(!mPOIData.getName().contains(", ")){
					if(mPOIData.getName().contains("\n"))
					{
						mPOIData.setName(mPOIData.getName().replace("\n", ", "));
					}
					else if(mPOIData.getName().contains(","))
					{
						mPOIData.setName(mPOIData.getName().replace(",", ", "));
					}
				}

				mGateIntentdf.putExtra("data", mPOIData);

				setResult(1003, mGateIntentdf);
				finish();
				break;

			case R.id.btn_display_gate:
				Intent mGateIntent = new Intent();
				
				// Unlike the direction buttons, this branch leaves the coordinates unswapped and
				// only normalises the name.
				if(!mPOIData.getName().contains(", ")){
					if(mPOIData.getName().contains("\n"))
					{
						mPOIData.setName(mPOIData.getName().replace("\n", ", "));
					}
					else if(mPOIData.getName().contains(","))
					{
						mPOIData.setName(mPOIData.getName().replace(",", ", "));
					}
				}
				
				mGateIntent.putExtra("data", mPOIData);
				// Holds 0 while the background facility lookup is still running.
				mGateIntent.putExtra("facID", String.valueOf(mFacId));
				setResult(RESULT_OK, mGateIntent);
				finish();
				break;
		}
	}

	/*
	 * this method listens on click event on Home Button
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = true;
		switch (item.getItemId()) {
			case android.R.id.home:
				finish();
				break;

			default:
				result = super.onOptionsItemSelected(item);
				break;
		}
		return result;
	}
	
	/**
	 * Forms the text that is shared through sms or email
	 */
	private void shareLocation(){
		// Picks a label per point type. A gate also gets its CIV line from the "facCIV" extra,
		// which is empty when absent, e.g. "Gate: North Gate\n12 Main St\nCIV: \nCoordinates: N
		// 51.5000, E -0.1200".
		StringBuffer emailBody = null;
		DecimalFormat df = new DecimalFormat("0.0000");
		String coords = String.format("%1$s %2$s, %3$s %4$s", "N",df.format(mPOIData.getLatitude()), "E",df.format(mPOIData.getLongitude()));
		if(mPOIData.getPOIType() == Utils.PointsCategory.TYPE_GATE.id){
			Intent intent = getIntent();
			String facilityCIV = "";
			if(intent.hasExtra("facCIV"))
			{
				facilityCIV = intent.getStringExtra("facCIV");					
			}
			emailBody = new StringBuffer("Gate: " +  mName + "\n" + mAddress + "\n"
                    + "CIV: " + facilityCIV +"\n" + "Coordinates: "+coords);
		}
		else if(mPOIData.getPOIType() == Utils.PointsCategory.TYPE_ESSO.id){
			emailBody = new StringBuffer("Esso: " +  mName + "\n" + mAddress + "\n" +
					"Coordinates: "+coords);
		}
		else if(mPOIData.getPOIType() == Utils.PointsCategory.TYPE_CURRENT_LOCATION.id){
			emailBody = new StringBuffer("Location: "+ mName +"\n" + mAddress +"\n" + 
					"Coordinates: "+coords);
		}
		else if(mPOIData.getPOIType() == Utils.PointsCategory.TYPE_DROP_PIN.id){
			emailBody = new StringBuffer("Dropped Pin: " + mName +"\n" + mAddress +"\n" + 
					"Coordinates: "+coords);
		}
		
		mShareLocationEmailText = emailBody.toString();
	}
	

	/**
	 * This method takes the facility id from the activity intent, or
	 * otherwise fetches it from the database using the gate address
	 */
	private void getFacilityId(){
		Intent intent = getIntent();
		if(intent.hasExtra("facID")){
			// The default of 1 applies only when the value under "facID" can't be read as a long.
			mFacId = intent.getLongExtra("facID", 1L);
		}else{
			// Writes mFacId from a plain thread; the field is volatile, so the UI thread sees
			// the value once the lookup has finished.
			new Thread(new Runnable() {
				
				@Override
				public void run() {
					DatabaseManager mDBManager = new DatabaseManager(GateInfoActivity.this);
					mFacId = mDBManager.getFacilityId(mAddress);
				}
			}).start();
		}
	}
	
	/**
	 * This method is called when user clicks on share button.
	 * A intent-chooser will be displayed which will provide list of apps capable 
	 * of sharing location information
	 */
	public void onShareClick()
	{
		// The SMS intent is the chooser's main target. Each email app found gets its own mailto
		// intent, and these are added as initial intents, so the chooser lists email apps next to
		// SMS apps.
		Intent sendIntent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts("smsto", "", null));
	    sendIntent.addCategory(Intent.CATEGORY_DEFAULT);
	    sendIntent.putExtra("sms_body", mShareLocationEmailText);
	    
	    // Get email clients
	    Intent mEmailIntent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts("mailto", "", null));
		List<ResolveInfo> mailActivityList = getPackageManager().queryIntentActivities(mEmailIntent, PackageManager.MATCH_DEFAULT_ONLY);
		List<Intent> emailIntents = new ArrayList<Intent>();
		for (ResolveInfo resInfo : mailActivityList) {
			Intent targetedOpenIntent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts("mailto", "", null))
				.setPackage(resInfo.activityInfo.packageName)
				.putExtra(Intent.EXTRA_EMAIL, "")
				.putExtra(Intent.EXTRA_SUBJECT, "ARM Mobile Point of Interest")
				.putExtra(Intent.EXTRA_TEXT, mShareLocationEmailText);
			emailIntents.add(targetedOpenIntent);
		}
		Intent chooser = new Intent(Intent.ACTION_CHOOSER);
		chooser.putExtra(Intent.EXTRA_INTENT, sendIntent);
	    chooser.putExtra(Intent.EXTRA_TITLE, "Send request");
	    chooser.putExtra(Intent.EXTRA_INITIAL_INTENTS, emailIntents.toArray(new Parcelable[]{}));
	    startActivity(chooser);
	}
}
