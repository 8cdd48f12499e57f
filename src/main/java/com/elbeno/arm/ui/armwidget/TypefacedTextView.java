package com.elbeno.arm.ui.armwidget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.TextView;

import com.elbeno.arm.R;

/**
 * A text view whose typeface comes from the font name given in the TypefacedTextView styleable
 * attribute of the layout XML.
 */
public class TypefacedTextView extends TextView {

	public TypefacedTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray typedArray = context.obtainStyledAttributes(attrs,
				R.styleable.TypefacedTextView);
		// The font name is null when the layout does not set it.
		String fontName = typedArray.getString(R.styleable.TypefacedTextView_font);
		// The font name is read before recycling, because the TypedArray must not be used after
		// recycle().
		typedArray.recycle();
		// A null or empty name gives Typeface.DEFAULT.
		setTypeface(TypeFaceCache.getInstance(context).getFontTypeface(fontName));
	}
}
