/*
 * Passes a finished log report's result, cast to a String path that may be null, to sendReport on
 * the activity given at construction.
 */
package com.lorvirel.playerprolegacy.utils;

import com.lorvirel.playerprolegacy.ResultCallback;

final class ActivityResultCallback implements ResultCallback {

  final SendReportActivity activity;

  ActivityResultCallback(SendReportActivity pSendReport) {
    activity = pSendReport;
  }

  @Override
  public final void onResult(Object result) {
    final String path = (String) result;
    activity.sendReport(path);
  }
}
