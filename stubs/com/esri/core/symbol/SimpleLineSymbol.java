// Stand-in for the ArcGIS Runtime for Android: a solid line symbol.
package com.esri.core.symbol;

public class SimpleLineSymbol implements Symbol {
    private final int mColor;
    private final float mWidth;

    public SimpleLineSymbol(int color, float width) {
        mColor = color;
        mWidth = width;
    }
}
