/*
 * Gives the kind of a geoprocessing parameter (required, optional or derived); toString returns
 * the service text.
 */
package com.esri.core.tasks.ags.geoprocessing;

public enum GPTaskInfo$ParamType {
  ESRI_GP_PARAMETER_TYPE_REQUIRED("esriGPParameterTypeRequired"), ESRI_GP_PARAMETER_TYPE_OPTIONAL(
      "esriGPParameterTypeOptional"), ESRI_GP_PARAMETER_TYPE_DERIVED(
      "esriGPParameterTypeDerived");

  String value;

  private GPTaskInfo$ParamType(final String s) {
    value = s;
  }

  public final String toString() {
    return value;
  }

  /**
   * Case-insensitive; any text other than the optional or derived names, such as a misspelling,
   * falls back to REQUIRED. str must not be null.
   */
  static GPTaskInfo$ParamType fromValue(String str) {
    if (str.equalsIgnoreCase("esriGPParameterTypeOptional"))
      return GPTaskInfo$ParamType.ESRI_GP_PARAMETER_TYPE_OPTIONAL;
    if (str.equalsIgnoreCase("esriGPParameterTypeDerived"))
      return GPTaskInfo$ParamType.ESRI_GP_PARAMETER_TYPE_DERIVED;

    return GPTaskInfo$ParamType.ESRI_GP_PARAMETER_TYPE_REQUIRED;
  }

}
