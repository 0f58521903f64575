/*
 * Gives the direction of a geoprocessing parameter, input or output, and keeps the service text
 * that toString returns.
 */
package com.esri.core.tasks.ags.geoprocessing;

public enum GPTaskInfo$ParamDirection {

  ESRI_GP_PARAMETER_DIRECTION_INPUT("esriGPParameterDirectionInput"), ESRI_GP_PARAMETER_DIRECTION_OUTPUT(
      "esriGPParameterDirectionOutput");

  String value;

  private GPTaskInfo$ParamDirection(final String s) {
    value = s;
  }

  public final String toString() {
    return value;
  }

  /**
   * Only the output text, in any case, gives OUTPUT; every other string gives INPUT, and str must
   * not be null.
   */
  static GPTaskInfo$ParamDirection fromValue(String str) {
    if (str.equalsIgnoreCase("esriGPParameterDirectionOutput"))
      return GPTaskInfo$ParamDirection.ESRI_GP_PARAMETER_DIRECTION_OUTPUT;

    return GPTaskInfo$ParamDirection.ESRI_GP_PARAMETER_DIRECTION_INPUT;
  }
}
