package com.esri.android.map.popup;

import java.util.Map;

/**
 * Implemented by popup views that edit feature attributes and report which values were changed.
 */
public interface AttributeView {
  
  /**
   * Check if any attribute value has been changed
   * 
   * @return A flag of whether or not features attributes has been changed.
   */
  public boolean isAttributesUpdated();
  
  /**
   * Get the updated attribute field name/value pairs
   * 
   * @return The Map of field name/value pairs that have been updated.
   */
  public Map<String, Object>  getUpdatedAttributes();
}
