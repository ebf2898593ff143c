/*
 * Stand-in for the HTML ad SDK's Logger (an ad service that can't be had here): writes to the
 * Android log.
 */
package jp.obvanex.sdk.android;

import android.util.Log;

public class Logger {
  public static void log(String tag, String message, String detail, Throwable error) {
    Log.d(tag, message + " " + detail, error);
  }
}
