/*
 * Stand-in for the HTML ad SDK's IntentLauncher (an ad service that can't be had here): starts a
 * view intent for a URI.
 */
package jp.obvanex.sdk.android;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

public class IntentLauncher {
  public static void launch(Context context, Uri uri, int flags) {
    context.startActivity(new Intent(Intent.ACTION_VIEW, uri).addFlags(flags));
  }
}
