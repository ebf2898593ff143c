/*
 * Stand-in for the HTML ad SDK's SdkInitializer (an ad service that can't be had here): keeps
 * the application context.
 */
package jp.obvanex.sdk.android;

import android.content.Context;

public class SdkInitializer {
  static Context context;

  public static void initialize(Context from) {
    context = from.getApplicationContext();
  }
}
