package com.elbeno.arm.ui.armwidget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.Button;

import com.elbeno.arm.R;

/**
 * A button whose typeface comes from the font name given in the TypefacedButton styleable
 * attribute of the layout XML.
 */
public class TypefacedButton extends Button {

	public TypefacedButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		setCustomButtonFont(context, attrs);
	}

	/**
	 * This method is used to set the font for a specific button through a
	 * specific attribute in xml layout
	 * 
	 * @param context
	 * @param attrs
	 */
	private void setCustomButtonFont(Context context, AttributeSet attrs) {
		TypedArray typedArray = context.obtainStyledAttributes(attrs,
				R.styleable.TypefacedButton);
		// The value is null when the layout does not set it.
		String fontName = typedArray
				.getString(R.styleable.TypefacedButton_font);
		setCustomButtonFont(context, fontName);
		// The typed array is recycled only after the font name has been read and applied.
		typedArray.recycle();
	}

	/**
	 * This method is used to set the font for a specific button through a
	 * specific attribute in xml layout
	 * 
	 * @param context
	 * @param font
	 * @return success
	 */
	private boolean setCustomButtonFont(Context context, String font) {
		// The typeface comes from the shared TypeFaceCache, so each font is looked up through one
		// cache for the whole app.
		Typeface customTypeface = TypeFaceCache.getInstance(context)
				.getFontTypeface(font);
		setTypeface(customTypeface);
		// Always returns true; the result carries no information.
		return true;
	}

}
