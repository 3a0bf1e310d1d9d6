/*
 * Writes error messages, with their throwable, to the Android log under one fixed tag.
 */
package com.telvitro.lib.utils;

import android.util.Log;

public class DLog {
  private static final String TAG = "telvitro";

  public static void e(String msg, Throwable tr) {
    Log.e(TAG, msg, tr);
  }
}
