/*
 * Stand-in for the HTML ad SDK's AdJsBridge (an ad service that can't be had here): the video
 * player's link to the ad screen; a finished video brings the HTML back.
 */
package jp.obvanex.sdk.android;

import android.content.Context;

public class AdJsBridge {
  private final AdEventListener listener;

  public AdJsBridge(AdEventListener listener, Zone zone, Context context) {
    this.listener = listener;
  }

  void onVideoFinished() {
    listener.showHtml();
  }
}
