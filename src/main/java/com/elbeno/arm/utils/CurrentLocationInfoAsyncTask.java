/*
 * Reverse-geocodes a latitude/longitude off the main thread while a non-cancelable progress dialog
 * shows, then packs the result into a POIData and opens GateInfoActivity for a result.
 * onPostExecute labels the address either as a dropped pin, which is also saved in AppPreferences
 * under the pin id passed to execute, or as the current location. The context must be a
 * HomeActivity, since both callbacks cast it.
 */
package com.elbeno.arm.utils;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;

import com.elbeno.arm.R;
import com.elbeno.arm.model.POIData;
import com.elbeno.arm.ui.activity.GateInfoActivity;
import com.elbeno.arm.ui.activity.HomeActivity;

public class CurrentLocationInfoAsyncTask extends AsyncTask<Long, Void, String> {

	private double mLatitude;
	private double mLongitude;
	private Intent mIntent = null;
	private long mCalloutPinId;
	private String mCurrentLocAddress = null;
	private boolean mIsDropPin = false;
	private ProgressDialog mProgessDialog = null;
	private Context mContext = null;

	public CurrentLocationInfoAsyncTask(double latitude, double longitude,
			boolean isDropPin, Context context) {
		mLatitude = latitude;
		mLongitude = longitude;
		mIsDropPin = isDropPin;
		mContext = context;
	}

	@Override
	protected void onPreExecute() {
		mIntent = new Intent(mContext, GateInfoActivity.class);
		mProgessDialog = new ProgressDialog(mContext, 0);
		mProgessDialog.setMessage(mContext.getResources().getString(R.string.fetching_address));
		if (!((Activity) mContext).isFinishing()) {
			mProgessDialog.setCancelable(false);
			mProgessDialog.show();
		}
	}

	@Override
	protected String doInBackground(Long... params) {
		// A null address (no network, no match or a geocoder error) becomes "" so the name built
		// in onPostExecute never contains "null".
		mCurrentLocAddress = Utils.getAddressInformation(mLatitude, mLongitude,
				mContext, mIsDropPin);
		// The first execute argument is the pin id; it is sent as "pin_id" in both cases but
		// stored in the POIData only for dropped pins.
		mCalloutPinId = params[0];
		if (mCurrentLocAddress == null)
			mCurrentLocAddress = "";
		return mCurrentLocAddress;
	}

	@Override
	protected void onPostExecute(String currentLocAddress) {
		POIData poiData = new POIData();
		poiData.setLatitude(mLatitude);
		poiData.setLongitude(mLongitude);
		// The dialog is dismissed only while the activity is alive, matching onPreExecute, which
		// shows it only then.
		if (!((Activity) mContext).isFinishing()) {
			if ((mProgessDialog != null) && (mProgessDialog.isShowing())) {
				mProgessDialog.dismiss();
			}
		}
		if (mIsDropPin){
			AppPreferences.getInstance(mContext).setDroppedPinLocationName(currentLocAddress);
			poiData.setPOIType(Utils.PointsCategory.TYPE_DROP_PIN.id);
			poiData.setPOIId(mCalloutPinId);
			poiData.setName(currentLocAddress);
		}
		else {
			poiData.setPOIType(Utils.PointsCategory.TYPE_CURRENT_LOCATION.id);
			poiData.setName(currentLocAddress + "\n"	+ mContext.getResources().getString(R.string.current_location));
		}
		mIntent.putExtra("pin_id", mCalloutPinId);
		mIntent.putExtra("data", poiData);
		mIntent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
		((HomeActivity)mContext).startActivityForResult(mIntent, 1005);

	}
}
