package com.esri.android.map.event;

/**
 * Declares no methods; it only gives map event listeners such as OnWebMapLoadListener a common
 * type.
 */
public interface OnMapEventListener {
  // Marker interface for map event listeners
}
