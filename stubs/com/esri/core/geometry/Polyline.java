// Stand-in for the ArcGIS Runtime for Android: a line made of one or more paths.
package com.esri.core.geometry;

public class Polyline extends MultiPath {

    @Override
    MultiPath newEmpty() {
        return new Polyline();
    }
}
