// Stand-in for the ArcGIS Runtime for Android: a point marker drawn with a picture.
package com.esri.core.symbol;

import android.graphics.drawable.Drawable;

public class PictureMarkerSymbol implements Symbol {
    private final Drawable mDrawable;

    public PictureMarkerSymbol(Drawable drawable) {
        mDrawable = drawable;
    }

    public Drawable getDrawable() {
        return mDrawable;
    }
}
