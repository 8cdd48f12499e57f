package com.elbeno.arm.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's own settings, kept in one shared preferences file.
 */
public class AppPreferences {

	/**
	 * Changing this file name starts a new, empty file, so every stored setting reads as its
	 * default.
	 */
	private static final String PREFERENCES_NAME = "arm_preferences";

	/**
	 * A changed key loses the value saved under the old one.
	 */
	private static final String KEY_REFUEL_POINTS_SUGGESTED = "refuel_points_suggested";
	private static final String KEY_DROPPED_PIN_LATITUDE = "dropped_pin_latitude";
	private static final String KEY_DROPPED_PIN_LONGITUDE = "dropped_pin_longitude";
	private static final String KEY_DROPPED_PIN_NAME = "dropped_pin_name";
	private static final String KEY_SHOW_SETTINGS_STORAGE = "show_settings_storage";
	private static final String KEY_SHOW_SETTINGS_LOCATION = "show_settings_location";
	private static final String KEY_DROP_DOWN_POSITION = "drop_down_position";
	private static final String KEY_INITIAL_COUNT = "initial_count";

	private static AppPreferences sInstance;

	private final Context mContext;
	private final SharedPreferences mPreferences;

	/**
	 * getInstance passes the application context, so no activity is held here.
	 */
	private AppPreferences(Context context) {
		mContext = context;
		mPreferences = context.getSharedPreferences(PREFERENCES_NAME,
				Context.MODE_PRIVATE);
	}

	/**
	 * The one instance, bound to the application context (made again if the application changes,
	 * as it does between test runs).
	 */
	public static synchronized AppPreferences getInstance(Context context) {
		Context application = context.getApplicationContext();
		// Compared by identity: a different application object gets a new instance.
		if (sInstance == null || sInstance.mContext != application) {
			sInstance = new AppPreferences(application);
		}
		return sInstance;
	}

	/**
	 * Whether fuel points are shown on the map and offered as suggestions (settings switch).
	 */
	public boolean isRefuelPointsSuggested() {
		return mPreferences.getBoolean(KEY_REFUEL_POINTS_SUGGESTED, false);
	}

	public void setRefuelPointsSuggested(boolean suggested) {
		// apply() writes to disk in the background; reads right after already see the new value.
		mPreferences.edit().putBoolean(KEY_REFUEL_POINTS_SUGGESTED, suggested).apply();
	}

	/**
	 * Stores the WGS84 location of the pin dropped last (degrees as text).
	 */
	public void setDroppedPinLocation(String latitude, String longitude) {
		// Both values go in one edit, so they are stored together.
		mPreferences.edit().putString(KEY_DROPPED_PIN_LATITUDE, latitude)
				.putString(KEY_DROPPED_PIN_LONGITUDE, longitude).apply();
	}

	/**
	 * Latitude of the pin dropped last, or null when none was dropped.
	 */
	public String getDroppedPinLatitude() {
		return mPreferences.getString(KEY_DROPPED_PIN_LATITUDE, null);
	}

	/**
	 * Longitude of the pin dropped last, or null when none was dropped.
	 */
	public String getDroppedPinLongitude() {
		return mPreferences.getString(KEY_DROPPED_PIN_LONGITUDE, null);
	}

	/**
	 * Address found for the pin dropped last; null until it is looked up.
	 */
	public void setDroppedPinLocationName(String name) {
		mPreferences.edit().putString(KEY_DROPPED_PIN_NAME, name).apply();
	}

	/**
	 * True once the storage permission was denied for good, so the app settings are offered.
	 */
	public boolean show_settings_storage() {
		return mPreferences.getBoolean(KEY_SHOW_SETTINGS_STORAGE, false);
	}

	public void setShow_settings_storage(boolean show) {
		mPreferences.edit().putBoolean(KEY_SHOW_SETTINGS_STORAGE, show).apply();
	}

	/**
	 * True once the location permission was denied for good, so the app settings are offered.
	 */
	public boolean show_settings_location() {
		return mPreferences.getBoolean(KEY_SHOW_SETTINGS_LOCATION, false);
	}

	public void setShow_settings_location(boolean show) {
		mPreferences.edit().putBoolean(KEY_SHOW_SETTINGS_LOCATION, show).apply();
	}

	/**
	 * Sort order of the facilities list: 0 garrison (default), 1 TSC, 2 name.
	 */
	public int getDropDownPosition() {
		// Gives 0 when nothing was stored yet.
		return mPreferences.getInt(KEY_DROP_DOWN_POSITION, 0);
	}

	public void setDropDownPosition(int position) {
		mPreferences.edit().putInt(KEY_DROP_DOWN_POSITION, position).apply();
	}

	public int getInitialCount() {
		// Gives 0 until a count is stored.
		return mPreferences.getInt(KEY_INITIAL_COUNT, 0);
	}

	public void setInitialCount(int count) {
		mPreferences.edit().putInt(KEY_INITIAL_COUNT, count).apply();
	}
}
