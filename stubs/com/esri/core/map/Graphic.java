// Stand-in for the ArcGIS Runtime for Android: a geometry with its symbol, attributes and draw order.
package com.esri.core.map;

import com.esri.core.geometry.Geometry;
import com.esri.core.symbol.Symbol;

import java.util.LinkedHashMap;
import java.util.Map;

public class Graphic {
    private final Geometry mGeometry;
    private final Symbol mSymbol;
    private final Map<String, Object> mAttributes = new LinkedHashMap<String, Object>();
    private final int mDrawOrder;

    public Graphic(Geometry geometry, Symbol symbol) {
        this(geometry, symbol, null, 0);
    }

    public Graphic(Geometry geometry, Symbol symbol, int drawOrder) {
        this(geometry, symbol, null, drawOrder);
    }

    /** Attributes are copied as they are given. */
    public Graphic(Geometry geometry, Symbol symbol, Map<String, Object> attributes, int drawOrder) {
        mGeometry = geometry;
        mSymbol = symbol;
        mDrawOrder = drawOrder;
        if (attributes != null) {
            mAttributes.putAll(attributes);
        }
    }

    public Geometry getGeometry() {
        return mGeometry;
    }

    public Symbol getSymbol() {
        return mSymbol;
    }

    public int getDrawOrder() {
        return mDrawOrder;
    }

    public String[] getAttributeNames() {
        return mAttributes.keySet().toArray(new String[0]);
    }

    public Object getAttributeValue(String name) {
        return mAttributes.get(name);
    }
}
