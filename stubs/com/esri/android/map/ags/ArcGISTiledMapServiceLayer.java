// Stand-in for the ArcGIS Runtime for Android: the tiled base map layer. The url is kept and
// nothing is fetched; the layer gives the map its Web Mercator reference.
package com.esri.android.map.ags;

import com.esri.android.map.Layer;
import com.esri.core.geometry.SpatialReference;

public class ArcGISTiledMapServiceLayer extends Layer {
    private final String mUrl;

    public ArcGISTiledMapServiceLayer(String url) {
        // Fixed to Web Mercator in this stub, unlike the real layer, which takes its reference
        // from the map service.
        super(SpatialReference.create(102100));
        mUrl = url;
    }
}
