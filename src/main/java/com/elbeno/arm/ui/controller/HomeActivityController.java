/*
 * Draws and maintains the home screen's map graphics on an ArcGIS MapView: facility pins with
 * their boundary polygons, gate pins, fuel point pins, the current location or dropped pin, a
 * navigation route, and the tap callouts. Each refresh method cancels the previous task of its
 * kind and starts an AsyncTask. That task reads cursor rows through prepareGraphics and keeps only
 * points near the visible screen. It adds the new graphics and then removes the IDs the layer held
 * before, on a separate thread. A facility refresh also fills mPolygonList with boundaries and
 * starts PolygonLayerAsyncTask to draw them. The map must be marked initialized, and mGraphicLayer
 * and mPolygonLayer must be assigned from outside, because this class never creates them;
 * clearData tears everything down.
 */
package com.elbeno.arm.ui.controller;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.esri.android.map.Callout;
import com.esri.android.map.GraphicsLayer;
import com.esri.android.map.MapView;
import com.esri.core.geometry.Geometry;
import com.esri.core.geometry.GeometryEngine;
import com.esri.core.geometry.Point;
import com.esri.core.geometry.Polygon;
import com.esri.core.geometry.Polyline;
import com.esri.core.geometry.SpatialReference;
import com.esri.core.map.Graphic;
import com.esri.core.symbol.PictureMarkerSymbol;
import com.esri.core.symbol.SimpleFillSymbol;
import com.esri.core.symbol.SimpleLineSymbol;
import com.esri.core.symbol.SimpleMarkerSymbol;
import com.esri.core.symbol.Symbol;
import com.esri.core.tasks.na.Route;
import com.esri.core.tasks.na.RouteDirection;
import com.elbeno.arm.R;
import com.elbeno.arm.datahandler.DatabaseManager;
import com.elbeno.arm.model.Facility;
import com.elbeno.arm.model.POIData;
import com.elbeno.arm.ui.activity.HomeActivity;
import com.elbeno.arm.ui.fragment.DirectionFragment;
import com.elbeno.arm.ui.fragment.SearchFragment;
import com.elbeno.arm.utils.AppPreferences;
import com.elbeno.arm.utils.Utils;
import com.elbeno.arm.utils.Utils.PointsCategory;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * The Class HomeActivityController contains the important methods which perform
 * drawing operations on the MapActivity, fetching/refreshing graphics layer etc
 * on {@link HomeActivity}.
 * 
 */
public class HomeActivityController {

    /**
     * The context is cast to Activity for runOnUiThread and isFinishing, and to HomeActivity for
     * the fragment manager and action bar, so it must be a HomeActivity.
     */
    private Context mContext = null;// Stores the context of the
                                    // MapAcitvity
    private MapView mArcGisMapView = null;// Stores the ArcGis MapView
    /**
     * mGraphicLayer and mPolygonLayer are never created in this class and must be set by the
     * owner. The gate, fuel and current location layers are created lazily by their tasks and
     * added to the map view.
     */
    public GraphicsLayer mPolygonLayer = null;// Contains the Graphics layer for
                                              // the Area Polygon Overlay
    public GraphicsLayer mGraphicLayer = null;// Contains the Graphics layer for
                                              // adding the facilities Pin on
                                              // the MapView
    public GraphicsLayer mGateGraphicLayer = null;// Contains the Graphics layer
                                                  // for adding the Gate Pin on
                                                  // the mapActivity.
    public GraphicsLayer mRefulingPointGraphicLayer = null;// Contains the
                                                           // graphics layer for
                                                           // adding the ESSO
                                                           // Pin on the
                                                           // mapActivity
    public GraphicsLayer mCurrentLocationLayer = null;// Contains the Graphics
                                                      // layer for adding the
                                                      // current location pin
                                                      // on the mapActivity.
    private FacilitiesLayerAsyncTask mFacilitiesLayerAsyncTask = null;// Worker
                                                                      // task
                                                                      // refreshing
                                                                      // the
                                                                      // facility
                                                                      // graphics
                                                                      // layer
    private GatesLayerAsyncTask mGatesLayerAsyncTask = null;// Worker task
                                                            // refreshing the
                                                            // Gate graphics
                                                            // layer
    private FuelPointsLayerAsyncTask mFuelPointsLayerAsyncTask = null;// Worker
                                                                       // task
                                                                       // refreshing
                                                                       // the
                                                                       // Fuel
                                                                       // Points
                                                                       // graphics
                                                                       // layer
    public Map<String, ArrayList<Point>> mPolygonList = null;
    /**
     * Replaced by each refreshCurrentLocation call. Unlike the other four tasks,
     * stopAllLayersAsyncTask does not cancel it.
     */
    private CurrentLocationLayerAsyncTask mCurrentLocationLayerAsyncTask = null;
    private PolygonLayerAsyncTask mPolygonLayerAsyncTask = null;
    /**
     * The three pins are stored by the refresh methods before their tasks run. Route drawing also
     * reuses the facility and gate pins, so those refreshes must have run first for the route
     * endpoints to get picture symbols.
     */
    private PictureMarkerSymbol mFacilityPin = null;// Holds facility Pin
    private PictureMarkerSymbol mGatesPin = null;// Hold Gate pin
    private PictureMarkerSymbol mEssoPin = null;// Holds ESSO pin
    /**
     * Fetched lazily from the map view by whichever method shows a callout first, then shared by
     * every show and hide path.
     */
    public Callout mMapPinCallout = null;
    /**
     * Guards the three point refresh methods and prepareGraphics. It is only read in this class,
     * so the owner must set it once the map is ready.
     */
    public boolean mIsMapInitilized = false;
    public boolean mIsPolygonLayerHidden = false;// Flag to store the current
                                                 // state of polygon layer.
    public boolean mIsPolygonDrawn = false;
    /**
     * When false, a facility refresh still builds its graphics list but leaves the layer and the
     * polygons untouched.
     */
    public boolean mIsSearchScreenVisible = true;
    /**
     * The value -1 means no dropped pin exists, and removePreviousDroppedPin checks for it.
     * Otherwise it holds the graphic ID returned by addGraphic.
     */
    public int mDroppedPinId = -1;
    public int mPolygonId = -1;
    /**
     * Filled by drawNavigationRoute with one text per route direction, index-aligned with
     * mCurDirectionsGeomentry. clearData sets both lists to null.
     */
    public ArrayList<String> mCurDirections = new ArrayList<String>();
    public ArrayList<Geometry> mCurDirectionsGeomentry = null;
    /**
     * The value -1 means no callout type is recorded. showCallout, loadCalloutView and the hide
     * paths write it, and hideOtherCallout reads it to decide whether a callout stays open.
     */
    private int mCallOutType = -1;

    /**
     * Constructor.
     * 
     * @param context
     *            the context
     * @param arcGisMapView
     *            the arc gis map view
     */
    public HomeActivityController(Context context, MapView arcGisMapView) {

        // Only stores references; no layer or task exists until a refresh or draw method runs.
        mContext = context;
        mArcGisMapView = arcGisMapView;

    }

    /**
     * Method to refresh Facilities layer.
     * 
     * @param cursor
     *            the cursor containing the data of the Facilities.
     * @param category
     *            the category type of the point. TYPE_FACILITY in this case.
     * @param pinSymbol
     *            the pin symbol
     */
    public void refreshFacilitiesLayer(Cursor cursor,
            PointsCategory category, PictureMarkerSymbol pinSymbol) {
        // Before the map is initialized the call is ignored entirely, including the pin symbol, so
        // a later call must pass it again.
        if (mIsMapInitilized) {
            mFacilityPin = pinSymbol;
            if (mFacilitiesLayerAsyncTask != null) {
                // cancel(true) interrupts the task and suppresses onPostExecute. doInBackground
                // here never checks isCancelled, though, so a cancelled task can still finish its
                // layer work alongside the new one.
                mFacilitiesLayerAsyncTask.cancel(true);
                mFacilitiesLayerAsyncTask = null;
            }
            // An AsyncTask instance can run only once, so every refresh builds a new task around
            // the given cursor.
            mFacilitiesLayerAsyncTask = new FacilitiesLayerAsyncTask(cursor,
                    category);
            mFacilitiesLayerAsyncTask.execute();
        }
    }

    /**
     * Method to refresh Gates layer.
     * 
     * @param cursor
     *            the cursor containing the data of the gates.
     * @param category
     *            the category type of the point. TYPE_GATE in this case.
     * @param pinSymbol
     *            the pin symbol
     */
    public void refreshGatesLayer(Cursor cursor, PointsCategory category,
            PictureMarkerSymbol pinSymbol) {
        // Same cancel-and-restart pattern as the facility refresh, with the gate pin stored for
        // GatesLayerAsyncTask.
        if (mIsMapInitilized) {
            mGatesPin = pinSymbol;
            if (mGatesLayerAsyncTask != null) {
                mGatesLayerAsyncTask.cancel(true);
                mGatesLayerAsyncTask = null;
            }
            mGatesLayerAsyncTask = new GatesLayerAsyncTask(cursor, category);
            mGatesLayerAsyncTask.execute();
        }
    }

    /**
     * Method to refresh Fuel points layer.
     * 
     * @param cursor
     *            the cursor containing the data of the Fuel Points.
     * @param category
     *            the category type of the point. TYPE_ESSO in this case.
     * @param pinSymbol
     *            the pin symbol
     */
    public void refreshRefuelPointsLayer(Cursor cursor,
            PointsCategory category, PictureMarkerSymbol pinSymbol) {
        // Same pattern again, storing the fuel point pin for FuelPointsLayerAsyncTask.
        if (mIsMapInitilized) {
            mEssoPin = pinSymbol;
            if (mFuelPointsLayerAsyncTask != null) {
                mFuelPointsLayerAsyncTask.cancel(true);
                mFuelPointsLayerAsyncTask = null;
            }
            mFuelPointsLayerAsyncTask = new FuelPointsLayerAsyncTask(cursor,
                    category);
            mFuelPointsLayerAsyncTask.execute();
        }
    }

    /**
     * Method to update current location position.
     * 
     * @param location
     *            the current location.
     * @param category
     *            the category type of the point. TYPE_CURRENT_LOCATION in this
     *            case.
     * @return the current location layer async task
     */
    public CurrentLocationLayerAsyncTask refreshCurrentLocation(
            Location location, PointsCategory category) {
        // Unlike the other refreshes, this one does not check mIsMapInitilized before starting.
        if (mCurrentLocationLayerAsyncTask != null) {
            mCurrentLocationLayerAsyncTask.cancel(true);
            mCurrentLocationLayerAsyncTask = null;
        }
        mCurrentLocationLayerAsyncTask = new CurrentLocationLayerAsyncTask(
                location, category);
        mCurrentLocationLayerAsyncTask.execute();
        // The running task is handed back so the caller can observe or cancel it.
        return mCurrentLocationLayerAsyncTask;
    }

    /**
     * Clear old markers.
     * 
     * @param oldMarkerLayerIDs
     *            the old marker layer i ds
     * @param markerType
     *            the markerType. Possible values can be one of the following
     * 
     *            1.TYPE_FACILITY. 2.TYPE_GATE. 3.TYPE_ESSO. 4.TYPE_POLYON.
     */
    private void clearOldMarker(final int[] oldMarkerLayerIDs,
            final int markerType) {
        // A null or empty ID array starts no thread, so nothing is removed.
        if (oldMarkerLayerIDs != null && oldMarkerLayerIDs.length > 0) {
            // The removal runs after the new graphics were added. The layer briefly holds both
            // sets rather than none.
            Thread markerThread = new Thread(new Runnable() {
                @Override
                public void run() {
                    for (int i = 0; i < oldMarkerLayerIDs.length; i++) {
                        // The marker type chooses the layer by category id. An id matching no
                        // branch, or a layer that has become null, makes each iteration a no-op.
                        if (markerType == PointsCategory.TYPE_FACILITY.id
                                && mGraphicLayer != null) {
                            mGraphicLayer.removeGraphic(oldMarkerLayerIDs[i]);
                        } else if (markerType == PointsCategory.TYPE_GATE.id
                                && mGateGraphicLayer != null) {
                            mGateGraphicLayer.removeGraphic(oldMarkerLayerIDs[i]);
                        } else if (markerType == PointsCategory.TYPE_ESSO.id
                                && mRefulingPointGraphicLayer != null) {
                            mRefulingPointGraphicLayer
                                    .removeGraphic(oldMarkerLayerIDs[i]);
                        } else if (markerType == PointsCategory.TYPE_POLYON.id
                                && mPolygonLayer != null) {
                            mPolygonLayer.removeGraphic(oldMarkerLayerIDs[i]);
                        }
                    }
                }
            });
            markerThread.start();
        }

    }

    /**
     * Cancels all running layer refresh tasks.
     */
    public void stopAllLayersAsyncTask() {
        // Cancels the facility, gate, fuel point and polygon tasks and clears their references.
        // The current location task is left running.
        if (mFacilitiesLayerAsyncTask != null) {
            mFacilitiesLayerAsyncTask.cancel(true);
            mFacilitiesLayerAsyncTask = null;
        }
        if (mGatesLayerAsyncTask != null) {
            mGatesLayerAsyncTask.cancel(true);
            mGatesLayerAsyncTask = null;
        }
        if (mFuelPointsLayerAsyncTask != null) {
            mFuelPointsLayerAsyncTask.cancel(true);
            mFuelPointsLayerAsyncTask = null;
        }
        if (mPolygonLayerAsyncTask != null) {
            mPolygonLayerAsyncTask.cancel(true);
            mPolygonLayerAsyncTask = null;
        }
    }

    /**
     * Converts each point of the cursor from Lat,Long to map coordinates and
     * creates a graphic for each point that is visible on the map.
     * 
     * @param cursor
     *            the cursor
     * @param category
     *            the category
     * @param symbolSize
     *            the tolerance around the screen rectangle
     * @param pictureMarkerSymbol
     *            the picture marker symbol
     * @return the list of graphics points
     */
    private ArrayList<Graphic> prepareGraphics(Cursor cursor,
            PointsCategory category, int symbolSize,
            PictureMarkerSymbol pictureMarkerSymbol) {
        // Returning null here makes every caller skip its layer update, because each caller checks
        // for null before touching a layer.
        if (!mIsMapInitilized) {// If map is not initialized, skip to avoid
                                // exceptions while updating map
            return null;
        }
        ArrayList<Graphic> graphicsList = null;
        // An empty cursor returns null without resetting mPolygonList.
        if (cursor.moveToFirst()) {
            // mPolygonList is rebuilt from scratch for facility rows only. Gate and fuel cursors
            // leave the existing boundaries in place.
            if (category == PointsCategory.TYPE_FACILITY) {
                if (mPolygonList == null) {
                    mPolygonList = new HashMap<String, ArrayList<Point>>();
                } else {
                    mPolygonList.clear();
                }
            }
            // After each row the loop moves to the next row, and stops once the cursor runs out,
            // is closed, or the activity is finishing. Rows read so far still produce their
            // graphics.
            do {
                StringBuilder objectName = new StringBuilder();
                String[] objCoords = null;
                if (category == PointsCategory.TYPE_FACILITY) {
                    objectName.append(cursor.getString(cursor.getColumnIndex("fac_name")));
                    // Boundaries are collected for at most 111 facilities
                    if(mPolygonList.size() < 111) {
                        // The 111 limit counts map entries, not facilities. A facility whose
                        // boundary string holds three parts split by '|' takes three entries, so
                        // fewer facilities fit.
                        extractBoundaries(cursor.getString(cursor.getColumnIndex("polygon_outer_coord")),cursor.getLong(cursor.getColumnIndex("_id")), false);
                    }
                    // The pin of a facility is placed at a point derived by Utils from its outer
                    // polygon string, not at a stored x/y column.
                    objCoords = Utils.calculateFacilityCoords(
                            cursor.getString(cursor.getColumnIndex("polygon_outer_coord")));
                } else if (category == PointsCategory.TYPE_GATE) {
                    objectName.append(cursor.getString(cursor
                            .getColumnIndex("fac_name")))
                            .append(",")
                            .append(cursor.getString(cursor
                                    .getColumnIndex("gate_name")));
                    // Gates and fuel points read their position directly from the x_coord and
                    // y_coord columns, as strings.
                    objCoords = new String[] {
                            cursor.getString(cursor.getColumnIndex("x_coord")),
                            cursor.getString(cursor.getColumnIndex("y_coord")) };
                } else if (category == PointsCategory.TYPE_ESSO) {
                    objectName.append(cursor.getString(cursor
                            .getColumnIndex("street")));
                    objCoords = new String[] {
                            cursor.getString(cursor.getColumnIndex("x_coord")),
                            cursor.getString(cursor.getColumnIndex("y_coord")) };
                }
                // Categories other than facility, gate and fuel point leave objCoords null, so
                // their rows add nothing.
                if (objCoords != null) {
                    // Double.parseDouble throws on a null or non-numeric coordinate string, which
                    // ends the task's doInBackground.
                    Point pt = Utils.convertToEsri(
                            Double.parseDouble(objCoords[0]),
                            Double.parseDouble(objCoords[1]), mArcGisMapView);
                    if (pt != null) {
                        // The list is created once any point converts, even if every graphic is
                        // then rejected as off screen. Callers therefore check both for null and
                        // for size greater than zero.
                        if (graphicsList == null) {
                            graphicsList = new ArrayList<Graphic>();
                        }
                        Graphic gr = getGraphic(pt, symbolSize,
                                pictureMarkerSymbol, objectName, category,
                                cursor.getLong(cursor.getColumnIndex("_id")));
                        if (gr != null)
                            graphicsList.add(gr);
                    }
                }
            } while (cursor.moveToNext() == true && cursor.isClosed() == false&&!((Activity)mContext).isFinishing());
        }
        // The result is null when the map is not initialized, the cursor is empty, or no row
        // produced a convertible point.
        return graphicsList;
    }

    /**
     * Get the graphic object for the respective point.
     * 
     * @param pt
     *            the pt
     * @param symbolSize
     *            the tolerance around the screen rectangle
     * @param pictureMarkerSymbol
     *            the picture marker symbol
     * @param calloutContent
     *            the callout content
     * @param category
     *            the category
     * @param id
     *            the id
     * @return the graphic
     */
    public Graphic getGraphic(Point pt, int symbolSize,
            PictureMarkerSymbol pictureMarkerSymbol, StringBuilder calloutContent,
            PointsCategory category, long id) {
        Graphic gr = null;
        Map<String, Object> map = null;
        // Each graphic carries three attributes: the display name under a key made from the screen
        // Y value, and the pin type and pin id under string-resource keys. findGraphicInLayer
        // finds the name by excluding the other two keys.
        map = new HashMap<String, Object>();

        // The drawing rectangle is the view's visible area in screen pixels, the same space
        // toScreenPoint returns.
        Rect r = new Rect();
        mArcGisMapView.getDrawingRect(r);

        Point screenPoint = mArcGisMapView.toScreenPoint(pt);
        // A point counts as visible if it is inside the rectangle when shifted by symbolSize
        // down-right or up-left. With a 0..1080 by 0..1920 rectangle and size 100, a point at
        // (-50, 500) is kept because (50, 600) is inside. A point at (-150, 500) yields null
        // because both (-50, 600) and (-250, 400) are outside.
        if (r.contains((int) screenPoint.getX() + symbolSize,
                (int) screenPoint.getY() + symbolSize)
                || r.contains((int) screenPoint.getX() - symbolSize,
                        (int) screenPoint.getY() - symbolSize)) {
            // The key is a number string only, so two graphics at the same screen height share the
            // key text. This does no harm, because each graphic has its own map.
            map.put(String.valueOf(screenPoint.getY()), calloutContent.toString());
            map.put(mContext.getResources().getString(R.string.key_pin_type),
                    category.id);
            map.put(mContext.getResources().getString(R.string.key_pin_id), id);

            // Without a picture symbol a 40-pixel blue cross is drawn. findGraphicInLayer reads
            // symbol size only when a symbol exists and casts it to PictureMarkerSymbol.
            if (pictureMarkerSymbol == null) {
                gr = new Graphic(pt, new SimpleMarkerSymbol(Color.BLUE,
                        40, SimpleMarkerSymbol.STYLE.CROSS), map, 2);
            } else {
                // Draw order 2 places pins above the polygons, which use order 1. Order 3 is
                // reserved for the current location pin, which findGraphicInLayer recognizes by
                // it.
                gr = new Graphic(pt, pictureMarkerSymbol, map,
                        2);
            }
        }
        return gr;
    }

    /**
     * The Class PolygonLayerAsyncTask creates a GraphicsLayer on the map to
     * represent facilities as polygons.
     */
    class PolygonLayerAsyncTask extends AsyncTask<Void, Void, Void> {
        String facilityId;
        Point point;
        Map<String, ArrayList<Point>> polygonBoundryList;

        /**
         * Constructor.
         * 
         * @param polygonBoundryList
         *            {@link java.util.Map} of polygon points to be drawn of the
         *            Key:Value as <b>[String,ArrayList][id: list of polygon
         *            points]</b>.
         */
        public PolygonLayerAsyncTask(
                Map<String, ArrayList<Point>> polygonBoundryList) {
            // The map is stored by reference. drawPolygon copies it before iterating.
            this.polygonBoundryList = polygonBoundryList;
        }

        /*
         * (non-Javadoc)
         * 
         * @see android.os.AsyncTask#doInBackground(Params[])
         */
        @Override
        protected Void doInBackground(Void... params) {
            // All work, including adding graphics to the layer, happens on the background thread;
            // onPostExecute does nothing.
            drawPolygon(polygonBoundryList);
            return null;
        }

        /*
         * (non-Javadoc)
         * 
         * @see android.os.AsyncTask#onPostExecute(java.lang.Object)
         */
        @Override
        protected void onPostExecute(Void result) {

        }

    }

    /**
     * Draw polygon.
     * 
     * @param polygonBoundryList
     *            the polygon boundaries to draw
     */
    private void drawPolygon(Map<String, ArrayList<Point>> polygonBoundryList) {
        // Drawing always marks the layer as shown and drawn, but updatePolygonVisibility at the
        // end decides actual visibility.
        mIsPolygonLayerHidden = false;// making it false, so we can identify
                                      // current state of the polygon layer
        mIsPolygonDrawn = true;
        // The IDs are captured before any new polygon is added, so only the previous set is
        // removed afterwards.
        int[] oldPolygonMakerIds = mPolygonLayer.getGraphicIDs();
        // With an empty or null map, or a finishing activity, nothing is drawn, but the old
        // polygons are still removed below.
        if (polygonBoundryList != null && polygonBoundryList.size() > 0&&!((Activity)mContext).isFinishing()) {
            // Iterate over a copy so the shared list can change meanwhile
            Map<String, ArrayList<Point>> tempPolygonBoundryList = new HashMap<String, ArrayList<Point>>(
                    polygonBoundryList);
            Iterator<Map.Entry<String, ArrayList<Point>>> entries = tempPolygonBoundryList
                    .entrySet().iterator();
            while (entries.hasNext()) {
                Map.Entry<String, ArrayList<Point>> entry = entries.next();
                ArrayList<Point> value = entry.getValue();
                // Each entry becomes one polygon ring. The first point starts the path and each
                // later point extends it, after every point is projected into the map view's
                // spatial reference.
                Polygon polygon = new Polygon();
                polygon.startPath(GeometryEngine.project(value.get(0).getX(),
                        value.get(0).getY(), mArcGisMapView
                                .getSpatialReference()));

                // If the activity starts finishing partway through, the loop stops and the shorter
                // ring is still added.
                for (int i = 1; value.size() >= 1 && i < value.size()&&!((Activity)mContext).isFinishing(); i++) {
                    polygon.lineTo(GeometryEngine.project(value.get(i).getX(),
                            value.get(i).getY(), mArcGisMapView
                                    .getSpatialReference()));

                }
                // A red fill at alpha 40 out of 255 keeps the map readable beneath, with a
                // one-pixel red outline.
                SimpleFillSymbol sym = new SimpleFillSymbol(Color.RED);
                sym.setAlpha(40);
                sym.setOutline(new SimpleLineSymbol(Color.RED, 1));
                // Draw order 1 keeps the polygons beneath the pins.
                Graphic g = new Graphic(polygon, sym, 1);
                mPolygonLayer.addGraphic(g);
            }
            if (tempPolygonBoundryList != null) {
                tempPolygonBoundryList.clear();
            }
        }
        // The polygons that were present before this draw are removed on a separate thread after
        // the new ones are added.
        clearOldMarker(oldPolygonMakerIds,
                PointsCategory.TYPE_POLYON.id);
        // Visibility is decided again after every draw, so a redraw at a zoomed-out resolution
        // stays hidden.
        updatePolygonVisibility();
    }

    /**
     * Updates the visibility of the polygon layer.
     */
    public void updatePolygonVisibility() {

        // The fragment in R.id.container chooses the rule: the search screen shows the polygons,
        // and the direction screen ties them to the action bar.
        Fragment fragment = ((HomeActivity) mContext)
                .getSupportFragmentManager().findFragmentById(R.id.container);
        // The resolution is truncated to int before the check. For example, 800.9 becomes 800 and
        // still counts as zoomed in, while 801.2 hides the layer. With any other fragment in the
        // container, visibility is left as it was.
        if ((int) mArcGisMapView.getResolution() <= 800) {
            if (fragment instanceof SearchFragment) {
                mPolygonLayer.setVisible(true);
            } else if (fragment instanceof DirectionFragment) {
                // On the direction screen, polygons are shown only while the action bar is
                // showing.
                ActionBar actionBar = ((HomeActivity) mContext)
                        .getActionBar();
                if (actionBar.isShowing()) {
                    mPolygonLayer.setVisible(true);
                } else {
                    mPolygonLayer.setVisible(false);
                }
            }
        } else {
            // Above resolution 800 the layer is hidden whatever fragment is showing.
            mPolygonLayer.setVisible(false);
        }
    }

    /**
     * Extract the multiple Boundaries that can exist for particular facility and
     * store each boundary points list in the polygon list with an unique id
     * associated to the respective boundaries list.
     * <p>
     * <b>multiple polygons in multiPolygonCoords are separated by '|'</b>
     * </p>
     * 
     * @param multiPolygonCoords
     *            the multi polygon coords
     * @param facilityId
     *            the id of the facility that holds the polygon boundary points
     * @param isBoundaryListReset
     *            the list is cleared and re-created if the value is set to true
     */
    private void extractBoundaries(final String multiPolygonCoords,
            final long facilityId, boolean isBoundaryListReset) {

        // With the reset flag set, the shared list starts empty. Without it, entries for this
        // facility are added to or replace entries already there.
        if (isBoundaryListReset) {
            if (mPolygonList == null) {
                mPolygonList = new HashMap<String, ArrayList<Point>>();
            } else {
                mPolygonList.clear();
            }
        }
        // Parts split by '|' get separate keys. For facility 42 with "a|b|c" the keys are "42",
        // "42|1" and "42|2", so each ring is drawn as its own polygon.
        if (multiPolygonCoords.contains("|")) {
            String multiPoly[] = multiPolygonCoords.split("\\|");
            for (int index = 0; index < multiPoly.length; index++) {
                // When the list is null and no reset was requested, the boundaries are discarded
                // rather than stored.
                if (mPolygonList != null) {
                    if (index == 0)
                        mPolygonList.put(String.valueOf(facilityId),
                                Utils.getCoordsAsPoints(multiPoly[index]));
                    else
                        mPolygonList.put(
                                String.valueOf(facilityId).concat("|" + index),
                                Utils.getCoordsAsPoints(multiPoly[index]));
                }
            }
        } else if (mPolygonList != null) {
            // A single-part boundary is stored under the bare facility id, replacing any earlier
            // entry with that key.
            mPolygonList.put(String.valueOf(facilityId),
                    Utils.getCoordsAsPoints(multiPolygonCoords));
        }
    }
    /**
     * Builds the current location pin on a background thread, moves the map to it, and shares its
     * layer with the dropped pin.
     */
    public class CurrentLocationLayerAsyncTask extends
            AsyncTask<Void, Void, Void> {
        Location currentLocation;
        PointsCategory pintType;

        public CurrentLocationLayerAsyncTask(Location location, PointsCategory category) {
            currentLocation = location;
            pintType = category;
        }

        @Override
        protected Void doInBackground(Void... params) {
            // Any category other than TYPE_CURRENT_LOCATION makes the task do nothing except
            // dismiss the progress dialog.
            if (pintType.equals(PointsCategory.TYPE_CURRENT_LOCATION)) {
                Point pt = new Point(currentLocation.getLongitude(),
                        currentLocation.getLatitude());

                // The location is built as a WGS84 point with longitude as X and latitude as Y,
                // then projected into the map's spatial reference for zooming.
                Point projectedPoint = (Point) GeometryEngine.project(pt,
                        SpatialReference.create(SpatialReference.WKID_WGS84),
                        mArcGisMapView.getSpatialReference());
                mArcGisMapView.zoomToResolution(projectedPoint, 450);

                Map<String, Object> map = null;
                map = new HashMap<String, Object>();
                // The name key is the latitude string, and the pin id is 0. findGraphicInLayer
                // locates the name by excluding the type and id keys, so any key text works.
                map.put(String.valueOf(pt.getY()), "Current Location");
                map.put(mContext.getResources().getString(R.string.key_pin_type),
                        pintType.id);
                map.put(mContext.getResources().getString(R.string.key_pin_id), 0L);

                Rect rect = new Rect();
                mArcGisMapView.getDrawingRect(rect);

                Point tmpPointRef;
                // The pin position goes through Utils.convertToEsri, then to screen and back to a
                // map point. The graphic sits where that round trip lands.
                tmpPointRef = Utils.convertToEsri(
                        pt.getX(), pt.getY(),
                        mArcGisMapView);
                Point currentLocationPoint = mArcGisMapView
                        .toScreenPoint(tmpPointRef);

                if (rect != null && currentLocationPoint != null) {

                    BitmapDrawable currentLocationPinMarker = new BitmapDrawable(
                            mContext.getResources(), BitmapFactory
                                    .decodeResource(mContext.getResources(),
                                            R.drawable.location_current));

                    Point gr_pt = mArcGisMapView
                            .toMapPoint(currentLocationPoint);
                    Graphic graphic = new Graphic(
                            gr_pt,
                            (new PictureMarkerSymbol(currentLocationPinMarker)),
                            map, 3);
                    // This setResolution runs after the earlier zoom, so the final resolution is
                    // 50 around whatever center the zoom left.
                    mArcGisMapView.setResolution(50);

                    // dropPinOnMap uses the same layer, so showing the current location removes
                    // any dropped pin, and dropping a pin removes the current location.
                    if (mCurrentLocationLayer == null) {
                        mCurrentLocationLayer = new GraphicsLayer();
                        mArcGisMapView.addLayer(mCurrentLocationLayer);
                    } else {
                        mCurrentLocationLayer.removeAll();
                    }
                    mCurrentLocationLayer.addGraphic(graphic);

                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            // The progress dialog is dismissed only through onPostExecute, which a cancelled task
            // skips.
            Utils.dismissProgressDialog();
        }

    }

    /**
     * Rebuilds the facility pins and then starts the polygon task for the boundaries that
     * prepareGraphics collected.
     */
    class FacilitiesLayerAsyncTask extends AsyncTask<Void, Void, ArrayList<Graphic>> {
        String facilityId;
        Point point;
        Cursor facilitiesCursor;
        PointsCategory facilitiesCategory;

        public FacilitiesLayerAsyncTask(Cursor facilitiesCursor, PointsCategory category) {
            this.facilitiesCursor = facilitiesCursor;
            this.facilitiesCategory = category;

        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        /*
         * (non-Javadoc)
         * 
         * @see android.os.AsyncTask#doInBackground(Params[])
         */
        @Override
        protected ArrayList<Graphic> doInBackground(Void... params) {

            // A tolerance of 100 pixels keeps pins whose shifted position falls on screen, so pins
            // just past the edge are still drawn.
            ArrayList<Graphic> facilitiesGraphicsList = prepareGraphics(
                    facilitiesCursor, facilitiesCategory,
                    100, mFacilityPin);
            
            // Nothing changes on the map when no graphics were built, when the search screen is
            // not visible, or when the layer has not been assigned.
            if ((facilitiesGraphicsList != null && facilitiesGraphicsList.size() > 0)
                    && mIsSearchScreenVisible && mGraphicLayer != null) {
                // If mGraphicLayer holds a graphic under mDroppedPinId, it is added again and
                // mDroppedPinId takes the new ID that addGraphic returns.
                Graphic graphic = mGraphicLayer
                        .getGraphic(mDroppedPinId);
                if (graphic != null) {
                    mDroppedPinId = mGraphicLayer.addGraphic(graphic);
                }
                // The IDs taken here include everything in the layer before the new pins, and
                // clearOldMarker removes exactly those after the addition.
                int[] oldMarkerLayerIDs = mGraphicLayer.getGraphicIDs();
                mGraphicLayer.addGraphics(facilitiesGraphicsList
                        .toArray(new Graphic[facilitiesGraphicsList.size()]));
                clearOldMarker(oldMarkerLayerIDs, PointsCategory.TYPE_FACILITY.id);
                // For TYPE_FACILITY, mPolygonList is non-null here because prepareGraphics created
                // it before reading rows.
                if (!((Activity)mContext).isFinishing()
                        && mPolygonList.size() > 0) {
                    if (mPolygonLayerAsyncTask != null) {
                        mPolygonLayerAsyncTask.cancel(true);
                        mPolygonLayerAsyncTask = null;
                    }
                    // The live shared map is passed. drawPolygon copies it, so later changes by
                    // extractBoundaries do not affect an iteration already under way.
                    mPolygonLayerAsyncTask = new PolygonLayerAsyncTask(mPolygonList);
                    mPolygonLayerAsyncTask.execute();
                }
            }
            return facilitiesGraphicsList;
        }

        /*
         * (non-Javadoc)
         * 
         * @see android.os.AsyncTask#onPostExecute(java.lang.Object)
         */
        @Override
        protected void onPostExecute(ArrayList<Graphic> result) {

        }

    }

    /**
     * Rebuilds the gate pins into their own layer, which it creates on first use.
     */
    class GatesLayerAsyncTask extends AsyncTask<Void, Void, Void> {

        Cursor gatesCursor;
        PointsCategory gatesCategory;

        public GatesLayerAsyncTask(Cursor gatesCursor, PointsCategory category) {
            this.gatesCursor = gatesCursor;
            this.gatesCategory = category;

        }

        /*
         * (non-Javadoc)
         * 
         * @see android.os.AsyncTask#doInBackground(Params[])
         */
        @Override
        protected Void doInBackground(Void... params) {
            // The gate layer is created and added visible even when the cursor yields no graphics,
            // unlike the fuel point layer.
            if (mGateGraphicLayer == null) {
                mGateGraphicLayer = new GraphicsLayer();
                mArcGisMapView.addLayer(mGateGraphicLayer);
            }
            ArrayList<Graphic> gatesGraphicsList = prepareGraphics(gatesCursor,
                    gatesCategory, 100, mGatesPin);
            if (gatesGraphicsList != null && gatesGraphicsList.size() > 0) {

                int[] oldGateMarkerLayerIDs = mGateGraphicLayer
                        .getGraphicIDs();
                mGateGraphicLayer.addGraphics(gatesGraphicsList
                        .toArray(new Graphic[gatesGraphicsList.size()]));
                clearOldMarker(oldGateMarkerLayerIDs,
                        PointsCategory.TYPE_GATE.id);
            }
            return null;
        }

        /*
         * (non-Javadoc)
         * 
         * @see android.os.AsyncTask#onPostExecute(java.lang.Object)
         */
        @Override
        protected void onPostExecute(Void result) {
        }

    }

    /**
     * Rebuilds the fuel point pins in a layer that is created hidden.
     */
    class FuelPointsLayerAsyncTask extends AsyncTask<Void, Void, Void> {
        Cursor fuelPointsCursor;
        PointsCategory fuelCategory;

        public FuelPointsLayerAsyncTask(Cursor fuelPointsCursor,
                PointsCategory category) {
            this.fuelPointsCursor = fuelPointsCursor;
            this.fuelCategory = category;
        }

        /*
         * (non-Javadoc)
         * 
         * @see android.os.AsyncTask#doInBackground(Params[])
         */
        @Override
        protected Void doInBackground(Void... params) {
            ArrayList<Graphic> fuelPointsGraphicsList = prepareGraphics(
                    fuelPointsCursor, fuelCategory,
                    100, mEssoPin);
            // At least one fuel point is needed. None leaves the existing layer
            // untouched, and the layer is not created in that case either.
            if (fuelPointsGraphicsList != null
                    && fuelPointsGraphicsList.size() > 0) {
                if (mRefulingPointGraphicLayer == null) {
                    mRefulingPointGraphicLayer = new GraphicsLayer();
                    // The new layer starts hidden, so fuel points appear only once something else
                    // sets the layer visible. showCallout(x, y) also skips hidden layers.
                    mRefulingPointGraphicLayer.setVisible(false);
                    mArcGisMapView.addLayer(mRefulingPointGraphicLayer);
                }
                int[] oldESSOMarkerLayerIDs = mRefulingPointGraphicLayer
                        .getGraphicIDs();
                mRefulingPointGraphicLayer.addGraphics(fuelPointsGraphicsList
                        .toArray(new Graphic[fuelPointsGraphicsList.size()]));
                clearOldMarker(oldESSOMarkerLayerIDs,
                        PointsCategory.TYPE_ESSO.id);
            }

            return null;
        }

        /*
         * (non-Javadoc)
         * 
         * @see android.os.AsyncTask#onPostExecute(java.lang.Object)
         */
        @Override
        protected void onPostExecute(Void result) {
        }

    }

    /**
     * Method to draw Route along with the start and end points pin and draw the
     * boundaries for each facilities where starts and ends.
     * 
     * @param layoutNavigation
     *            the layout view containing the navigation details.
     * @param route
     *            the Route (Contains the geographical data required for drawing
     *            route)
     * @param startPoint
     *            the {@link com.elbeno.arm.model.POIData} of the source POI
     * @param endPoint
     *            the {@link com.elbeno.arm.model.POIData} of the destination
     *            POI
     * @param srcPoint
     *            the source {@link com.esri.core.symbol.PictureMarkerSymbol Symbol}
     * @param destPoint
     *            the destination {@link com.esri.core.symbol.PictureMarkerSymbol
     *            Symbol}
     */
    public void drawNavigationRoute(final View layoutNavigation,
            final Route route, final POIData startPoint,
            final POIData endPoint, final PictureMarkerSymbol srcPoint,
            final PictureMarkerSymbol destPoint) {
        // Route graphics are built and added on a background thread. The map extent and the
        // navigation layout change in onPostExecute on the UI thread.
        new AsyncTask<Void, Void, Void>() {
            Graphic startGatePointGraphic, startFacilityPointGraphic,
                    endGatePointGraphic, destinationFacilityPointGraphic;

            @Override
            protected void onPreExecute() {
                super.onPreExecute();

            }

            @Override
            protected Void doInBackground(Void... params) {
                // The four endpoint graphics are cleared because the branches below set only some
                // of them.
                startGatePointGraphic = null;
                endGatePointGraphic = null;
                startFacilityPointGraphic = null;
                destinationFacilityPointGraphic = null;
                // Each direction adds its text and its geometry at the same index, so the two
                // lists stay aligned. The attribute map built per direction is not stored
                // anywhere.
                if (mCurDirections != null) {
                    mCurDirections.clear();
                }
                Symbol routeSymbol = new SimpleLineSymbol(mContext
                        .getResources().getColor(R.color.map_mark), 3.0f);
                if (mCurDirectionsGeomentry == null) {
                    mCurDirectionsGeomentry = new ArrayList<Geometry>();
                } else {
                    mCurDirectionsGeomentry.clear();
                }

                for (RouteDirection direction : route.getRoutingDirections()) {
                    Map<String, Object> directionAttribs = new HashMap<String, Object>();
                    directionAttribs.put("text", direction.getText());
                    directionAttribs.put("time", direction.getMinutes());
                    directionAttribs.put("length", direction.getLength());
                    mCurDirectionsGeomentry.add(direction.getGeometry());
                    mCurDirections.add(direction.getText());
                }
                Map<String, Object> spMap = new HashMap<String, Object>();
                // The endpoint maps key the name by longitude, unlike the screen-Y keys elsewhere.
                // The callout code finds the name by excluding the type and id keys, so it still
                // works.
                spMap.put(String.valueOf(startPoint.getLongitude()),
                        startPoint.getName());
                spMap.put(
                        mContext.getResources().getString(R.string.key_pin_type),
                        startPoint.getPOIType());
                spMap.put(mContext.getResources().getString(R.string.key_pin_id),
                        startPoint.getPOIId());

                Map<String, Object> epMap = new HashMap<String, Object>();
                epMap.put(String.valueOf(endPoint.getLongitude()),
                        endPoint.getName());
                epMap.put(
                        mContext.getResources().getString(R.string.key_pin_type),
                        endPoint.getPOIType());
                epMap.put(mContext.getResources().getString(R.string.key_pin_id),
                        endPoint.getPOIId());

                // The route geometry is assumed to be a Polyline. The source and destination pins
                // are placed on its first and last vertex.
                Graphic routeGraphic = new Graphic(route
                        .getRouteGraphic().getGeometry(), routeSymbol);

                // Draw order 2 matches the other pins. The picture symbols passed in mark the
                // route's endpoints.
                Graphic sourcePointAtRouteGraphic = new Graphic(
                        ((Polyline) routeGraphic.getGeometry()).getPoint(0),
                        srcPoint, spMap, 2);

                Graphic destinationPointAtRouteGraphic = new Graphic(
                        ((Polyline) routeGraphic.getGeometry())
                                .getPoint(((Polyline) routeGraphic
                                        .getGeometry()).getPointCount() - 1),
                        destPoint, epMap, 2);

                // When neither end is a fuel point, both ends get gate pins at the route endpoints
                // and a facility pin at the facility's own position.
                if (startPoint != null
                        && startPoint.getPOIType() != PointsCategory.TYPE_ESSO.id
                        && endPoint != null
                        && endPoint.getPOIType() != PointsCategory.TYPE_ESSO.id) {

                    startGatePointGraphic = new Graphic(
                            ((Polyline) routeGraphic.getGeometry()).getPoint(0),
                            mGatesPin, spMap, 2);
                    endGatePointGraphic = new Graphic(
                            ((Polyline) routeGraphic.getGeometry())
                                    .getPoint(((Polyline) routeGraphic
                                            .getGeometry()).getPointCount() - 1),
                            mGatesPin, epMap, 2);
                    // The start lookup resets mPolygonList and the destination lookup appends to
                    // it, so the list ends up holding both facilities' boundaries.
                    startFacilityPointGraphic = getStartFacilityPointGraphic(
                            startPoint, true);
                    destinationFacilityPointGraphic = getDestinationFacilityPointGraphic(
                            endPoint, false);
                } else if (startPoint != null
                        && startPoint.getPOIType() == PointsCategory.TYPE_ESSO.id) {
                    // This branch runs whenever the start is a fuel point, even if the end is one
                    // too. Only the destination side gets a gate pin and a facility, and the list
                    // is reset to that facility's boundaries.
                    endGatePointGraphic = new Graphic(
                            ((Polyline) routeGraphic.getGeometry())
                                    .getPoint(((Polyline) routeGraphic
                                            .getGeometry()).getPointCount() - 1),
                            mGatesPin, epMap, 2);
                    destinationFacilityPointGraphic = getDestinationFacilityPointGraphic(
                            endPoint, true);

                } else if (endPoint != null
                        && endPoint.getPOIType() == PointsCategory.TYPE_ESSO.id) {
                    // The start side alone gets a gate pin and a facility, and the boundary list
                    // is reset to the start facility.
                    startGatePointGraphic = new Graphic(
                            ((Polyline) routeGraphic.getGeometry()).getPoint(0),
                            mGatesPin, spMap, 2);

                    startFacilityPointGraphic = getStartFacilityPointGraphic(
                            startPoint, true);
                }

                if (mPolygonLayerAsyncTask != null) {
                    mPolygonLayerAsyncTask.cancel(true);
                    mPolygonLayerAsyncTask = null;
                }
                // The polygon layer is redrawn from the route's facility boundaries, replacing the
                // search-screen polygons.
                mPolygonLayerAsyncTask = new PolygonLayerAsyncTask(mPolygonList);
                mPolygonLayerAsyncTask.execute();

                // Graphics not set in the branch above, or facilities not found, are still null
                // and are left out. Each call rebuilds the direction lists and adds route graphics
                // without removing earlier ones.
                ArrayList<Graphic> routeGraphics = new ArrayList<Graphic>(Arrays.asList(
                        destinationFacilityPointGraphic,
                        startFacilityPointGraphic, startGatePointGraphic,
                        endGatePointGraphic, routeGraphic,
                        destinationPointAtRouteGraphic,
                        sourcePointAtRouteGraphic));
                // This removes every null entry, so facilities that were not found or not computed
                // simply add no graphic.
                routeGraphics.removeAll(Collections.singleton(null));
                mGraphicLayer.addGraphics(routeGraphics.toArray(new Graphic[routeGraphics.size()]));
                return null;
            }

            @Override
            protected void onPostExecute(Void result) {
                super.onPostExecute(result);
                // On the UI thread, the resolution is set first and then the extent is fitted to
                // the route envelope with a 250 pixel padding.
                mArcGisMapView.setResolution(300);
                mArcGisMapView.setExtent(route.getEnvelope(), 250);
                layoutNavigation.setVisibility(View.VISIBLE);
            }
        }.execute();
    }

    /**
     * Creates the start facility point graphic.
     * 
     * @param startPoint
     *            the start point
     * @param clearFacilityBoundaries
     *            the clears the current facilities boundaries if the value set
     *            to true
     * @return the graphic
     */
    private Graphic getStartFacilityPointGraphic(POIData startPoint,
            boolean clearFacilityBoundaries) {
        // Returns null when no facility matches the name, and then the route gets no facility pin
        // on this side.
        Graphic startFacilityPointGraphic = null;
        // The POI name has its last comma part removed before the lookup. "Plant A,Gate 3"
        // searches for "Plant A".
        Facility startFacility = (new DatabaseManager(mContext))
                .getFacility(getFacilityName(startPoint.getName()));
        Point sFcPtEsri;
        String sFcCoords[];
        if (startFacility != null) {
            // Storing the boundaries is a side effect here. The shared polygon list gets this
            // facility's rings, which drawNavigationRoute then draws.
            extractBoundaries(startFacility.getPolygonOuterCoord(),
                    startFacility.getId(), clearFacilityBoundaries);
            // The pin is placed at the point Utils derives from the outer polygon string, as in
            // prepareGraphics, not at the route endpoint.
            sFcCoords = Utils.calculateFacilityCoords(startFacility
                    .getPolygonOuterCoord());
            sFcPtEsri = Utils.convertToEsri(
                    Double.parseDouble(sFcCoords[0]),
                    Double.parseDouble(sFcCoords[1]), mArcGisMapView);
            HashMap<String, Object> sFacGrMap = new HashMap<String, Object>();
            sFacGrMap.put(String.valueOf(sFcPtEsri.getY()),
                    startFacility.getFacilityName());
            sFacGrMap.put(mContext.getResources().getString(R.string.key_pin_type),
                    PointsCategory.TYPE_FACILITY.id);
            sFacGrMap.put(mContext.getResources().getString(R.string.key_pin_id),
                    startFacility.getId());
            startFacilityPointGraphic = new Graphic(sFcPtEsri, mFacilityPin,
                    sFacGrMap, 2);
        }

        return startFacilityPointGraphic;
    }

    /**
     * Creates the destination facility point graphic.
     * 
     * @param endPoint
     *            the end point
     * @param clearFacilityBoundaries
     *            the clear facility boundaries
     * @return the graphic
     */
    private Graphic getDestinationFacilityPointGraphic(POIData endPoint,
            boolean clearFacilityBoundaries) {
        // Mirrors getStartFacilityPointGraphic for the destination POI. The reset flag again
        // decides whether the shared boundary list is cleared first.
        Graphic destinationFacilityPointGraphic = null;
        Facility destinationFacility = (new DatabaseManager(mContext))
                .getFacility(getFacilityName(endPoint.getName()));
        Point dFcPtEsri;
        String dFcCoords[];
        if (destinationFacility != null) {
            extractBoundaries(destinationFacility.getPolygonOuterCoord(),
                    destinationFacility.getId(), clearFacilityBoundaries);
            dFcCoords = Utils.calculateFacilityCoords(destinationFacility
                    .getPolygonOuterCoord());
            dFcPtEsri = Utils.convertToEsri(
                    Double.parseDouble(dFcCoords[0]),
                    Double.parseDouble(dFcCoords[1]), mArcGisMapView);
            HashMap<String, Object> dFacGrMap = new HashMap<String, Object>();
            dFacGrMap.put(String.valueOf(dFcPtEsri.getY()),
                    destinationFacility.getFacilityName());
            dFacGrMap.put(mContext.getResources().getString(R.string.key_pin_type),
                    PointsCategory.TYPE_FACILITY.id);
            dFacGrMap.put(mContext.getResources().getString(R.string.key_pin_id),
                    destinationFacility.getId());
            destinationFacilityPointGraphic = new Graphic(dFcPtEsri,
                    mFacilityPin, dFacGrMap, 2);
        }
        return destinationFacilityPointGraphic;
    }

    /**
     * Return the facility name, dropping the part after the last comma if
     * present.
     * 
     * @param facName
     *            the fac name
     * @return the facility name
     */
    private String getFacilityName(String facName) {
        // Only the last comma splits. "A,B,C" gives "A,B", and a name without commas, including
        // the empty string, is returned unchanged.
        String facilityName = "";
        if (facName.contains(",")) {
            int lastIndex = facName.lastIndexOf(",");
            facilityName = facName.substring(0, lastIndex);
        } else {
            facilityName = facName;
        }
        return facilityName;
    }

    /**
     * Method to add dropped pin on map with the drop screen coordinate.
     * 
     * @param tapX
     *            the x-cord of the tap point.
     * @param tapY
     *            the y-cord of the tap point.
     * @param symbol
     *            the symbol
     * @param spatialReference
     *            the spatial reference
     */
    public void dropPinOnMap(final float tapX, final float tapY,
            final PictureMarkerSymbol symbol,
            final SpatialReference spatialReference) {
        new AsyncTask<Void, Void, Void>() {
            Point toDroppedPinPoint = null;

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
            }

            @Override
            protected Void doInBackground(Void... params) {

                // The tap's screen coordinates are converted to a map point in the map's spatial
                // reference.
                toDroppedPinPoint = mArcGisMapView.toMapPoint(tapX, tapY);
                // The caller's spatial reference must be the one the map point is in, for the
                // WGS84 projection to give a correct latitude and longitude.
                Point wgs84Point = (Point) GeometryEngine.project(
                        toDroppedPinPoint, spatialReference,
                        SpatialReference.create(SpatialReference.WKID_WGS84));
                double longitude = wgs84Point.getX();
                double latitude = wgs84Point.getY();
                // Latitude is passed first, then longitude, each as a decimal string. The stored
                // name is cleared because the new position has none yet.
                AppPreferences.getInstance(mContext).setDroppedPinLocation(
                        String.valueOf(latitude), String.valueOf(longitude));
                AppPreferences.getInstance(mContext).setDroppedPinLocationName(null);

                // The pin shares the current location layer, so any current location or earlier
                // dropped pin is removed.
                if (mCurrentLocationLayer == null) {
                    mCurrentLocationLayer = new GraphicsLayer();
                    mArcGisMapView.addLayer(mCurrentLocationLayer);
                } else {
                    mCurrentLocationLayer.removeAll();
                }
                // With a tolerance of 0, getGraphic keeps the pin only if the tapped point itself
                // lies inside the drawing rectangle.
                mDroppedPinId = mCurrentLocationLayer.addGraphic(getGraphic(
                        toDroppedPinPoint, 0, symbol,
                        new StringBuilder("Dropped Pin"),
                        PointsCategory.TYPE_DROP_PIN, 0L));

                return null;
            }

            @Override
            protected void onPostExecute(Void result) {
                // Show the callout for the dropped pin on the map.
                if (mMapPinCallout == null) {
                    mMapPinCallout = mArcGisMapView.getCallout();
                }
                // The coordinates tagged on this callout view are 0 and 0, not the tapped
                // position.
                mMapPinCallout.setContent(loadCalloutView("Dropped Pin", null,
                        PointsCategory.TYPE_DROP_PIN.id, 0L,0,0));
                showCallout(toDroppedPinPoint,
                        PointsCategory.TYPE_DROP_PIN.id);
            }
        }.execute();

    }

    /**
     * Method to hide the map pin callout.
     */
    public void hideCallout() {
        if (mMapPinCallout != null) {
            // new Handler() binds to the calling thread's Looper, so this must be called from a
            // thread that has one, such as the UI thread. The hide follows 150 ms later.
            Handler hideCall = new Handler();
            hideCall.postDelayed(new Runnable() {
                @Override
                public void run() {
                    mMapPinCallout.hide();
                }
            }, 150);
        }
    }

    /**
     * Method to remove the dropped pin with last known good uid.
     * 
     * @param uid
     *            the uid
     */
    public void removePreviousDroppedPin(int uid) {
        // A value of -1 means no dropped pin exists. The removal goes through the current location
        // layer, where dropPinOnMap adds the pin.
        if (uid != -1) {
            // The current location layer must exist when a real ID is passed. dropPinOnMap creates
            // it before storing the ID.
            mCurrentLocationLayer.removeGraphic(uid);
        }
    }

    /**
     * Method to show callout on the ESSO Pins,Gate Pins,Facility Pins ,Current
     * Location Pin,Dropped Pin when tap on the mapView.
     * 
     * @param point
     *            the point
     * @param type
     *            the type
     */
    public void showCallout(final Point point, final int type) {
        // Offsets are computed on a worker thread, and the callout is shown on the UI thread.
        Thread markerThread = new Thread(new Runnable() {
            @Override
            public void run() {
                // The type is recorded even when the map is not loaded and nothing is shown.
                mCallOutType = type;
                // Before the map view is loaded, the call does nothing apart from recording the
                // type.
                if (mArcGisMapView.isLoaded()) {
                    if (mMapPinCallout == null) {
                        mMapPinCallout = mArcGisMapView.getCallout();
                    }
                    if (type == PointsCategory.TYPE_DROP_PIN.id) {
                        // Each dimension is converted from pixels back to density-independent
                        // units. For a 30dp dimension at density 2.0, getDimension returns 60 and
                        // the offset becomes 30. That value is subtracted from the pin's drawable
                        // size.
                        int offsetWidth = (int) (mContext.getResources().getDimension(
                                R.dimen.droppin_callout_offsetx) / mContext.getResources()
                                .getDisplayMetrics().density);
                        int offsetheight = (int) (mContext.getResources().getDimension(
                                R.dimen.droppin_callout_offsety) / mContext.getResources()
                                .getDisplayMetrics().density);

                        BitmapDrawable pinDrawable = ((BitmapDrawable) mContext
                                .getResources().getDrawable(R.drawable.pin_src));
                        int ht = pinDrawable.getMinimumHeight();
                        int wt = pinDrawable.getMinimumWidth();
                        mMapPinCallout.setOffset(wt - offsetWidth, ht
                                - offsetheight);
                    } else {
                        // This branch divides as floats and truncates inside setOffset, which
                        // gives the same result as the dropped pin branch for positive sizes.
                        float offsetWidth = mContext.getResources().getDimension(
                                R.dimen.showcallout_offsetx)
                                / mContext.getResources().getDisplayMetrics().density;
                        float offsetheight = mContext.getResources().getDimension(
                                R.dimen.showcallout_offsety)
                                / mContext.getResources().getDisplayMetrics().density;

                        BitmapDrawable pinDrawable = ((BitmapDrawable) mContext
                                .getResources().getDrawable(
                                        R.drawable.pin_facility));
                        int ht = pinDrawable.getMinimumHeight();
                        int wt = pinDrawable.getMinimumWidth();
                        mMapPinCallout.setOffset(wt - (int) offsetWidth, ht
                                - (int) offsetheight);
                    }
                    ((Activity) mContext).runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // The callout is shown at the given point with whatever content was
                            // set before this call.
                            mMapPinCallout.show(point);
                        }
                    });
                }
            }
        });
        markerThread.start();

    }

    /**
     * Method to show callout on the ESSO Pins,Gate Pins,Facility Pins ,Current
     * Location Pin when tap on mapView.
     * 
     * @param x
     *            the x
     * @param y
     *            the y
     */
    public void showCallout(final float x, final float y) {
        // Layers are tested in a fixed order: facility pins first, then gates, the current
        // location and fuel points. The first layer with a hit wins, and its first hit ID is used.
        int[] uids = null;
        Graphic gr = null;
        if (mGraphicLayer != null) {
            // A 2-pixel tolerance around the tap finds the graphics. The facility layer is
            // searched even when hidden, unlike the other three.
            uids = mGraphicLayer.getGraphicIDs(x, y, 2);
        }
        if (uids != null && uids.length > 0) {
            gr = mGraphicLayer.getGraphic(uids[0]);
            findGraphicInLayer(gr, x, y);
        } else {
            if (mGateGraphicLayer != null
                    && mGateGraphicLayer.isVisible() == true) {
                uids = mGateGraphicLayer.getGraphicIDs(x, y, 2);
            }
            if (uids != null && uids.length > 0) {
                gr = mGateGraphicLayer.getGraphic(uids[0]);
                findGraphicInLayer(gr, x, y);
            } else {
                if (mCurrentLocationLayer != null
                        && mCurrentLocationLayer.isVisible() == true) {
                    uids = mCurrentLocationLayer.getGraphicIDs(x, y, 2);
                }
                if (uids != null && uids.length > 0) {
                    gr = mCurrentLocationLayer.getGraphic(uids[0]);
                    findGraphicInLayer(gr, x, y);
                } else {
                    if (mRefulingPointGraphicLayer != null
                            && mRefulingPointGraphicLayer.isVisible() == true) {
                        uids = mRefulingPointGraphicLayer.getGraphicIDs(x, y,
                                2);
                    }
                    if (uids != null && uids.length > 0) {
                        gr = mRefulingPointGraphicLayer.getGraphic(uids[0]);
                        findGraphicInLayer(gr, x, y);
                    } else {
                        ((Activity) mContext).runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // When no layer has a graphic under the tap, the callout is hidden
                                // and no type is recorded.
                                hideCallout();
                                mCallOutType = -1;
                            }
                        });
                    }
                }
            }
        }
    }

    /**
     * Method to show call out on particular point tap on the mapView.
     * 
     * @param gr
     *            the gr
     * @param x
     *            the x
     * @param y
     *            the y
     */
    private void findGraphicInLayer(final Graphic gr, float x, float y) {
        // A null graphic hides the callout and clears the recorded type.
        if (gr != null) {
            String[] keys = gr.getAttributeNames();
            int symHt = 0;
            int symWt = 0;
            int dataKeyIndex = 0;
            // With two or more keys, the last key that is neither pin type nor pin id is taken as
            // the name key. With one key or none, index 0 is used.
            if (keys.length > 1) {
                for (int i = 0; i < keys.length; i++) {
                    if (!keys[i].equals(mContext.getResources().getString(
                            R.string.key_pin_type))
                            && !keys[i].equals(mContext.getResources().getString(
                                    R.string.key_pin_id))) {
                        dataKeyIndex = i;
                    }
                }
            }
            // The callout is fetched here too, so a tap works before any other method has shown a
            // callout.
            if (mMapPinCallout == null) {
                mMapPinCallout = mArcGisMapView.getCallout();
            }
            // Only point graphics get a callout, so a tap on a route line or polygon shows nothing
            // and leaves the current callout as it is.
            if (gr.getGeometry() instanceof Point) {
                final Point calloutPoint = (Point) gr.getGeometry();
                ((Activity) mContext).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The map is centered on the pin with animation before the callout
                        // appears.
                        mArcGisMapView.centerAt(calloutPoint, true);
                    }
                });
                if (keys != null && keys.length > 0) {
                    String name = ((String) gr.getAttributeValue(keys[dataKeyIndex]));
                    String subName = null;
                    // The symbol's intrinsic size feeds the offset below. A graphic without a
                    // symbol leaves both at 0.
                    Symbol sm = gr.getSymbol();
                    if (sm != null) {
                        BitmapDrawable pinDrawable = (BitmapDrawable) (((PictureMarkerSymbol) sm)
                                .getDrawable());
                        symHt = pinDrawable.getIntrinsicHeight();
                        symWt = pinDrawable.getIntrinsicWidth();
                    }
                    // Names holding a comma split into main name and sub-name. "Plant A, Gate 3"
                    // gives "Plant A" and " Gate 3", and loadCalloutView trims the sub-name. Parts
                    // after the second comma are dropped.
                    if (name.contains(",")) {
                        String content[] = ((String) gr
                                .getAttributeValue(keys[dataKeyIndex]))
                                .split(",");
                        name = content[0];

                        if (content.length > 1) {
                            subName = content[1];
                        }
                    }
                    if (name != null) {
                        // The current location pin is identified by its draw order of 3. Its
                        // offset is its dimension across and the symbol height plus its dimension
                        // down, while other pins use symbol width and height with their dimensions.
                        if (gr.getDrawOrder() == 3) {
                            // Positioning for the Current loctaion pin and its
                            // callout
                            int offsetWidth = (int) (mContext.getResources()
                                    .getDimension(
                                            R.dimen.currentlocation_callout_offsetx) / mContext.getResources()
                                    .getDisplayMetrics().density);
                            int offsetheight = (int) (mContext.getResources()
                                    .getDimension(
                                            R.dimen.currentlocation_callout_offsety) / mContext.getResources()
                                    .getDisplayMetrics().density);
                            // The current location callout is shifted horizontally by its
                            // dimension alone, and vertically by the symbol height plus its
                            // dimension.
                            mMapPinCallout.setOffset(offsetWidth, symHt
                                    + offsetheight);
                        } else {
                            // Positioning for the other pins and its callout
                            int offsetWidth = (int) (mContext.getResources()
                                    .getDimension(R.dimen.tapcallout_offsetx) / mContext.getResources()
                                    .getDisplayMetrics().density);
                            int offsetheight = (int) (mContext.getResources()
                                    .getDimension(R.dimen.tapcallout_offsety) / mContext.getResources()
                                    .getDisplayMetrics().density);
                            // Other pins shift left by their dimension from the symbol width, and
                            // down by symbol height plus their dimension.
                            mMapPinCallout.setOffset(symWt - offsetWidth, symHt
                                    + offsetheight);
                        }
                        final String fname = name;
                        final String fsname = subName;
                        ((Activity) mContext).runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // The pin type is read as Integer and the id as Long. This matches
                                // the int category ids and long ids that this class stores.
                                mMapPinCallout.show(
                                        calloutPoint,
                                        loadCalloutView(
                                                fname,
                                                fsname,
                                                (Integer) gr.getAttributeValue(mContext.getResources()
                                                        .getString(
                                                                R.string.key_pin_type)),
                                                (Long) gr
                                                        .getAttributeValue(mContext.getResources()
                                                                .getString(
                                                                        R.string.key_pin_id)),0,0));
                            }
                        });
                    }
                }

            }
        } else {
            ((Activity) mContext).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    hideCallout();
                    mCallOutType = -1;
                }
            });

        }
    }

    /**
     * Method to show Callout View on the MapView.
     * 
     * @param categoryName
     *            the name of the callout. Can be Facility Name.
     * @param subCategoryName
     *            the sub category name of the callout.(Facility-Gate).
     * @param calloutPinType
     *            the type of the pin. Can be one of the following TYPE_FACILITY
     *            ||TYPE_GATE ||TYPE_ESSO || TYPE_CURRENT_LOCATION || TYPE_DROP_PIN
     * @param calloutPinID
     *            the callout pin id. Can be the id of the Facilities, Gates,
     *            ESSO or Current Location
     * @param xcord
     *            the x coordinate stored as tag on the view
     * @param ycord
     *            the y coordinate stored as tag on the view
     * @return the callout view containing the name.
     */
    public View loadCalloutView(String categoryName, String subCategoryName,
            int calloutPinType, long calloutPinID,double xcord,double ycord) {
        // Building a callout view records its type, so hideOtherCallout knows what is currently
        // shown.
        mCallOutType = calloutPinType;
        View callOutView = LayoutInflater.from(mContext).inflate(
                R.layout.callout_layout, null);
        // The tags use string resource IDs as keys, which Android accepts because they are
        // application resource IDs.
        callOutView.setTag(R.string.key_pin_type, calloutPinType);
        callOutView.setTag(R.string.key_pin_id, calloutPinID);
        callOutView.setTag(R.string.key_xcoord, xcord);
        callOutView.setTag(R.string.key_ycoord, ycord);
        TextView nametv = (TextView) callOutView.findViewById(R.id.name);
        TextView tvSubName = (TextView) callOutView
                .findViewById(R.id.category_name);
        // A non-empty sub-name becomes the main line and the category name becomes the secondary
        // line. For "Plant A" and " Gate 3", "Gate 3" is shown above "Plant A". Without a sub-name
        // only the name is shown and the second line is gone.
        if (subCategoryName != null && subCategoryName.length() > 0) {
            nametv.setText(subCategoryName.trim());
            if (categoryName != null) {
                tvSubName.setText(categoryName);
                tvSubName.setVisibility(View.VISIBLE);
            }
        } else {
            if (categoryName != null) {
                nametv.setText(categoryName);
                tvSubName.setVisibility(View.GONE);
            }
        }
        return callOutView;
    }

    /**
     * Clear data from HomeActivity screen.
     */
    public void clearData() {
        // Every layer is emptied, recycled and set to null. Later refreshes then find null layers,
        // and the facility and polygon layers must be assigned again before use.
        if (mPolygonList != null) {
            mPolygonList.clear();
            mPolygonList = null;
        }
        if (mGraphicLayer != null) {
            mGraphicLayer.removeAll();
            mGraphicLayer.recycle();
            mGraphicLayer = null;
        }

        if (mGateGraphicLayer != null) {
            mGateGraphicLayer.removeAll();
            mGateGraphicLayer.recycle();
            mGateGraphicLayer = null;
        }
        if (mPolygonLayer != null) {
            mPolygonLayer.removeAll();
            mPolygonLayer.recycle();
            mPolygonLayer = null;
        }
        if (mRefulingPointGraphicLayer != null) {
            mRefulingPointGraphicLayer.removeAll();
            mRefulingPointGraphicLayer.recycle();
            mRefulingPointGraphicLayer = null;
        }
        if (mCurrentLocationLayer != null) {
            mCurrentLocationLayer.removeAll();
            mCurrentLocationLayer.recycle();
            mCurrentLocationLayer = null;
        }
        if (mCurDirections != null) {
            mCurDirections.clear();
            mCurDirections = null;
        }
        if (mCurDirectionsGeomentry != null) {
            mCurDirectionsGeomentry.clear();
            mCurDirectionsGeomentry = null;
        }
        // Tasks are cancelled last, after the layers are gone. Tasks that are still running may
        // still reach the null fields.
        stopAllLayersAsyncTask();
    }

    public void hideOtherCallout() {
        // The callout is hidden only when one is recorded and it is not a facility callout, so
        // facility callouts stay open.
        if (mCallOutType != -1 && mCallOutType != PointsCategory.TYPE_FACILITY.id) {
            hideCallout();
            mCallOutType = -1;
        }
    }
}
