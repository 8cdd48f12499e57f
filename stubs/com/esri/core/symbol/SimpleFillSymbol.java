// Stand-in for the ArcGIS Runtime for Android: a solid fill symbol with an outline.
package com.esri.core.symbol;

public class SimpleFillSymbol implements Symbol {
    private final int mColor;
    private int mAlpha = 255;
    private SimpleLineSymbol mOutline;

    public SimpleFillSymbol(int color) {
        mColor = color;
    }

    public void setAlpha(int alpha) {
        mAlpha = alpha;
    }

    public void setOutline(SimpleLineSymbol outline) {
        mOutline = outline;
    }
}
