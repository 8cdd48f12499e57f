// Stand-in for the ArcGIS Runtime for Android: the map's one callout. Its content is a real child
// view of the map view, laid out at the anchor's screen point, so it can be tapped.
package com.esri.android.map;

import android.view.View;
import android.view.ViewGroup;

import com.esri.core.geometry.Point;

public class Callout {
    private final MapView mMapView;
    private View mContent;
    private Point mAnchor;
    private int mOffsetX;
    private int mOffsetY;
    private boolean mShowing;

    Callout(MapView mapView) {
        mMapView = mapView;
    }

    /** Sets the content view (replacing the shown one when showing). */
    public synchronized void setContent(View content) {
        mContent = content;
        if (mShowing) {
            attach();
        }
    }

    /** Moves the callout right by x and up by y pixels from the anchor. */
    public synchronized void setOffset(int x, int y) {
        mOffsetX = x;
        mOffsetY = y;
        mMapView.runOnMain(mMapView::requestLayout);
    }

    public synchronized void show(Point anchor) {
        mAnchor = anchor;
        mShowing = true;
        attach();
    }

    public synchronized void show(Point anchor, View content) {
        mContent = content;
        show(anchor);
    }

    public synchronized void hide() {
        mShowing = false;
        attach();
    }

    public synchronized boolean isShowing() {
        return mShowing;
    }

    /** The shown content view, or null. */
    synchronized View shownContent() {
        return mShowing ? mContent : null;
    }

    /** Left-top of a w x h content: its bottom centre sits at the anchor plus the offset. */
    synchronized int[] position(int w, int h) {
        Point s = mMapView.toScreenPoint(mAnchor);
        return new int[] { (int) s.getX() + mOffsetX - w / 2, (int) s.getY() - mOffsetY - h };
    }

    /** On the main thread: makes the shown content (or none) the map view's callout child. */
    private void attach() {
        mMapView.runOnMain(() -> {
            View shown = shownContent();
            View old = mMapView.mCalloutView;
            if (old != shown) {
                if (old != null) {
                    mMapView.removeView(old);
                }
                mMapView.mCalloutView = shown;
                if (shown != null) {
                    if (shown.getParent() instanceof ViewGroup) {
                        ((ViewGroup) shown.getParent()).removeView(shown);
                    }
                    mMapView.addView(shown);
                }
            }
            mMapView.requestLayout();
        });
    }
}
