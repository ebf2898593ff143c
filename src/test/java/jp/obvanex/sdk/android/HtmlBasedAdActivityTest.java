/*
 * Runs HtmlBasedAdActivity against a small HTML creative written to a temp directory and checks
 * what it loads, which EventTracker events it records and which creative id it hands to
 * Dispatcher.listener when it ends. The intent helper builds the extras the screen reads, with or
 * without the creative. The webView, closeButton and page helpers pull the web view, an optional
 * trailing close button and the JavaScript bridge object out of the view tree. Virtual main-looper
 * time drives the 5-second creative duration, after which the close button appears.
 */
package jp.obvanex.sdk.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class HtmlBasedAdActivityTest {
  private final List<String> finished = new ArrayList<>();
  private File html;

  @Before
  public void setUp() throws Exception {
    // EventTracker.events is static and is cleared here; the listener collects the creative ids
    // that are reported when an ad ends.
    EventTracker.events.clear();
    Dispatcher.listener = finished::add;
    html = new File(Files.createTempDirectory("creative").toFile(), "index.html");
    Files.writeString(html.toPath(), "<html></html>");
  }

  @After
  public void tearDown() {
    // Unset after each test so that a later test cannot add to this test's list.
    Dispatcher.listener = null;
  }

  private Intent intent(boolean withCreative) {
    Intent intent = new Intent(RuntimeEnvironment.getApplication(), HtmlBasedAdActivity.class)
            .putExtra("zone", new Zone("z1"))
            .putExtra("campaign", new Campaign())
            .putExtra("media", new MediaInfo(ScreenSize.from(320, 480), null));
    return withCreative ? intent.putExtra("creative",
            new Creative("c1", 5, "{}", html.getParent(), html.getName())) : intent;
  }

  private static HtmlWebView webView(HtmlBasedAdActivity activity) {
    ViewGroup content = activity.findViewById(android.R.id.content);
    // Depends on the layout: the first child of the content view holds the web view at index 1,
    // and the cast fails if that order changes.
    return (HtmlWebView) ((ViewGroup) content.getChildAt(0)).getChildAt(1);
  }

  private static View closeButton(HtmlWebView webView) {
    ViewGroup container = (ViewGroup) webView.getParent();
    View last = container.getChildAt(container.getChildCount() - 1);
    // Only the last child of the web view's container is checked; null means no close button has
    // been added yet.
    return last instanceof CloseButton ? last : null;
  }

  private static AdController page(HtmlWebView webView) {
    return (AdController) shadowOf(webView).getJavascriptInterface(HtmlWebView.SCRIPT_NAME);
  }

  private static void idleFor(int seconds) {
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
  }

  @Test
  public void showsCreativeAndClosesOnceThroughThePage() {
    ActivityController<HtmlBasedAdActivity> controller =
            Robolectric.buildActivity(HtmlBasedAdActivity.class, intent(true)).setup();
    HtmlWebView webView = webView(controller.get());
    assertEquals(Uri.fromFile(html).toString(), shadowOf(webView).getLastLoadedUrl());
    assertEquals(Arrays.asList("open z1", "start z1"), EventTracker.events);

    // The creative's duration is 5, so after 4 s there is no button yet, and one more second adds
    // it.
    idleFor(4);
    assertNull(closeButton(webView));
    idleFor(1);
    closeButton(webView).performClick();
    // The click does not close the screen by itself; it asks the page to run closeAd(true) through
    // the bridge.
    assertTrue(shadowOf(webView).getLastEvaluatedJavascript()
            .contains(HtmlWebView.SCRIPT_NAME + ".closeAd(true)"));

    page(webView).closeAd(true); // as the page's script does
    // A zero-length idle runs the work that closeAd posted to the main looper.
    idleFor(0);
    assertTrue(controller.get().isFinishing());
    // "close z1" is recorded only when the activity is torn down, and only once, although the
    // close went through both the button and closeAd.
    controller.pause().stop().destroy();
    assertEquals(Arrays.asList("open z1", "start z1", "close z1"), EventTracker.events);
    assertEquals(Arrays.asList("c1"), finished);
  }

  @Test
  public void missingExtraOrCreativeFileFinishesTheScreen() {
    // Without the creative extra the screen finishes during create, records only close, and
    // reports no creative to the listener.
    ActivityController<HtmlBasedAdActivity> noCreative =
            Robolectric.buildActivity(HtmlBasedAdActivity.class, intent(false)).create();
    assertTrue(noCreative.get().isFinishing());
    noCreative.destroy();
    assertEquals(Arrays.asList("close z1"), EventTracker.events);
    assertTrue(finished.isEmpty());

    EventTracker.events.clear();
    // With the HTML file deleted, a VIDEO failure is recorded before close, and the creative id
    // still reaches the listener.
    assertTrue(html.delete());
    ActivityController<HtmlBasedAdActivity> noFile =
            Robolectric.buildActivity(HtmlBasedAdActivity.class, intent(true)).create();
    assertTrue(noFile.get().isFinishing());
    noFile.destroy();
    assertEquals(Arrays.asList("failure VIDEO z1", "close z1"), EventTracker.events);
    assertEquals(Arrays.asList("c1"), finished);
  }

  @Test
  public void closeButtonShowsOnlyAfterTheDurationOfHtml() {
    HtmlWebView webView = webView(
            Robolectric.buildActivity(HtmlBasedAdActivity.class, intent(true)).setup().get());
    // While the video is shown, the web view stays invisible and no close timer runs, even after 6
    // s.
    page(webView).showVideo();
    idleFor(6);
    assertEquals(View.INVISIBLE, webView.getVisibility());
    assertNull(closeButton(webView));

    page(webView).showHtml();
    // The first idle runs the posted switch to HTML, and the countdown starts from there, so the
    // button appears 5 s later and the earlier 6 s do not count.
    idleFor(0);
    idleFor(4);
    assertEquals(View.VISIBLE, webView.getVisibility());
    assertNull(closeButton(webView));
    idleFor(1);
    assertTrue(closeButton(webView) != null);
  }
}
