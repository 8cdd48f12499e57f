// Stand-in for the ArcGIS Runtime for Android: base of the geometry types.
package com.esri.core.geometry;

import java.util.function.UnaryOperator;

public abstract class Geometry {

    /** Sets env to the bounds of this geometry (left empty for an empty geometry). */
    public abstract void queryEnvelope(Envelope env);

    /** A new geometry of the same kind with every vertex passed through op (used by projection). */
    abstract Geometry map(UnaryOperator<Point> op);
}
