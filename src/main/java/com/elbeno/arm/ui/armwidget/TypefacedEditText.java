package com.elbeno.arm.ui.armwidget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.EditText;

import com.elbeno.arm.R;

/**
 * An edit text whose typeface comes from the font name given in the TypefacedEditText styleable
 * attribute of the layout XML.
 */
public class TypefacedEditText extends EditText {

	public TypefacedEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
		setCustomEdittextFont(context, attrs);
	}

	/**
	 * This method is used to set the font for a specific edit text through a
	 * specific attribute in xml layout
	 * 
	 * @param context
	 * @param attrs
	 */
	private void setCustomEdittextFont(Context context, AttributeSet attrs) {
		TypedArray typedArray = context.obtainStyledAttributes(attrs,
				R.styleable.TypefacedEditText);
		// The value is null when the layout does not set it.
		String fontName = typedArray
				.getString(R.styleable.TypefacedEditText_font);
		setCustomEdittextFont(context, fontName);
		typedArray.recycle();
	}

	/**
	 * This method is used to set the font for a specific edit text through a
	 * specific attribute in xml layout
	 * 
	 * @param context
	 * @param font
	 * @return success
	 */
	private boolean setCustomEdittextFont(Context context, String font) {
		// The typeface is taken from the shared TypeFaceCache by name.
		Typeface customFont = TypeFaceCache.getInstance(context)
				.getFontTypeface(font);
		setTypeface(customFont);
		return true;
	}

}
