package com.elbeno.arm.ui.armwidget;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Typeface;

import java.util.HashMap;
import java.util.Map;

/**
 * Loads each font of the assets "fonts" folder once and hands out the same Typeface afterwards.
 * A missing name, or a font that is not in the assets, gives Typeface.DEFAULT.
 */
public class TypeFaceCache {

	private static final String FONTS_FOLDER = "fonts/";

	private static TypeFaceCache sInstance;

	private final AssetManager mAssets;
	private final Map<String, Typeface> mTypefaces = new HashMap<String, Typeface>();

	private TypeFaceCache(Context context) {
		mAssets = context.getAssets();
	}

	public static synchronized TypeFaceCache getInstance(Context context) {
		AssetManager assets = context.getApplicationContext().getAssets();
		// The instance is rebuilt when the application's AssetManager changes, so fonts cached
		// from older assets are dropped with it.
		if (sInstance == null || sInstance.mAssets != assets) {
			sInstance = new TypeFaceCache(context.getApplicationContext());
		}
		return sInstance;
	}

	/**
	 * @param fontName file name in assets/fonts, e.g. "Roboto-Light.ttf"; may be null
	 */
	public synchronized Typeface getFontTypeface(String fontName) {
		if (fontName == null || fontName.length() == 0) {
			return Typeface.DEFAULT;
		}
		Typeface typeface = mTypefaces.get(fontName);
		if (typeface == null) {
			try {
				typeface = Typeface.createFromAsset(mAssets, FONTS_FOLDER + fontName);
			} catch (RuntimeException e) {
				// not in the assets
				typeface = Typeface.DEFAULT;
			}
			// Failures are stored as Typeface.DEFAULT too, so a font missing from the assets is
			// looked up only once.
			mTypefaces.put(fontName, typeface);
		}
		return typeface;
	}
}
