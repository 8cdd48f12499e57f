// Stand-in for the ArcGIS Runtime for Android: a 2D point (empty = NaN coordinates).
package com.esri.core.geometry;

import java.util.function.UnaryOperator;

public class Point extends Geometry {
    private double mX = Double.NaN;
    private double mY = Double.NaN;

    public Point() {
    }

    public Point(double x, double y) {
        mX = x;
        mY = y;
    }

    public double getX() {
        return mX;
    }

    public double getY() {
        return mY;
    }

    public void setX(double x) {
        mX = x;
    }

    public void setY(double y) {
        mY = y;
    }

    public void setXY(double x, double y) {
        mX = x;
        mY = y;
    }

    @Override
    public void queryEnvelope(Envelope env) {
        env.setCoords(mX, mY, mX, mY);
    }

    @Override
    Geometry map(UnaryOperator<Point> op) {
        return op.apply(this);
    }
}
