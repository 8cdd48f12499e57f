// Stand-in for the ArcGIS Runtime for Android: the input of a route solve.
package com.esri.core.tasks.na;

import com.esri.core.geometry.SpatialReference;

public class RouteParameters {
    NAFeaturesAsFeature mStops;
    SpatialReference mOutSpatialReference;
    boolean mFindBestSequence;
    /**
     * These defaults are fixed in this stub; the real library reads its defaults from the route
     * service.
     */
    boolean mPreserveFirstStop = true;
    boolean mPreserveLastStop = true;
    boolean mReturnDirections = true;

    RouteParameters() {
    }

    public void setStops(NAFeaturesAsFeature stops) {
        mStops = stops;
    }

    public void setOutSpatialReference(SpatialReference sr) {
        mOutSpatialReference = sr;
    }

    public void setFindBestSequence(boolean findBestSequence) {
        mFindBestSequence = findBestSequence;
    }

    public void setPreserveFirstStop(boolean preserve) {
        mPreserveFirstStop = preserve;
    }

    public void setPreserveLastStop(boolean preserve) {
        mPreserveLastStop = preserve;
    }

    public void setReturnDirections(boolean returnDirections) {
        mReturnDirections = returnDirections;
    }
}
