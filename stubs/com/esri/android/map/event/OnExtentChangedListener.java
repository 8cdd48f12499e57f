// Stand-in for the ArcGIS Runtime for Android (in place of its pan and zoom listeners): told on the
// main thread after the visible extent changed (pan by drag, centre, resolution or extent set).
package com.esri.android.map.event;

public interface OnExtentChangedListener {
    void onExtentChanged();
}
