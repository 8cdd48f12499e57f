// Stand-in for the ArcGIS Runtime for Android: base of Polyline and Polygon, a list of paths of points.
package com.esri.core.geometry;

import java.util.ArrayList;
import java.util.List;
import java.util.function.UnaryOperator;

public abstract class MultiPath extends Geometry {
    final List<List<Point>> mPaths = new ArrayList<List<Point>>();

    /** Begins a new path at p. */
    public void startPath(Point p) {
        List<Point> path = new ArrayList<Point>();
        path.add(new Point(p.getX(), p.getY()));
        mPaths.add(path);
    }

    /** Adds p to the current path (starting one when there is none). */
    public void lineTo(Point p) {
        if (mPaths.isEmpty()) {
            startPath(p);
        } else {
            mPaths.get(mPaths.size() - 1).add(new Point(p.getX(), p.getY()));
        }
    }

    /** Number of vertices over all paths. */
    public int getPointCount() {
        int n = 0;
        for (List<Point> path : mPaths) {
            n += path.size();
        }
        return n;
    }

    /** Vertex i counted over all paths in order (a copy). */
    public Point getPoint(int i) {
        for (List<Point> path : mPaths) {
            if (i < path.size()) {
                Point p = path.get(i);
                return new Point(p.getX(), p.getY());
            }
            i -= path.size();
        }
        throw new IndexOutOfBoundsException("point index out of range");
    }

    @Override
    public void queryEnvelope(Envelope env) {
        env.setCoords(Double.NaN, Double.NaN, Double.NaN, Double.NaN);
        for (List<Point> path : mPaths) {
            for (Point p : path) {
                env.merge(p.getX(), p.getY());
            }
        }
    }

    abstract MultiPath newEmpty();

    @Override
    Geometry map(UnaryOperator<Point> op) {
        MultiPath out = newEmpty();
        for (List<Point> path : mPaths) {
            List<Point> mapped = new ArrayList<Point>();
            for (Point p : path) {
                mapped.add(op.apply(p));
            }
            out.mPaths.add(mapped);
        }
        return out;
    }
}
