/*
 * Stand-in for the HTML ad SDK's AdEventListener (an ad service that can't be had here): what the
 * ad screen does when the page asks.
 */
package jp.obvanex.sdk.android;

public interface AdEventListener {
  void openLink(String url);

  void setOrientation(Orientation requestedOrientation);

  void closeAd();

  void onAdDismissed();

  void pingTrackingUrl(String url);

  void showVideo();

  void openPlayStore(String appId);

  void showHtml();
}
