// Stand-in for the ArcGIS Runtime for Android: the common type of all symbols.
package com.esri.core.symbol;

public interface Symbol {
}
