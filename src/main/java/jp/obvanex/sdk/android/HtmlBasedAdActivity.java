/*
 * Runs one full-screen ad inside a FrameLayout that stacks a hidden video player under an HTML web
 * view. onCreate reads the zone, campaign, creative and media extras from the launching intent,
 * builds both views, and passes the activity to the web view as its event listener. Calls from the
 * page (showVideo, showHtml, openLink, closeAd and others) then switch which view is visible, open
 * links or close the ad. A delayed task adds a close button only while the HTML is showing. The
 * closed flag is shared by closeAd and onDestroy, so each instance tracks its close once.
 */
package jp.obvanex.sdk.android;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.widget.FrameLayout;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONObject;

public class HtmlBasedAdActivity extends Activity implements AdEventListener {
  /**
   * Used as the log tag when onCreate cannot read its extras.
   */
  private final String tag = "AdHtmlActivity";

  /**
   * One options instance is shared by the video player and the ad controller.
   */
  private final AdOptions options = new DefaultAdOptions();

  private Zone zone;
  private VideoPlayerView videoView;
  private View closeButton;
  private FrameLayout container;
  private HtmlWebView webView;
  private Creative creative;
  private MediaInfo media;
  private Campaign campaign;
  /**
   * Set by closeAd or onDestroy, whichever runs first, so trackClose fires at most once per
   * instance.
   */
  private boolean closed = false;

  // events

  public void onAdDismissed() {
    // The finish notice is sent only when a listener is registered; the ad is closed either way.
    if (Dispatcher.listener != null) {
      Dispatcher.notifyFinished(creative.getId());
    }

    closeAd();
  }

  @Override
  public void openLink(String url) { // open click target
    // The click is counted before resolution, so it is tracked even when resolving throws and the
    // fallback opens the raw URL.
    EventTracker.trackClick(zone.getId());

    try {
      resolveRedirectAndOpen(url);
    } catch (Exception e) {
      // failed to resolve the redirect
      openClickUrl(url);
    }
  }

  @Override
  public void setOrientation(Orientation requestedOrientation) {
    switch (requestedOrientation) {
      case LANDSCAPE:
        // The auto-rotate setting defaults to 0 when it is absent. A value of 1 allows both
        // landscape directions; any other value locks to one landscape.
        int result = Settings.System.getInt(getContentResolver(),
                Settings.System.ACCELEROMETER_ROTATION, 0);

        if (result == 1) {
          setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
        } else {
          setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }
        break;

      case PORTRAIT:
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        break;

      case USER:
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER);
        break;

      // Any other value leaves the current orientation request unchanged.
      default:
        break;
    }
  }

  @Override
  public void closeAd() {
    if (!closed) {
      EventTracker.trackClose(zone.getId());
      closed = true;
    }

    // finish runs on every call, even after the close was already tracked.
    finish();
  }

  @Override
  public void pingTrackingUrl(String url) {
    // A tracking ping is counted as a click, and any failure to reach the URL is ignored.
    EventTracker.trackClick(zone.getId());

    try {
      pingUrl(url);
    } catch (Exception e) {
    }
  }

  @Override
  public void showVideo() {
    // The close button is taken off so it does not sit over the playing video; showHtml posts a
    // new timer to bring it back.
    container.removeView(closeButton);
    webView.setVisibility(View.INVISIBLE);
    videoView.setVisibility(View.VISIBLE);
    videoView.play();
  }

  @Override
  public void openPlayStore(String appId) {
    final String url = String.format("market://details?id=%s", appId);
    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));

    startActivity(intent);
  }

  @Override
  public void showHtml() {
    webView.setVisibility(View.VISIBLE);
    videoView.setVisibility(View.INVISIBLE);
    // The reload restarts the page, and a fresh close-button timer is posted. The duration is in
    // seconds, so 5 becomes 5000 ms.
    webView.reload();

    Handler handler = new Handler();
    handler.postDelayed(createCloseButtonTask(this), creative.getDisplayDuration() * 1000);
  }

  private void pingUrl(String url) throws IOException {
    URL pingUrl = new URL(url);
    HttpURLConnection pingConnection = (HttpURLConnection)pingUrl.openConnection();
    // Reading the response code is what sends the request; the body is never read.
    pingConnection.setInstanceFollowRedirects(true);
    pingConnection.getResponseCode();
    pingConnection.disconnect();
  }

  /**
   * Runs on the main thread after the display delay. webView is null only once destroyWebView has
   * run, which marks a destroyed activity.
   */
  private Runnable createCloseButtonTask(final HtmlBasedAdActivity activity) {
    return new Runnable() {
      @Override public void run() {
        if (videoView == null || webView == null) { // activity has been destroyed
          try {
            finish();
          } catch (Exception e) {
            // safety
          }

          return;
        }

        // show close button only while the html is showing
        if (videoView.getVisibility() == View.VISIBLE
                || webView.getVisibility() == View.INVISIBLE) {
          return;
        }

        closeButton = new CloseButton(activity);
        closeButton.bringToFront();
        closeButton.setOnClickListener(new View.OnClickListener() {
          @Override public void onClick(View v) {
            // Closing goes through the page's script instead of finishing the activity directly.
            webView.evaluateJavascript(
                    "javascript:setTimeout(Maio.closeAd(true), 0);", null);
          }
        });

        // The button fades in from transparent to opaque over one second.
        AlphaAnimation anim = new AlphaAnimation(0.0f, 1.0f);
        anim.setDuration(1000);

        container.addView(closeButton);
        closeButton.startAnimation(anim);
      }
    };
  }

  // activity events

  @Override
  public void onConfigurationChanged(Configuration newConfig) {
    super.onConfigurationChanged(newConfig);
  }

  @Override
  protected void onSaveInstanceState(Bundle outState) {
    // The saved web view state is restored in onCreate when the bundle is not null.
    webView.saveState(outState);
  }

  @Override
  protected void onRestoreInstanceState(Bundle savedInstanceState) {
    super.onRestoreInstanceState(savedInstanceState);
  }

  @Override
  public void onPause() {
    super.onPause();

    // pause webview
    webView.onPause();
  }

  @Override
  public void onResume() {
    super.onResume();

    // resume webview
    webView.onResume();
  }

  /**
   * Back presses are swallowed, so the ad closes only through closeAd or a failure path.
   */
  @Override public void onBackPressed() {}

  @Override protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    // set fullscreen
    getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
    // Android requires window features to be requested before setContentView, which runs later in
    // this method.
    requestWindowFeature(Window.FEATURE_NO_TITLE);
    final View decorView = getWindow().getDecorView();
    decorView.setSystemUiVisibility(
            View.SYSTEM_UI_FLAG_FULLSCREEN |
                    View.SYSTEM_UI_FLAG_LAYOUT_STABLE |
                    View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY |
                    View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN |
                    View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION |
                    View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
    );
    decorView.setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {
      @Override
      public void onSystemUiVisibilityChange(int visibility) {
        Log.d("DEBUG", String.format("Visibility changed to: %d", visibility));
        // The system bars came back, so the immersive flags are set again.
        if (visibility == View.SYSTEM_UI_FLAG_VISIBLE) {
          decorView.setSystemUiVisibility(
                  View.SYSTEM_UI_FLAG_FULLSCREEN |
                          View.SYSTEM_UI_FLAG_LAYOUT_STABLE |
                          View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY |
                          View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN |
                          View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION |
                          View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
          );
        }

      }
    });

    // Starts by following the user's orientation until the page asks for another.
    setOrientation(Orientation.USER);

    // prepare extras
    try {
      // Extras are checked in order, and the first missing one's name becomes the logged message.
      // A malformed parameter JSON also lands in the catch, with its parser message.
      zone = (Zone) getIntent().getSerializableExtra("zone");

      if (zone == null) {
        throw new Exception("zone");
      }

      SdkInitializer.initialize(this);
      campaign = (Campaign) getIntent().getSerializableExtra("campaign");

      if (campaign == null) {
        throw new Exception("campaign");
      }

      creative = (Creative) getIntent().getSerializableExtra("creative");

      if (creative == null) {
        throw new Exception("creative");
      }

      creative.setParameters(new JSONObject(creative.getParameterJson()));
      media = (MediaInfo) getIntent().getSerializableExtra("media");

      if (media == null) {
        throw new Exception("media");
      }
    } catch (Exception e) {
      Logger.log(tag, "", "unable to find extra: " + e.getMessage(), null);
      finish();
      return;
    }

    // prep content view
    container = new FrameLayout(this);
    container.setLayoutParams(new FrameLayout.LayoutParams(
            FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));

    this.setContentView(container);

    // prep video player
    videoView = new VideoPlayerView(this, options);
    // The video is added first so the web view, added later, draws on top of it.
    container.addView(videoView);

    ScreenSize screenSize = ScreenSize.from(media.getScreen().getWidth(), media.getScreen().getHeight());

    // attach ad video controller
    final AdJsBridge videoControl = new AdJsBridge(this, zone, this.getBaseContext());
    videoView.setup(videoControl, screenSize, zone, creative, campaign, media);
    videoView.setVisibility(View.INVISIBLE);

    // prep ad controller
    final AdController adControl = new AdController(
            this, options, screenSize, media, creative, zone, campaign);

    // prep & load webview
    if(creative.getFile(creative.getFileName()) == null) {
      // creative file is missing. quit.
      onPlaybackFailed();
      finish();
      return;
    }

    // The null check above ensures the file exists here.
    String creativePath = creative.getFile(creative.getFileName()).getPath();
    HtmlAdClient adClient = new HtmlAdClient(this, creativePath, creative.getId());
    webView = new HtmlWebView(this, adControl, adClient, this);
    // Lets media in the page start playing without a tap.
    webView.getSettings().setMediaPlaybackRequiresUserGesture(false); // autoplay
 
    // restore web view state
    if (savedInstanceState != null) { webView.restoreState(savedInstanceState); }
    // State is restored before the view is attached, so the page resumes where it was saved.
    container.addView(webView);
 
    // show close button after the creative's display duration
    Handler handler = new Handler();
    // This is the first close-button timer; showHtml posts the same task again after each video.
    handler.postDelayed(createCloseButtonTask(this), creative.getDisplayDuration() * 1000);

    // track playback
    EventTracker.trackOpen(zone.getId());
    // Open and start are both tracked once the views are built, before any page event arrives.
    EventTracker.trackStart(zone.getId());
  }

  @Override
  protected void onDestroy() {
    if(!closed) {
      try {
        // zone is null when onCreate stopped before reading it. The resulting exception makes the
        // close get tracked with an empty id instead.
        EventTracker.trackClose(zone.getId());
      } catch (Exception e) {
        EventTracker.trackClose("");
      } finally {
        closed = true;
      }
    }

    // container and webView stay null when onCreate returned early, so each cleanup step is
    // guarded.
    if (container != null) {
      try {
        container.removeAllViews();
      } catch (Exception e) {}
    }

    if (webView != null) {
      try {
        destroyWebView();
      } catch (Exception e) {}
    }

    super.onDestroy();
  }

  // utilities

  private void onPlaybackFailed() {
    // Unlike onAdDismissed, the finish notice here is sent without checking for a listener.
    EventTracker.trackFailure(FailNotificationReason.VIDEO, zone.getId());
    Dispatcher.notifyFinished(creative.getId());
  }

  private void resolveRedirectAndOpen(final String url) throws IOException {
    // resolve 301/302 redirects and open the final destination
    URL clickUrl = new URL(url);
    HttpURLConnection connection = (HttpURLConnection)clickUrl.openConnection();
    // Redirects are not followed automatically, so each hop's target can be checked for a store
    // link.
    connection.setInstanceFollowRedirects(false);
    connection.connect();
    int responseCode = connection.getResponseCode();
    connection.disconnect();

    if (responseCode == HttpURLConnection.HTTP_MOVED_PERM || responseCode == HttpURLConnection.HTTP_MOVED_TEMP) {
      // open and follow redirect
      String destination = connection.getHeaderField("Location");

      if (destination.startsWith("market://") || destination.startsWith("http://play.google.com") || destination.startsWith("https://play.google.com")) {
        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(destination)));
      } else { // follow redirect NOT AppStore
        this.resolveRedirectAndOpen(destination);
      }
    } else if (url.startsWith("market://")) { // appstore
      // A non-redirecting market link is opened directly; any other final URL goes to the browser.
      startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    } else {
      openClickUrl(url);
    }
  }

  private void destroyWebView() {
    // Children are removed and the cache cleared before destroy, and the field is nulled so the
    // pending close task sees the activity as gone.
    webView.removeAllViews();
    webView.destroyDrawingCache();
    webView.destroy();
    webView = null;
  }

  private void openClickUrl(String url) {
    Logger.log("AdHtmlActivity#openClickUrl", "clickUrl=" + url, "", null);

    // load clickUrl in a browser as a fallback
    IntentLauncher.launch(
            this.getBaseContext(), Uri.parse(url), Intent.FLAG_ACTIVITY_NEW_TASK);
  }
}
