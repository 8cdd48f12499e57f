// Stand-in for the ArcGIS Runtime for Android: told of a long press on the map view (view pixels).
package com.esri.android.map.event;

public interface OnLongPressListener {
    boolean onLongPress(float x, float y);
}
