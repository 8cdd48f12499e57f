// Stand-in for the ArcGIS Runtime for Android: an area whose paths are its rings.
package com.esri.core.geometry;

public class Polygon extends MultiPath {

    @Override
    MultiPath newEmpty() {
        return new Polygon();
    }
}
