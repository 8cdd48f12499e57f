// Stand-in for the ArcGIS Runtime for Android: the stops of a route solve, as graphics.
package com.esri.core.tasks.na;

import com.esri.core.geometry.SpatialReference;
import com.esri.core.map.Graphic;

public class NAFeaturesAsFeature {
    Graphic[] mFeatures = new Graphic[0];
    SpatialReference mSpatialReference;

    public void setFeatures(Graphic[] features) {
        mFeatures = features;
    }

    public void setSpatialReference(SpatialReference sr) {
        mSpatialReference = sr;
    }
}
