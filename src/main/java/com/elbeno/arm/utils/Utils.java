package com.elbeno.arm.utils;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Rect;
import android.location.Address;
import android.location.Geocoder;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.esri.android.map.MapView;
import com.esri.core.geometry.GeometryEngine;
import com.esri.core.geometry.Point;
import com.esri.core.geometry.SpatialReference;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.StringTokenizer;

/**
 * A utility class that consists of common methods used
 * by almost all of the classes.
 */
public class Utils {

	/**
	 * Numeric POI type ids stored through POIData.setPOIType.
	 */
	public enum PointsCategory {
		TYPE_FACILITY(10), TYPE_GATE(20), TYPE_ESSO(30), TYPE_CURRENT_LOCATION(
				40), TYPE_DROP_PIN(50), TYPE_POLYON(60);

		public int id;

		PointsCategory(int id) {
			this.id = id;
		}
	}
	
	/**
	 * A single shared dialog. Showing a new one replaces the reference, so only the latest dialog
	 * can be dismissed through dismissProgressDialog.
	 */
	public static ProgressDialog mProgressDialog;


	/**
	 * Reads the whole stream and joins the lines with no separators, so "a\nb" becomes "ab". A
	 * read error is logged and the partial text is returned. The stream is always closed.
	 */
	public static String getString(InputStream inputStream) throws IOException
	{
		BufferedReader mBufferedReader = null;
		StringBuilder mBuilder = new StringBuilder();
		String mContentOfMessage = "";
		String mLine;
		try
		{
			mBufferedReader = new BufferedReader(new InputStreamReader(inputStream));
			while ((mLine = mBufferedReader.readLine()) != null) {
				mBuilder.append(mLine);
			}
		} catch (Exception mException) {
			mException.printStackTrace();
		} finally {
			if (inputStream != null) {
				inputStream.close();
			}
		}
		mContentOfMessage = mBuilder.toString();
		return mContentOfMessage;
	}

	/**
	 * Calculates the centroid lat lon of the provided polygon string
	 *
	 * @param coords
	 *            coordinates array in String format. Latitude and Longitude
	 *            pairs are separated by semicolon, and whereas Latitude and
	 *            Longitude are separated by comma
	 * @return the first is latitude element and second one is the longitude
	 *         element
	 */
	public static String[] calculateFacilityCoords(String coords) {
		String poly;
		double lat = 0.0;
		double lng = 0.0;
		double latTotal = 0.0;
		double lngTotal = 0.0;
		ArrayList<Point> listOfPoints = null;
		String[] calCoords = null;
		// checks for multiple polygons
		if (coords.contains("|")) {
			String[] multiPoly = coords.split("\\|");
			// The vertices of every polygon go into one list, so the centroid covers them all.
			listOfPoints = new ArrayList<Point>();
			for (int i = 0; i < multiPoly.length; i++) {
				poly = multiPoly[i];
				listOfPoints.addAll(getCoordsAsPoints(poly));
			}
		} else {
			listOfPoints = getCoordsAsPoints(coords);
		}
		// A null result means there were no points. Otherwise the centroid is the plain mean of
		// the vertices. For example, (0,0), (2,0) and (2,2) give (1.33…, 0.67).
		if (listOfPoints != null && listOfPoints.size() > 0) {
			for (int i = 0; i < listOfPoints.size(); i++) {
				// getCoordsAsPoints stores latitude in x and longitude in y, so x is read here as
				// latitude.
				lat = listOfPoints.get(i).getX();
				lng = listOfPoints.get(i).getY();
				latTotal += lat;
				lngTotal += lng;
			}

			latTotal = latTotal / listOfPoints.size();
			lngTotal = lngTotal / listOfPoints.size();
			calCoords = new String[] { String.valueOf(latTotal),
					String.valueOf(lngTotal) };
		}
		return calCoords;
	}

	/**
	 * Converts the WGS 84 coordinates(x and y) into the map view's spatial
	 * reference
	 *
	 * @param x
	 *            longitude
	 * @param y
	 *            latitude
	 * @param mapView
	 *            Map view instance
	 * @return a Point object of the converted coordinates
	 */
	public static Point convertToEsri(double x, double y, MapView mapView) {

		Point wgsPoint = new Point();
		Rect rect = new Rect();
		// The drawing rect is filled in but not used by the projection.
		mapView.getDrawingRect(rect);
		wgsPoint.setX(x);
		wgsPoint.setY(y);

		// Converting points to esri project

		Point projectionPoint = (Point) GeometryEngine.project(wgsPoint,
				SpatialReference.create(SpatialReference.WKID_WGS84),
				mapView.getSpatialReference());
		return projectionPoint;
	}

	/**
	 * Retrieves the address information of the provided point and returns the
	 * address as a string
	 *
	 * @param x
	 *            Latitude
	 * @param y
	 *            Longitude
	 * @param context
	 *            Application's context
	 * @param isDroppedPin
	 *            Determines whether point is a drop pin or esso/gate etc points
	 * @return the address in String format
	 */
	public static String getAddressInformation(double x, double y,
			Context context, boolean isDroppedPin) {
		Geocoder mGeocoder;
		mGeocoder = new Geocoder(context, Locale.getDefault());
		List<Address> addresses = null;
		String locationAddress = null;

		// Acts only if network connection available
		if (isInternetConnected(context)) {
			try {
				// Asks for one result at most. x is passed as latitude and y as longitude.
				addresses = mGeocoder.getFromLocation(x, y, 1);
				if (addresses != null && addresses.size() > 0) {
					Address address = addresses.get(0);
					if (isDroppedPin) {
						// A dropped pin gets the locality, falling back to the country. Other
						// points get the feature name, or "locality, admin area", where either
						// part may print "null".
						locationAddress = address.getLocality() != null ? address
								.getLocality() : address.getCountryName();
					} else locationAddress = address.getFeatureName() == null ? String
							.format("%s, %s", address.getLocality(),
									address.getAdminArea()) : address
							.getFeatureName();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		// Returns null when offline, when the lookup fails, or when nothing is found.
		return locationAddress;
	}

	/**
	 * Creates an array of Esri Points
	 *
	 * @param boundary
	 *            the coordinates string
	 * @return the list containing esri points array
	 */
	public static ArrayList<Point> getCoordsAsPoints(String boundary) {
		ArrayList<Point> pointList = new ArrayList<Point>();
		double lat;
		double lng;
		// Expects "lat,lng;lat,lng;…". A pair without a comma throws ArrayIndexOutOfBounds, and
		// bad numbers throw NumberFormatException.
		StringTokenizer tokenizer = new StringTokenizer(boundary, ";");

		while (tokenizer.hasMoreElements()) {
			String[] splittedString = ((String) tokenizer.nextElement())
					.split(",");
			lat = Double.parseDouble(splittedString[0]);
			lng = Double.parseDouble(splittedString[1]);
			Point point = new Point(lat, lng);
			pointList.add(point);
		}
		return pointList;
	}

	/**
	 * Converts the minute input value into standard hours and minutes format
	 *
	 * @param min
	 *            number of minutes
	 * @return String format of time in hours and minutes
	 */

	public static String convertMinutesToHours(double min) {

		// Fractions are truncated, not rounded. For example, 125.9 gives "2 hr 5 mins" and 59.9
		// gives "59 mins".
		int totalMin = (int) min;
		String hrAndMin;
		if (totalMin >= 60) {
			int hour = totalMin / 60;
			int minutes = totalMin % 60;
			hrAndMin = hour + " hr " + minutes + " mins";

		} else {
			hrAndMin = totalMin + " mins";
		}
		return hrAndMin;
	}

	/**
	 * Check to see if GPS is Enabled
	 *
	 * @param mContext
	 *            Application's context
	 * @return the boolean which represents if GPS is enabled
	 */
	public static boolean getGPSStatus(Context mContext) {
		LocationManager locationManager = (LocationManager) mContext
				.getSystemService(Context.LOCATION_SERVICE);
		return locationManager
				.isProviderEnabled(LocationManager.GPS_PROVIDER);
	}

	/**
	 * Hides the virtual keyboard
	 *
	 * @param mView
	 *            view which is currently in focus or the view prior to keyboard
	 *            appearance
	 * @param mContext
	 *            Application's context
	 */
	public static void hideKeyboard(View mView, Context mContext) {
		InputMethodManager inputMgr = (InputMethodManager) mContext
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		inputMgr.hideSoftInputFromWindow(mView.getWindowToken(), 0);
	}

	/**
	 * Shows the virtual Keyboard
	 *
	 * @param mView
	 *            view which needs keyboard attention
	 * @param mContext
	 *            Application 's context
	 */
	public static void showKeyboard(View mView, Context mContext) {
		mView.requestFocus();
		InputMethodManager inputMgr = (InputMethodManager) mContext
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		inputMgr.showSoftInput(mView, 0);
	}

	/**
	 * Displays the progress dialog with the provided parameters
	 *
	 * @param ctxt
	 *            Context of the application
	 * @param title
	 *            Title of the dialog
	 * @param msg
	 *            Message text of the dialog
	 * @param dismissListener
	 *            onDismiss event listener
	 */
	public static void showProgressDialog(final Context ctxt, String title,
			String msg, DialogInterface.OnDismissListener dismissListener) {
		// The context must be an Activity, because of the cast. Nothing is shown while it is
		// finishing, and the previous dialog reference is then kept.
		if (!((Activity) ctxt).isFinishing()) {
			mProgressDialog = ProgressDialog.show(ctxt, title, msg);
			mProgressDialog.setCanceledOnTouchOutside(false);
			mProgressDialog.setCancelable(true);
			mProgressDialog.setOnDismissListener(dismissListener);
		}
	}

	/**
	 * Dismisses the progress dialog which is being displayed
	 */
	public static void dismissProgressDialog() {
		if (mProgressDialog != null) {
			if (mProgressDialog.isShowing()) {
				mProgressDialog.dismiss();
				// The reference is cleared only if the dialog was showing. A dialog that has
				// already been hidden keeps its reference.
				mProgressDialog = null;
			}
		}
	}

	/**
	 * Check if network connection is available
	 * @param mContext Application's context
	 * @return true if a wifi, wimax or mobile network is connected
	 */
	public static boolean isInternetConnected(Context mContext) {

		boolean isConnected = false;
		ConnectivityManager cm = (ConnectivityManager) mContext
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Only WiFi, WiMAX or mobile networks that are connected count. Other network types are
		// ignored.
		final NetworkInfo[] netInfo = cm.getAllNetworkInfo();
		for (NetworkInfo ni : netInfo) {
			if (ni.getType() == ConnectivityManager.TYPE_WIFI)
				if (ni.isConnected())
					isConnected = true;
			if (ni.getType() == ConnectivityManager.TYPE_WIMAX)
				if (ni.isConnected())
					isConnected = true;
			if (ni.getType() == ConnectivityManager.TYPE_MOBILE)
				if (ni.isConnected())
					isConnected = true;
		}
		return isConnected;
	}

	/**
	 * Get the density of the current device
	 * @param context ApplicationContext
	 * @return the display density
	 */
	public static float getDeviceDPI(Context context) {

		float density = context.getResources().getDisplayMetrics().density;
		return density;

	}

}
