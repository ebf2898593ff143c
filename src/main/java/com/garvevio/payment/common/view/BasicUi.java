/*
 * Builds the payment screen entirely in code as a vertical LinearLayout: an optional Toolbar row,
 * then a white FrameLayout that stacks the WebView, a centered ProgressBar, a full-size error
 * panel holding a message and a Retry button, and a Close button in the top end corner. Every view
 * is created once in the constructor and handed out through getters. The caller decides
 * visibility, text and click handling, since nothing here sets listeners or hides a view.
 */
package com.garvevio.payment.common.view;

import android.content.Context;
import android.graphics.Color;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.R;
import androidx.appcompat.widget.Toolbar;

import com.garvevio.payment.common.QooToast;
import com.garvevio.payment.common.model.GarveVioArguments;

/**
 * The payment screen built in code: a toolbar on top (activity style with the v7 class path only),
 * then the WebView with the progress, error and close views over it.
 */
public class BasicUi extends LinearLayout {

    private final ProgressBar progress;
    private final WebView webView;
    private final LinearLayout error;
    private final TextView errorText;
    private final Button retry;
    private final Toolbar toolbar;
    private final Button close;

    public BasicUi(Context context, int style) {
        super(context);
        setOrientation(VERTICAL);
        if (style == GarveVioArguments.STYLE_ACTIVITY && QooToast.hasV7ClassPath()) {
            // Wrapping the context in the AppCompat NoActionBar theme gives the Toolbar the
            // appcompat attributes it needs, even when the host theme is not an AppCompat one.
            toolbar = new Toolbar(new ContextThemeWrapper(context, R.style.Theme_AppCompat_NoActionBar));
            addView(toolbar, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        } else {
            toolbar = null;
        }
        FrameLayout content = new FrameLayout(context);
        content.setBackgroundColor(Color.WHITE);
        // Height 0 with weight 1 makes the content frame fill whatever height the toolbar leaves;
        // with no toolbar it takes the whole layout.
        addView(content, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f));

        webView = new WebView(context);
        content.addView(webView, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        progress = new ProgressBar(context);
        content.addView(progress, new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));

        error = new LinearLayout(context);
        error.setOrientation(VERTICAL);
        error.setGravity(Gravity.CENTER);
        errorText = new TextView(context);
        error.addView(errorText);
        retry = new Button(context);
        retry.setText("Retry");
        error.addView(retry);
        // A FrameLayout draws later children on top, so the error panel covers the WebView and the
        // progress bar whenever it is visible.
        content.addView(error, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        close = new Button(context);
        close.setText("Close");
        // Added last, so the Close button is drawn over every other child of the frame.
        content.addView(close, new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.END));
    }

    public ProgressBar getProgressBar() {
        return progress;
    }

    public WebView getWebView() {
        return webView;
    }

    public LinearLayout getErrorView() {
        return error;
    }

    public TextView getErrorText() {
        return errorText;
    }

    public Button getRetryButton() {
        return retry;
    }

    /**
     * Null unless built for activity style with the v7 class path.
     */
    public Toolbar getToolbar() {
        return toolbar;
    }

    public Button getCloseButton() {
        return close;
    }
}
