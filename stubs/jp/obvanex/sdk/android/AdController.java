/*
 * Stand-in for the HTML ad SDK's AdController (an ad service that can't be had here): what the
 * page's script calls; each call reaches the ad screen's AdEventListener on the main thread.
 */
package jp.obvanex.sdk.android;

import android.os.Handler;
import android.os.Looper;
import android.webkit.JavascriptInterface;

public class AdController {
  private final Handler main = new Handler(Looper.getMainLooper());
  private final AdEventListener listener;
  private final Creative creative;

  public AdController(AdEventListener listener, AdOptions options, ScreenSize screenSize,
                      MediaInfo media, Creative creative, Zone zone, Campaign campaign) {
    this.listener = listener;
    this.creative = creative;
  }

  @JavascriptInterface
  public String getParameters() {
    return String.valueOf(creative.getParameters());
  }

  @JavascriptInterface
  public void closeAd(boolean byUser) {
    main.post(listener::onAdDismissed);
  }

  @JavascriptInterface
  public void openLink(final String url) {
    main.post(() -> listener.openLink(url));
  }

  @JavascriptInterface
  public void openPlayStore(final String appId) {
    main.post(() -> listener.openPlayStore(appId));
  }

  @JavascriptInterface
  public void pingTrackingUrl(final String url) {
    main.post(() -> listener.pingTrackingUrl(url));
  }

  @JavascriptInterface
  public void showVideo() {
    main.post(listener::showVideo);
  }

  @JavascriptInterface
  public void showHtml() {
    main.post(listener::showHtml);
  }

  /** orientation: LANDSCAPE, PORTRAIT or USER. */
  @JavascriptInterface
  public void setOrientation(final String orientation) {
    main.post(() -> listener.setOrientation(Orientation.valueOf(orientation)));
  }
}
