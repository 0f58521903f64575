/*
 * Media kinds, parsed from the upper-cased type text in PopupMediaInfo.fromJson.
 */
package com.esri.core.map.popup;

public enum PopupMediaInfo$MEDIA_TYPE {
  IMAGE, PIECHART, BARCHART, COLUMNCHART, LINECHART
}
