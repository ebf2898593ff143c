/*
 * Stand-in for the HTML ad SDK's Dispatcher (an ad service that can't be had here): tells the
 * app's listener when an ad has finished.
 */
package jp.obvanex.sdk.android;

public class Dispatcher {
  public interface Listener {
    void onFinished(String creativeId);
  }

  public static Listener listener;

  public static void notifyFinished(String creativeId) {
    if (listener != null) {
      listener.onFinished(creativeId);
    }
  }
}
