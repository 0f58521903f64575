/*
 * Holds no state; it only scopes the ACTION_TYPE enum.
 */
package com.esri.core.map;

/**
 * Edit tracking of a feature.
 */
public class EditInfo {

  /**
   * Whether the last recorded action created or edited the feature.
   */
  public enum ACTION_TYPE {
    CREATION, EDIT
  }
}
