// Stand-in for the ArcGIS Runtime for Android: base of the map layers.
package com.esri.android.map;

import com.esri.core.geometry.SpatialReference;

public abstract class Layer {
    private final SpatialReference mSpatialReference;
    private volatile boolean mVisible = true;
    /** The map view the layer was added to (null before). */
    volatile MapView mMapView;

    protected Layer(SpatialReference spatialReference) {
        mSpatialReference = spatialReference;
    }

    /** The layer's own reference; null for a layer that takes the map's. */
    public SpatialReference getSpatialReference() {
        return mSpatialReference;
    }

    public void setVisible(boolean visible) {
        mVisible = visible;
    }

    public boolean isVisible() {
        return mVisible;
    }
}
