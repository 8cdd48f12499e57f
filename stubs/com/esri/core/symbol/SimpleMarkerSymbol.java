// Stand-in for the ArcGIS Runtime for Android: a point marker of a plain shape.
package com.esri.core.symbol;

public class SimpleMarkerSymbol implements Symbol {

    public enum STYLE {
        CROSS
    }

    private final int mColor;
    private final int mSize;
    private final STYLE mStyle;

    public SimpleMarkerSymbol(int color, int size, STYLE style) {
        mColor = color;
        mSize = size;
        mStyle = style;
    }

    /** Marker size in pixels. */
    public int getSize() {
        return mSize;
    }
}
