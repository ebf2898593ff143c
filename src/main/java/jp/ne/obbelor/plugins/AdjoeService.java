/*
 * Wraps the adjoe Playtime SDK for native C++ code. connect initializes the SDK on the main
 * thread, using a hash fetched from native code and an optional user id. requestOfferWall opens
 * the catalog activity, and setListener forwards catalog open and close events to native code on
 * the GL thread.
 */
package jp.ne.obbelor.plugins;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import io.adjoe.sdk.Playtime;
import io.adjoe.sdk.PlaytimeCatalogListener;
import io.adjoe.sdk.PlaytimeException;
import io.adjoe.sdk.PlaytimeExtensions;
import io.adjoe.sdk.PlaytimeInitialisationListener;
import io.adjoe.sdk.PlaytimeOptions;
import io.adjoe.sdk.PlaytimeParams;

import org.cocos2dx.lib.Cocos2dxHelper;

public final class AdjoeService
{
  /**
   * Lazily created; it exists only to call the native methods and post callbacks.
   */
  private static AdjoeService _instance = null;

  private AdjoeService() {}

  public static AdjoeService getInstance()
  {
    if (_instance == null)
    {
      _instance = new AdjoeService();
    }

    return _instance;
  }

  private void callbackToApp(Runnable runnable)
  {
    Cocos2dxHelper.runOnGLThread(runnable);
  }

  public static void connect(String config)
  {
    // Runs on the main looper, and the native hash is fetched inside the posted runnable.
    new Handler(Looper.getMainLooper()).post(() -> {
      final String hash = getInstance().adjoeServiceHash();

      final PlaytimeParams params = new PlaytimeParams.Builder().build();
      final PlaytimeExtensions extensions = new PlaytimeExtensions.Builder().build();
      final PlaytimeOptions options = new PlaytimeOptions().setParams(params).setExtensions(extensions);
      // An empty config leaves the user id unset; otherwise the whole string becomes the user id.
      if (config.length() > 0) { options.setUserId(config); }
      // Both listener methods are empty, so native code is not told whether initialization
      // succeeded.
      Playtime.init(Cocos2dxHelper.getActivity().getApplicationContext(), hash, options, new PlaytimeInitialisationListener() {
        @Override
        public void onInitialisationError(final Exception error) {
        }

        @Override
        public void onInitialisationFinished() {
        }
      });
    });
  }

  public static void sendEvent(String config)
  {
  }

  public static void requestOfferWall(String config)
  {
    final PlaytimeParams params = new PlaytimeParams.Builder().build();

    try {
      final Intent catalogIntent = Playtime.getCatalogIntent(Cocos2dxHelper.getActivity().getApplicationContext(), params);
      // NO_HISTORY keeps the catalog activity off the back stack once the user leaves it.
      catalogIntent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
      Cocos2dxHelper.getActivity().startActivity(catalogIntent);
    } catch (PlaytimeException ex) {
      // A failure to build the catalog intent is only logged, and native code gets no callback.
      Log.e("AdjoeService", "offerwall could not be opened", ex);
    }
  }

  public static void setListener()
  {
    // The placement argument is ignored; each event just calls its native method on the GL thread.
    Playtime.setCatalogListener(new PlaytimeCatalogListener() {
      @Override
      public void onCatalogOpened(String placement) {
        getInstance().callbackToApp(() -> getInstance().adjoeServiceCatalogOpened());
      }

      @Override
      public void onCatalogClosed(String placement) {
        getInstance().callbackToApp(() -> getInstance().adjoeServiceCatalogClosed());
      }
    });
  }

  /**
   * java->c++コールバック群
   */
  private native void adjoeServiceCatalogOpened();
  private native void adjoeServiceCatalogClosed();
  /**
   * The string returned by native code is passed as the hash argument of Playtime.init in connect.
   */
  private native String adjoeServiceHash();
}
