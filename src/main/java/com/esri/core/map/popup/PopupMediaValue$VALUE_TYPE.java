/*
 * Media value kinds, returned by getType of the image and chart subclasses.
 */
package com.esri.core.map.popup;

public enum PopupMediaValue$VALUE_TYPE {
  IMAGE, CHART
}
