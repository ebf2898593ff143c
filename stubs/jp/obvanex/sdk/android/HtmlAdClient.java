/*
 * Stand-in for the HTML ad SDK's HtmlAdClient (an ad service that can't be had here): the web
 * view client that knows the creative's file URL and hands links away from it to the ad screen.
 */
package jp.obvanex.sdk.android;

import android.content.Context;
import android.net.Uri;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.io.File;

public class HtmlAdClient extends WebViewClient {
  private final String url;
  AdEventListener listener;

  public HtmlAdClient(Context context, String creativePath, String creativeId) {
    url = Uri.fromFile(new File(creativePath)).toString();
  }

  String getUrl() {
    return url;
  }

  @Override
  public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
    String target = request.getUrl().toString();
    if (target.equals(url)) {
      return false;
    }
    listener.openLink(target);
    return true;
  }
}
