// Stand-in for the ArcGIS Runtime for Android: an axis-aligned rectangle (empty = NaN bounds).
package com.esri.core.geometry;

import java.util.function.UnaryOperator;

public class Envelope extends Geometry {
    private double mXMin = Double.NaN, mYMin = Double.NaN, mXMax = Double.NaN, mYMax = Double.NaN;

    public Envelope() {
    }

    /**
     * Package-private in this stub; in the ArcGIS Runtime, setCoords is public.
     */
    void setCoords(double xmin, double ymin, double xmax, double ymax) {
        mXMin = xmin;
        mYMin = ymin;
        mXMax = xmax;
        mYMax = ymax;
    }

    /** Grows the envelope to hold (x, y). */
    void merge(double x, double y) {
        if (isEmpty()) {
            setCoords(x, y, x, y);
        } else {
            setCoords(Math.min(mXMin, x), Math.min(mYMin, y), Math.max(mXMax, x), Math.max(mYMax, y));
        }
    }

    public boolean isEmpty() {
        return Double.isNaN(mXMin) || Double.isNaN(mYMin);
    }

    public double getXMin() {
        return mXMin;
    }

    public double getYMin() {
        return mYMin;
    }

    public double getXMax() {
        return mXMax;
    }

    public double getYMax() {
        return mYMax;
    }

    @Override
    public void queryEnvelope(Envelope env) {
        env.setCoords(mXMin, mYMin, mXMax, mYMax);
    }

    @Override
    Geometry map(UnaryOperator<Point> op) {
        // Both supported projections are monotonic per axis, so the corners stay the corners.
        Point min = op.apply(new Point(mXMin, mYMin));
        Point max = op.apply(new Point(mXMax, mYMax));
        Envelope e = new Envelope();
        e.setCoords(min.getX(), min.getY(), max.getX(), max.getY());
        return e;
    }
}
