/*
 * Maps job status strings from the service to constants; toString gives the service string rather
 * than the constant name, which only name() returns.
 */
package com.esri.core.tasks.ags.geoprocessing;

/**
 * Status of a geoprocessing job; toString gives back the service string.
 */
public enum GPJobResource$JobStatus {
  NEW("esriJobNew"), SUBMITTED("esriJobSubmitted"), WAITING("esriJobWaiting"), EXECUTING(
      "esriJobExecuting"), SUCCEEDED("esriJobSucceeded"), FAILED("esriJobFailed"), TIMED_OUT(
      "esriJobTimedOut"), CANCELLING("esriJobCancelling"), CANCELLED("esriJobCancelled"), DELETING(
      "esriJobDeleting"), DELETED("esriJobDeleted");

  String value;

  GPJobResource$JobStatus(final String s) {
    value = s;
  }

  public final String toString() {
    return value;
  }

  /**
   * Case-insensitive; unknown text returns null.
   */
  static GPJobResource$JobStatus fromValue(String str) {
    // Values are tried in declaration order; a null argument never matches because
    // equalsIgnoreCase(null) is false, so it returns null, as does any text not in the list.
    for (GPJobResource$JobStatus status : values()) {
      if (status.value.equalsIgnoreCase(str)) {
        return status;
      }
    }
    return null;
  }
}
