// Stand-in for the ArcGIS Runtime for Android: a layer of graphics under int ids. Thread-safe.
package com.esri.android.map;

import android.graphics.drawable.Drawable;

import com.esri.core.geometry.Point;
import com.esri.core.map.Graphic;
import com.esri.core.symbol.PictureMarkerSymbol;
import com.esri.core.symbol.SimpleMarkerSymbol;
import com.esri.core.symbol.Symbol;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.atomic.AtomicInteger;

public class GraphicsLayer extends Layer {
    /** Ids are unique over all layers, so an id never names a graphic of another layer. */
    private static final AtomicInteger sNextId = new AtomicInteger(1);
    private final TreeMap<Integer, Graphic> mGraphics = new TreeMap<Integer, Graphic>();

    public GraphicsLayer() {
        super(null);
    }

    /** Adds the graphic; returns its id, or -1 for null (nothing stored). */
    public synchronized int addGraphic(Graphic graphic) {
        if (graphic == null) {
            return -1;
        }
        int id = sNextId.getAndIncrement();
        mGraphics.put(id, graphic);
        return id;
    }

    /** Adds the graphics, skipping nulls; returns the ids (-1 for a null). */
    public synchronized int[] addGraphics(Graphic[] graphics) {
        int[] ids = new int[graphics.length];
        for (int i = 0; i < graphics.length; i++) {
            ids[i] = addGraphic(graphics[i]);
        }
        return ids;
    }

    public synchronized void removeGraphic(int id) {
        mGraphics.remove(id);
    }

    public synchronized void removeAll() {
        mGraphics.clear();
    }

    public synchronized Graphic getGraphic(int id) {
        return mGraphics.get(id);
    }

    /** All ids, oldest first. */
    public synchronized int[] getGraphicIDs() {
        int[] ids = new int[mGraphics.size()];
        int i = 0;
        for (Integer id : mGraphics.keySet()) {
            ids[i++] = id;
        }
        return ids;
    }

    /**
     * Ids of the point graphics whose marker (centred on the point, its size plus tolerance pixels
     * on each side) holds the screen point (x, y) of the owning map view; oldest first.
     */
    public synchronized int[] getGraphicIDs(float x, float y, int tolerance) {
        MapView map = mMapView;
        List<Integer> hits = new ArrayList<Integer>();
        if (map != null) {
            for (Map.Entry<Integer, Graphic> e : mGraphics.entrySet()) {
                Graphic g = e.getValue();
                // Only point graphics are hit here; in ArcGIS Runtime lines and polygons can be
                // hit too.
                if (!(g.getGeometry() instanceof Point)) {
                    continue;
                }
                Point s = map.toScreenPoint((Point) g.getGeometry());
                int[] size = markerSize(g.getSymbol());
                if (Math.abs(s.getX() - x) <= size[0] / 2.0 + tolerance
                        && Math.abs(s.getY() - y) <= size[1] / 2.0 + tolerance) {
                    hits.add(e.getKey());
                }
            }
        }
        int[] ids = new int[hits.size()];
        for (int i = 0; i < ids.length; i++) {
            ids[i] = hits.get(i);
        }
        return ids;
    }

    private static int[] markerSize(Symbol symbol) {
        if (symbol instanceof PictureMarkerSymbol) {
            Drawable d = ((PictureMarkerSymbol) symbol).getDrawable();
            if (d != null) {
                return new int[] { d.getIntrinsicWidth(), d.getIntrinsicHeight() };
            }
        } else if (symbol instanceof SimpleMarkerSymbol) {
            int s = ((SimpleMarkerSymbol) symbol).getSize();
            return new int[] { s, s };
        }
        return new int[] { 0, 0 };
    }

    /** Drops the graphics and takes the layer off its map view. */
    public synchronized void recycle() {
        mGraphics.clear();
        MapView map = mMapView;
        if (map != null) {
            map.removeLayer(this);
        }
    }
}
