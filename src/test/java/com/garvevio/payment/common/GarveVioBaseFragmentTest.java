/*
 * Robolectric tests that show ExamplePaymentFragment as a dialog over a plain Activity and check
 * what GarveVioBaseFragment does with it. They cover the loaded URL and user agent suffix, the
 * dialog padding, and whether the close button or the toolbar appears for each style. They also
 * cover how the WebView, progress bar and error views swap visibility as the WebViewClient reports
 * start, finish and error. Every test builds its fragment through show.
 */
package com.garvevio.payment.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.garvevio.payment.common.model.Builder;
import com.garvevio.payment.common.model.GarveVioArguments;
import com.garvevio.payment.example.ExamplePaymentFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class GarveVioBaseFragmentTest {
    private static final String URL = "https://127.0.0.1/pay";
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    private ExamplePaymentFragment show(Builder look) {
        ExamplePaymentFragment f = ExamplePaymentFragment.newInstance(URL, new GarveVioArguments(look));
        f.show(activity.getFragmentManager(), "pay");
        // Idling the main looper runs the pending show transaction, so the fragment's view and its
        // view fields exist before any assertion.
        shadowOf(Looper.getMainLooper()).idle();
        return f;
    }

    /**
     * Searches direct children only and returns the first one of the given type; when none
     * matches, it fails the test with the type's simple name.
     */
    private static <T extends View> T child(ViewGroup group, Class<T> type) {
        for (int i = 0; i < group.getChildCount(); i++) {
            if (type.isInstance(group.getChildAt(i))) return type.cast(group.getChildAt(i));
        }
        throw new AssertionError(type.getSimpleName());
    }

    @Test
    public void exampleShowsPageInPaddedDialogAndCloses() {
        ExamplePaymentFragment f = show(new Builder());
        ShadowWebView web = shadowOf(f.mWebView);
        assertEquals(URL, web.getLastLoadedUrl());
        assertTrue(f.mWebView.getSettings().getUserAgentString().endsWith(" ;GarveVioSdk/3.4"));
        // 16 dp converted the same way as SizeUtils.dpToPx: 16 px at density 1.0, 32 px at density
        // 2.0.
        int pad = Math.round(16 * activity.getResources().getDisplayMetrics().density);
        assertEquals(pad, f.getView().getPaddingTop());
        assertEquals(View.VISIBLE, f.mClose.getVisibility());
        assertEquals(View.VISIBLE, f.mProgressBar.getVisibility());
        // Until a page finishes, the WebView is INVISIBLE rather than GONE while the progress bar
        // shows.
        assertEquals(View.INVISIBLE, f.mWebView.getVisibility());

        f.mClose.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(f.isAdded());
    }

    @Test
    public void activityStyleShowsToolbarWhoseBackFinishes() {
        ExamplePaymentFragment f = show(new Builder().style(GarveVioArguments.STYLE_ACTIVITY)
                .title("Shop").textColor(Color.RED).navigationColor(Color.BLUE));
        Toolbar bar = child((ViewGroup) f.getView(), Toolbar.class);
        assertEquals(View.VISIBLE, bar.getVisibility());
        assertEquals("Shop", bar.getTitle());
        assertEquals(Color.RED, child(bar, TextView.class).getCurrentTextColor());
        assertEquals(Color.BLUE, ((ColorDrawable) bar.getBackground()).getColor());
        assertNotNull(bar.getNavigationIcon());
        assertEquals(View.GONE, f.mClose.getVisibility());
        // In activity style the toolbar takes over: the Close button is GONE and the dialog has no
        // top padding.
        assertEquals(0, f.getView().getPaddingTop());

        // The toolbar's navigation button is its ImageButton child; clicking it finishes the whole
        // host activity.
        child(bar, ImageButton.class).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void loadStatesAndRetry() {
        ExamplePaymentFragment f = show(new Builder());
        ShadowWebView web = shadowOf(f.mWebView);
        WebViewClient client = web.getWebViewClient();

        client.onPageStarted(f.mWebView, URL, null);
        assertEquals(View.VISIBLE, f.mProgressBar.getVisibility());
        assertEquals(View.INVISIBLE, f.mWebView.getVisibility());
        client.onPageFinished(f.mWebView, URL);
        assertEquals(View.VISIBLE, f.mWebView.getVisibility());
        assertEquals(View.GONE, f.mProgressBar.getVisibility());

        client.onPageStarted(f.mWebView, URL, null);
        // The error arrives between start and finish, and the later onPageFinished must keep the
        // error panel showing instead of revealing the WebView.
        client.onReceivedError(f.mWebView, -2, "net::ERR_NAME_NOT_RESOLVED", URL);
        client.onPageFinished(f.mWebView, URL);
        assertEquals(View.VISIBLE, f.mViewError.getVisibility());
        assertEquals(View.GONE, f.mProgressBar.getVisibility());
        assertEquals(View.INVISIBLE, f.mWebView.getVisibility());
        assertEquals("net::ERR_NAME_NOT_RESOLVED", f.mTvError.getText().toString());

        // A null description falls back to the fixed retry message.
        client.onReceivedError(f.mWebView, -2, null, URL);
        assertEquals("Network problem. Please retry.", f.mTvError.getText().toString());
        f.mRetry.performClick();
        // Retry reloads the page through the WebView exactly once.
        assertEquals(1, web.getReloadInvocations());
    }
}
