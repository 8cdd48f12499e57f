// Stand-in for the ArcGIS Runtime for Android: the map view. No tiles are drawn; it keeps the map's
// centre and resolution (map units per pixel), turns map points into view pixels and back, takes
// taps, long presses and drags from real touch events, and holds the callout as a child view.
// Safe to call from worker threads: view changes and listener calls go to the main thread.
package com.esri.android.map;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import com.esri.android.map.event.OnExtentChangedListener;
import com.esri.android.map.event.OnLongPressListener;
import com.esri.android.map.event.OnSingleTapListener;
import com.esri.android.map.event.OnStatusChangedListener;
import com.esri.core.geometry.Envelope;
import com.esri.core.geometry.Geometry;
import com.esri.core.geometry.Point;
import com.esri.core.geometry.SpatialReference;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class MapView extends android.view.ViewGroup {
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    private final List<Layer> mLayers = new CopyOnWriteArrayList<Layer>();
    private final GestureDetector mGestures;
    private final Object mLock = new Object();
    /** Initial view: central Europe (10 E, 51 N in Web Mercator), about 2 km per pixel. */
    private double mCenterX = 1113194.9;
    private double mCenterY = 6621293.7;
    private double mResolution = 2000;
    private volatile SpatialReference mSpatialReference;
    private volatile boolean mLoaded;
    private volatile OnStatusChangedListener mStatusListener;
    private volatile OnSingleTapListener mSingleTapListener;
    private volatile OnLongPressListener mLongPressListener;
    private volatile OnExtentChangedListener mExtentListener;
    private Callout mCallout;
    /** The callout's content while it is a child (main thread only). */
    View mCalloutView;
    private boolean mPanned;

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mGestures = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                OnSingleTapListener l = mSingleTapListener;
                if (l != null) {
                    l.onSingleTap(e.getX(), e.getY());
                }
                return true;
            }

            @Override
            public void onLongPress(MotionEvent e) {
                OnLongPressListener l = mLongPressListener;
                if (l != null) {
                    l.onLongPress(e.getX(), e.getY());
                }
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float dx, float dy) {
                synchronized (mLock) {
                    mCenterX += dx * mResolution;
                    mCenterY -= dy * mResolution;
                }
                mPanned = true;
                requestLayout();
                return true;
            }
        });
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Only drags pan the map here; there is no pinch or double-tap zoom, which the ArcGIS
        // Runtime map view has.
        mGestures.onTouchEvent(event);
        int action = event.getActionMasked();
        if ((action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) && mPanned) {
            mPanned = false;
            extentChanged();
        }
        return true;
    }

    /** Adds a layer; the first layer with a spatial reference gives the map its reference. */
    public void addLayer(Layer layer) {
        layer.mMapView = this;
        mLayers.add(layer);
        if (mSpatialReference == null && layer.getSpatialReference() != null) {
            mSpatialReference = layer.getSpatialReference();
            runOnMain(this::initialiseWhenReady);
        }
    }

    void removeLayer(Layer layer) {
        mLayers.remove(layer);
        layer.mMapView = null;
    }

    /** Null until the first layer with a reference is added. */
    public SpatialReference getSpatialReference() {
        return mSpatialReference;
    }

    /** True once the map is initialised (reference known and the view has a size). */
    public boolean isLoaded() {
        return mLoaded;
    }

    /** Initialises once the reference is known and the view has a size; tells the status listener. */
    private void initialiseWhenReady() {
        if (!mLoaded && mSpatialReference != null && getWidth() > 0 && getHeight() > 0) {
            // Only INITIALIZED is ever sent, with the map view as its source; ArcGIS Runtime also
            // sends LAYER_LOADED for each layer.
            mLoaded = true;
            OnStatusChangedListener l = mStatusListener;
            if (l != null) {
                l.onStatusChanged(this, OnStatusChangedListener.STATUS.INITIALIZED);
            }
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        mMainHandler.post(this::initialiseWhenReady);
    }

    public void setOnStatusChangedListener(OnStatusChangedListener listener) {
        mStatusListener = listener;
    }

    public void setOnSingleTapListener(OnSingleTapListener listener) {
        mSingleTapListener = listener;
    }

    public void setOnLongPressListener(OnLongPressListener listener) {
        mLongPressListener = listener;
    }

    public void setOnExtentChangedListener(OnExtentChangedListener listener) {
        mExtentListener = listener;
    }

    public synchronized Callout getCallout() {
        if (mCallout == null) {
            mCallout = new Callout(this);
        }
        return mCallout;
    }

    public double getResolution() {
        synchronized (mLock) {
            return mResolution;
        }
    }

    public Point getCenter() {
        synchronized (mLock) {
            return new Point(mCenterX, mCenterY);
        }
    }

    public void setResolution(double resolution) {
        synchronized (mLock) {
            mResolution = resolution;
        }
        extentChanged();
    }

    public void zoomToResolution(Point center, double resolution) {
        synchronized (mLock) {
            mCenterX = center.getX();
            mCenterY = center.getY();
            mResolution = resolution;
        }
        extentChanged();
    }

    /** Centres the map at the point (no animation here). */
    public void centerAt(Point center, boolean animated) {
        synchronized (mLock) {
            mCenterX = center.getX();
            mCenterY = center.getY();
        }
        extentChanged();
    }

    /**
     * Centres the geometry's envelope and picks the resolution that fits it into the view less
     * padding pixels on each side (the padding is ignored when the view is not larger than it).
     */
    public void setExtent(Geometry geometry, int padding) {
        Envelope env = new Envelope();
        geometry.queryEnvelope(env);
        if (env.isEmpty()) {
            return;
        }
        double w = getWidth() - 2 * padding, h = getHeight() - 2 * padding;
        if (w <= 0 || h <= 0) {
            w = getWidth();
            h = getHeight();
        }
        double ew = env.getXMax() - env.getXMin(), eh = env.getYMax() - env.getYMin();
        synchronized (mLock) {
            mCenterX = (env.getXMin() + env.getXMax()) / 2;
            mCenterY = (env.getYMin() + env.getYMax()) / 2;
            if (w > 0 && h > 0 && (ew > 0 || eh > 0)) {
                mResolution = Math.max(ew / w, eh / h);
            }
        }
        extentChanged();
    }

    /** Map point to view pixels (y grows downwards). */
    public Point toScreenPoint(Point mapPoint) {
        synchronized (mLock) {
            return new Point(getWidth() / 2.0 + (mapPoint.getX() - mCenterX) / mResolution,
                    getHeight() / 2.0 - (mapPoint.getY() - mCenterY) / mResolution);
        }
    }

    /** View pixels to map point. */
    public Point toMapPoint(float x, float y) {
        synchronized (mLock) {
            return new Point(mCenterX + (x - getWidth() / 2.0) * mResolution,
                    mCenterY - (y - getHeight() / 2.0) * mResolution);
        }
    }

    public Point toMapPoint(Point screenPoint) {
        return toMapPoint((float) screenPoint.getX(), (float) screenPoint.getY());
    }

    /** Moves the callout with the map and tells the extent listener, on the main thread. */
    private void extentChanged() {
        mMainHandler.post(() -> {
            requestLayout();
            OnExtentChangedListener l = mExtentListener;
            if (l != null) {
                l.onExtentChanged();
            }
        });
    }

    /** Runs r now on the main thread, or posts it there. */
    void runOnMain(Runnable r) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            r.run();
        } else {
            mMainHandler.post(r);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        measureChildren(MeasureSpec.makeMeasureSpec(getMeasuredWidth(), MeasureSpec.AT_MOST),
                MeasureSpec.makeMeasureSpec(getMeasuredHeight(), MeasureSpec.AT_MOST));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            int w = child.getMeasuredWidth(), h = child.getMeasuredHeight();
            if (child == mCalloutView && mCallout != null) {
                int[] p = mCallout.position(w, h);
                child.layout(p[0], p[1], p[0] + w, p[1] + h);
            } else {
                child.layout(0, 0, r - l, b - t);
            }
        }
    }
}
