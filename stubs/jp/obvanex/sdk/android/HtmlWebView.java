/*
 * Stand-in for the HTML ad SDK's HtmlWebView (an ad service that can't be had here): a WebView
 * that loads the creative's file through its HtmlAdClient and gives the page's script the
 * AdController.
 */
package jp.obvanex.sdk.android;

import android.content.Context;
import android.webkit.WebView;

public class HtmlWebView extends WebView {
  /** The name the page's script reaches the AdController by. */
  static final String SCRIPT_NAME = "Maio";

  public HtmlWebView(Context context, AdController controller, HtmlAdClient client,
                     AdEventListener listener) {
    super(context);
    getSettings().setJavaScriptEnabled(true);
    addJavascriptInterface(controller, SCRIPT_NAME);
    client.listener = listener;
    setWebViewClient(client);
    loadUrl(client.getUrl());
  }
}
