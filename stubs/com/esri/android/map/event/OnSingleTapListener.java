// Stand-in for the ArcGIS Runtime for Android: told of a single tap on the map view (view pixels).
package com.esri.android.map.event;

public interface OnSingleTapListener {
    void onSingleTap(float x, float y);
}
