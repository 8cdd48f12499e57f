/*
 * Solves a two-stop route on the ArcGIS online route service and hands the result to a
 * MapUpdateListener. Callers go through getRoutePath, which stores the endpoints and starts the
 * task only when a network is connected. onPreExecute loads a cached OAuth token and shows the
 * shared Utils progress dialog. doInBackground refreshes the token if needed and solves the route.
 * onPostExecute closes the dialog and calls drawRoute.
 */
package com.elbeno.arm.utils;

import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.widget.Toast;

import com.esri.core.geometry.GeometryEngine;
import com.esri.core.geometry.Point;
import com.esri.core.geometry.SpatialReference;
import com.esri.core.io.UserCredentials;
import com.esri.core.map.Graphic;
import com.esri.core.tasks.na.NAFeaturesAsFeature;
import com.esri.core.tasks.na.RouteParameters;
import com.esri.core.tasks.na.RouteResult;
import com.esri.core.tasks.na.RouteTask;
import com.esri.core.tasks.na.StopGraphic;
import com.elbeno.arm.R;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONObject;

/**
 * A task to find the shortest route path, using esri RouteTask.
 *
 */
public class RouteFinderTask extends AsyncTask<Void, Void, Void> {

	public static final String TAG = RouteFinderTask.class.getSimpleName();
	private Context mContext = null;
	private Point mStartPoint = null;
	private Point mEndPoint = null;
	private String mToken = null;
	/**
	 * Absolute expiry time in epoch milliseconds, with -1 when nothing is cached; doInBackground
	 * compares it with System.currentTimeMillis().
	 */
	private long mExpiration = -1;
	private SharedPreferences.Editor mEditor = null;
	private RouteTask mRouteTask = null;
	private RouteResult mResults = null;
	/**
	 * The stops are given in WGS84 and projected into this WKID 102100 reference, which is also
	 * the requested output reference.
	 */
	private final SpatialReference mWm = SpatialReference.create(102100);
	private final SpatialReference mEgs = SpatialReference.create(SpatialReference.WKID_WGS84);
	private MapUpdateListener mListener;
	/**
	 * Set on the first getRoutePath call and cleared in onPostExecute, so repeat calls while it is
	 * set do nothing.
	 */
	private boolean mIsLoading;

	public RouteFinderTask(Context context, MapUpdateListener listener) {
		mContext = context;
		mListener = listener;
	}

	public void getRoutePath(Point startPoint, Point endPoint) {
		if (!mIsLoading) {
			mIsLoading = true;
			mStartPoint = startPoint;
			mEndPoint = endPoint;
			if (Utils.isInternetConnected(mContext)) {
				// Runs on the thread pool so it does not queue behind other AsyncTasks on the
				// serial executor.
				this.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
				// Task will be cancelled if it doesn't respond within
				// connection timeout period i.e., in 1 min
				Handler handler = new Handler();
				handler.postDelayed(new Runnable() {
					public void run() {
						// If the task is still running after 60000 ms, the user sees a timeout
						// toast and the shared dialog is closed; closing it fires the dismiss
						// listener set in onPreExecute, which cancels the task.
						if (RouteFinderTask.this.getStatus() == Status.RUNNING) {
							Toast.makeText(
									mContext,
									mContext.getResources().getString(
											R.string.connection_timeout),
									Toast.LENGTH_SHORT).show();
							Utils.dismissProgressDialog();
						}
					}
				}, 60000L);
			} else {
				Toast.makeText(
						mContext,
						mContext.getResources().getString(
								R.string.no_internet),
						Toast.LENGTH_SHORT).show();
			}
		}
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		SharedPreferences sharedPref = PreferenceManager
				.getDefaultSharedPreferences(mContext);
		mEditor = sharedPref.edit();
		mToken = sharedPref.getString("access_token", null);
		mExpiration = sharedPref.getLong("expires_in", -1);
		DialogInterface.OnDismissListener dismissListener = new DialogInterface.OnDismissListener() {

			@Override
			public void onDismiss(DialogInterface dialog) {
				// Once the task is cancelled, onPostExecute does not run, so drawRoute is skipped
				// for a route the user abandoned.
				RouteFinderTask.this.cancel(true); // cancels the response from
				// server, if dialog is
				// dismissed
				dialog.dismiss();
			}
		};
		Utils.showProgressDialog(mContext,
				mContext.getResources().getString(R.string.fetching_route),
				mContext.getResources().getString(R.string.finding_route),
				dismissListener);
	}

	@Override
	protected Void doInBackground(Void... arg0) {
		try {
			// generate the token-granting API URL
			if ((mToken == null) || (mExpiration <= System.currentTimeMillis())) {
				URL url = new URL(
						"https://www.arcgis.com/sharing/oauth2/token?"
								+ "client_id="
								+ "YOUR_CLIENT_ID"
								+ "&grant_type=client_credentials"
								+ "&client_secret="
								+ "YOUR_CLIENT_SECRET" + "&f=pjson");

				// send the request and parse out the token
				HttpURLConnection urlConnection = (HttpURLConnection) url
						.openConnection();
				BufferedReader reader = new BufferedReader(
						new InputStreamReader(urlConnection.getInputStream()));
				String inputLine;
				final StringBuffer responseJson = new StringBuffer();

				while ((inputLine = reader.readLine()) != null) {
					responseJson.append(inputLine);
				}

				JSONObject resObj = new JSONObject(responseJson.toString());
				mToken = resObj.getString("access_token");
				mExpiration = resObj.getLong("expires_in");
				mEditor.putString("access_token", mToken);
				// The service gives expires_in in seconds, and it is turned into an absolute time
				// before it is saved; for example, 7200 becomes now plus 7,200,000 ms.
				mExpiration = (mExpiration * 1000) + System.currentTimeMillis();
				mEditor.putLong("expires_in", mExpiration);
				mEditor.commit();
			}
			UserCredentials userCredentials = new UserCredentials();
			userCredentials
					.setAuthenticationType(UserCredentials.AuthenticationType.TOKEN);
			userCredentials.setSSLRequired(false);
			userCredentials.setUserToken(mToken,
					"https://portal.maps.example");
			mRouteTask = RouteTask
					.createOnlineRouteTask(
							"https://route.arcgis.com/arcgis/rest/services/World/Route/NAServer/Route_World",
							userCredentials);

			// Setting parameters
			RouteParameters routeParams = mRouteTask
					.retrieveDefaultRouteTaskParameters();
			NAFeaturesAsFeature stops = new NAFeaturesAsFeature();
			// Start and end points are expected as WGS84 longitude/latitude and are projected
			// before they become stops.
			Point projectedStart = (Point) GeometryEngine.project(mStartPoint,
					mEgs, mWm);
			Point projectedEnd = (Point) GeometryEngine.project(mEndPoint,
					mEgs, mWm);
			StopGraphic startStop = new StopGraphic(projectedStart);
			StopGraphic endStop = new StopGraphic(projectedEnd);
			stops.setFeatures(new Graphic[] { startStop, endStop });
			stops.setSpatialReference(mWm);
			routeParams.setOutSpatialReference(mWm);
            routeParams.setStops(stops);
            // With best-sequence off and both ends preserved, the start stays the origin and the
            // end stays the destination.
            routeParams.setFindBestSequence(false);
            routeParams.setPreserveFirstStop(true);
            routeParams.setPreserveLastStop(true);
            routeParams.setReturnDirections(true);
            mResults = mRouteTask.solve(routeParams);
		} catch (Exception e) {
			// Any failure (network, JSON or solve) is only logged; mResults then stays null for a
			// fresh task, and drawRoute receives that null.
			e.printStackTrace();
		}
		return null;
	}

	@Override
	protected void onPostExecute(Void result) {
		super.onPostExecute(result);
		Utils.dismissProgressDialog();
		if (mListener != null) {
			mListener.drawRoute(mResults);
		}
		mIsLoading = false;
	}
}
