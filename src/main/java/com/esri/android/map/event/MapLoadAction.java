/*
 * Holds a fixed Action and a parameter of type V; OnWebMapLoadListener.onWebMapLoadError returns
 * one, with UserCredentials as V, to say how opening a web map goes on.
 */
package com.esri.android.map.event;

public class MapLoadAction<V> {

  public static enum Action {
    CANCEL_OPEN,
    CONTINUE_OPEN_AND_SKIP_CURRENT_LAYER,
    CONTINUE_OPEN_WITH_THE_PARAMETER
  };

  private final V parameter;

  private final Action action;

  public MapLoadAction( Action action, V parameter) {
    this.action = action;
    this.parameter = parameter;
  }
  /**
   * Return the action.
   */
  public Action getAction(){
    return action;
  }

  /**
   * Return the parameter given with the action.
   */
  public V getParameter() {
    return parameter;
  }
}
