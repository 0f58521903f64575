package com.esri.android.map;

import android.graphics.Color;
import android.location.Location;
import android.location.LocationListener;
import android.util.Log;
import android.widget.TextView;

import com.esri.core.geometry.Point;
import com.esri.core.symbol.Symbol;

import unnamed.LocationDelegate;

/**
 * Provides the location service for a MapView. Location retrieval is handled
 * by a LocationDelegate.
 */
public class LocationService {
  // Fill and stroke colors
  public final static int fillColor = Color.argb(88, 139, 195, 226);
  /**
   * Both colors share the same RGB; the fill alpha is 88 of 255 (about 35% opacity) so the map
   * shows through, while the stroke is fully opaque.
   */
  public final static int strokeColor = Color.argb(255, 139, 195, 226);
  LocationDelegate locator; 

  /**
   * Package-private, so only code in this package creates the service. Each instance builds and
   * owns one LocationDelegate, and the delegate receives this instance.
   */
  LocationService( MapView mapView){
    locator = new LocationDelegate(this, mapView );
  }

  /**
   * Starts the location service. Call stop() to stop receiving locations.
   */
  public void start() {
    // This class holds no location state of its own. Every call forwards to the delegate, so
    // behavior and thread rules are the delegate's.
    this.locator.start();  
  }

  /**
   * Pauses location updates until resume() is called.
   */
  public void pause() {
    this.locator.pause();
  }

  /**
   * Resume location updates.
   */
  public void resume() {
    this.locator.resume();
  }

  /**
   * Stop location update.
   */
  public void stop() {
    this.locator.stop();
  }

  /**
   * Register a TextView instance to receive debug information
   * 
   * @param textView
   *          TextView instance to receive debug information
   */
  public void registerDebugView(TextView textView) {
    this.locator.setDebugView(textView);
  }

  /**
   * Returns the current location.
   * 
   * @return current location
   */
  public Location getLocation() {
    return this.locator.getLocation();
  }

  /**
   * Returns the current location point, it is the projected location in the
   * map.
   * 
   * @return current point
   */
  public Point getPoint() {
    return this.locator.getPoint();
  }

  /**
   * Returns the current location symbol.
   * 
   * @return current symbol
   */
  public Symbol getSymbol() {
    return this.locator.getSymbol();
  }

  /**
   * Returns whether the bearing is enabled.
   * 
   * @return true if bearing is enabled
   */
  public boolean isBearingOn() {
    // Reads the delegate's field directly, so it reports whatever the delegate last stored, with
    // no extra check here.
    return this.locator.bearingOn;
  }

  /**
   * Returns whether the location service is started.
   * 
   * @return whether the service is started
   */
  public boolean isStarted() {
    return this.locator.started;
  }

  /**
   * Returns whether the map is configured to pan automatically to the
   * current location.
   * 
   * @return true if auto pan mode is configured, otherwise false
   */
  public boolean isAutoPan() {
    return this.locator.autoPan;
  }
  
  /**
   * Pass-through to the delegate. No listener handling happens in this class.
   */
  public LocationListener getLocationListener() {
    return this.locator.getLocationListener();
  }
  
  public void setLocationListener(LocationListener listener) {
    this.locator.setLocationListener(listener);
  }

  /**
   * Sets whether the map pans automatically to the current location.
   * 
   * @param autoPan
   *          configured auto pan mode if the value is true
   */
  public void setAutoPan(boolean autoPan) {
    this.locator.setAutoPan(autoPan);
  }

  /**
   * Sets the status of location bearings. Whether rotate map to bearings, or
   * not.
   * 
   * @param enabled enable or disable the location based rotation on map
   */
  public void setBearing(boolean enabled) {
    this.locator.setBearing(enabled);
  }

  /**
   * Sets the symbol used to draw the current location.
   * 
   * @param symbol
   *          symbol instance used to draw the location
   */
  public void setSymbol(Symbol symbol) {
    this.locator.setSymbol( symbol);
  }

  /**
   * Determine whether the location displayed in the map was clicked
   * 
   * @param x
   *          X coordinate of the screen point being clicked
   * @param y
   *          Y coordinate of the screen point being clicked
   * @param tolerance
   *          threshold tolerance of length for you to decide if the
   *          graphic is clicked
   * @return true if the graphic is identified
   */
  public boolean isSymbolFound( float x, float y, int tolerance) {
    // x and y are screen coordinates, and tolerance is passed through unchanged for the delegate's
    // hit test.
    return this.locator.isSymbolFound(x,y,tolerance);
  }
  
  /**
   * Returns whether network location (cell and Wifi) may be used for
   * position detection if GPS is not available.
   * 
   * @return true if allowNetworkLocation is set true
   */
  public boolean isAllowNetworkLocation() {
    return this.locator.allowNetworkLocation;
  }

  /**
   * Specifies if the network location should be used when GPS is unavailable. 
   * 
   * @param allowNetworkLocation
   *                  boolean value to determine whether to use network location
   */
  public void setAllowNetworkLocation(boolean allowNetworkLocation) {
    this.locator.setAllowNetworkLocation(allowNetworkLocation);
  }
  
  /**
   * Returns the state of the current location accuracy circle graphic's visibility
   * 
   * @return visibility of accuracy circle graphic
   * 
   */
  public boolean isAccuracyCircleOn(){
    return this.locator.isAccuracyCircleOn();
  }
  
  /**
   * Set the visiblity of the accuracy circle graphic on MapView.
   * 
   * @param config
   *              boolean value to determine whether the accuracy circle graphic is on or off
   */
  public void setAccuracyCircleOn(boolean config){
    this.locator.setAccuracyCircleOn(config);
  }
  
  /**
   * Set the maximum count pixels on screen as the width of accuracy circle.
   * 
   * @param maxPixels the maximum pixel length as the width of the accuracy circle
   */ 

  public void setMaxAccuracyCircleSize(int maxPixels){
    // No range check here. The value reaches the delegate exactly as given.
    this.locator.setMaxAccuracyCircleSize(maxPixels);
  }
  
  /**
   * Get the current value of the maximum count pixels on screen as the width
   * of the accuracy circle.
   * 
   * @return current maximum pixel length as the width of the accuracy circle
   */
  public int getMaxAccuracyCircleSize(){
    return this.locator.getMaxAccuracyCircleSize();
  }

  /**
   * Returns the opacity of the location accuracy circle displayed in MapView.
   * 
   * @return the opacity value
   */
  public float getOpacity() {
    return this.locator.getOpacity();
  }

  /**
   *  Set opacity to the location accuracy circle displayed in MapView.
   *  
   * @param value
   *            the opacity value
   */
  public void setOpacity(float value) {
    // Forwarded unchecked; any range rule is the delegate's.
    this.locator.setOpacity(value);
  }
  /**
   * Shutdown LocationDelegate 
   */
  final void shutdownGps(){
    // Exceptions from recycle() are logged and swallowed, so shutdown never throws to the caller.
    // locator is not cleared, so a second call calls recycle() again.
    if ( locator != null){
      try{
       locator.recycle();
      }catch( Exception e){
        Log.e( "ArcGIS", "Can not shutdown GPS", e);
      }
    }
  }
  
}
