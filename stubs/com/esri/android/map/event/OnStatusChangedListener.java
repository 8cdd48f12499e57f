// Stand-in for the ArcGIS Runtime for Android: told when the map view's state changes.
package com.esri.android.map.event;

public interface OnStatusChangedListener {

    enum STATUS {
        INITIALIZED
    }

    void onStatusChanged(Object source, STATUS status);
}
