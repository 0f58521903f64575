/*
 * Lists the execution types a geoprocessing service or task reports; each keeps its service text,
 * which toString returns.
 */
package com.esri.core.tasks.ags.geoprocessing;

public enum GPTaskInfo$ExecutionType {
  ESRI_EXECUTION_TYPE_ASYNCHRONOUS("esriExecutionTypeAsynchronous"), ESRI_EXECUTION_TYPE_SYNCHRONOUS(
      "esriExecutionTypeSynchronous");

  String value;

  /**
   * Matches ignoring case and returns null for any other text; str must not be null, since
   * equalsIgnoreCase is called on it.
   */
  static GPTaskInfo$ExecutionType fromValue(String str) {
    GPTaskInfo$ExecutionType type = null;
    if (str.equalsIgnoreCase("esriExecutionTypeSynchronous"))
      type = GPTaskInfo$ExecutionType.ESRI_EXECUTION_TYPE_SYNCHRONOUS;

    if (str.equalsIgnoreCase("esriExecutionTypeAsynchronous"))
      type = GPTaskInfo$ExecutionType.ESRI_EXECUTION_TYPE_ASYNCHRONOUS;

    return type;
  }

  GPTaskInfo$ExecutionType(final String s) {
    value = s;
  }

  public final String toString() {
    return value;
  }

}
