/*
 * Shows a web page in a DialogFragment, laid out either as a full-screen, activity-like page with
 * a toolbar or as a padded dialog with a close button. onCreate reads the style settings from the
 * arguments Bundle and picks the theme. onCreateView builds the views through BasicUi and wires up
 * retry, close and the toolbar. onActivityCreated then configures the WebView, which must already
 * exist from onCreateView. The inner WebViewClient switches between the progress, error and page
 * views through setShowView, sharing the failed flag and mErrorMsg, and subclasses implement
 * onWebViewCallBack, which the close button calls with null.
 */
package com.garvevio.payment.common;

import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.garvevio.payment.common.model.GarveVioArguments;
import com.garvevio.payment.common.view.BasicUi;
import com.garvevio.payment.util.SizeUtils;

/**
 * DialogFragment,return the webview callback.
 */

public abstract class GarveVioBaseFragment extends DialogFragment {

    public static final String TAG = GarveVioBaseFragment.class.getSimpleName();
    public static final String USER_AGENT = " ;GarveVioSdk/";
    public static final String HTML_TYPE = "text/html; charset=UTF-8";

    /**
     * Read in onCreate and used by onCreateView; newInstance never returns null, but a missing
     * Bundle leaves every field at its Java default.
     */
    protected GarveVioArguments arguments;

    public WebView mWebView;
    public Context mContext;
    public PaymentListener mQooListener;
    public View mClose;
    /**
     * One-shot message: onReceivedError sets it, and setWebviewError shows it and then clears it
     * to null.
     */
    public String mErrorMsg;
    public String mCurrentUrl;

    public View mProgressBar;
    public View mViewError;
    public TextView mTvError;
    public Button mRetry;
    private Toolbar mToolbar;

    /**
     * Keeps the platform user agent and adds the SDK tag. For example, "Mozilla/5.0 ..." becomes
     * "Mozilla/5.0 ... ;GarveVioSdk/3.4".
     */
    public String getUserAgent(String userAgent) {
        return userAgent + USER_AGENT + "3.4";
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Runs after onCreateView in the fragment lifecycle, so mWebView is already set here.
        WebSettings settings = mWebView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        settings.setUserAgentString(getUserAgent(settings.getUserAgentString()));
        settings.setAllowContentAccess(true);
        settings.setAllowFileAccess(true);
        settings.setDomStorageEnabled(true);
        settings.setDefaultTextEncodingName("utf-8");
        mWebView.setWebViewClient(new GarveVioWebViewClient());
        mWebView.setWebChromeClient(new GarveVioWebChromeClient());
        getDialog().setCanceledOnTouchOutside(true);
        // Starts in the loading state, with progress shown, the error view hidden and the WebView
        // invisible until a page finishes.
        setShowView(false);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        arguments = GarveVioArguments.newInstance(getArguments());
        // The no-title full-screen theme is used only when the style is STYLE_ACTIVITY and
        // hasV7ClassPath() is true; otherwise theme 0 lets DialogFragment pick its default theme
        // for the style.
        setStyle(STYLE_NO_TITLE, arguments != null
                && arguments.style == GarveVioArguments.STYLE_ACTIVITY
                && QooToast.hasV7ClassPath() ? android.R.style.Theme_NoTitleBar : 0);
        mContext = getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        BasicUi basicUi = new BasicUi(mContext, arguments.style);
        mWebView = basicUi.getWebView();
        mProgressBar = basicUi.getProgressBar();
        mViewError = basicUi.getErrorView();
        mRetry = basicUi.getRetryButton();
        mTvError = basicUi.getErrorText();
        mClose = basicUi.getCloseButton();

        // Reloading calls onPageStarted again, which clears the failed flag and brings back the
        // progress view.
        mRetry.setOnClickListener(v -> mWebView.reload());

        // Same test as in onCreate, so the toolbar layout and the full-screen theme always go
        // together.
        if (arguments.style == GarveVioArguments.STYLE_ACTIVITY && QooToast.hasV7ClassPath()) {
            mToolbar = basicUi.getToolbar();
            if (mToolbar != null) {
                // Finishes the host activity rather than only dismissing this fragment.
                mToolbar.setNavigationOnClickListener(v -> GarveVioBaseFragment.this.getActivity().finish());
                mToolbar.setVisibility(View.VISIBLE);
                mToolbar.setTitle(arguments.title);
                mToolbar.setTitleTextAppearance(getActivity().getApplicationContext(),
                        arguments.titleTextAppearance);
                mToolbar.setTitleTextColor(arguments.textColor);
                mToolbar.setNavigationIcon(arguments.navigationIcon);
                mToolbar.setBackgroundColor(arguments.navigationColor);
            }
            mClose.setVisibility(View.GONE);
        } else {
            // Dialog mode applies a 16 dp inset to all four sides.
            int padding_16 = SizeUtils.dpToPx(getActivity(), 16);
            basicUi.setPadding(padding_16, padding_16, padding_16, padding_16);

            if (QooToast.hasV7ClassPath() && mToolbar != null) {
                mToolbar.setVisibility(View.GONE);
            }
            mClose.setVisibility(View.VISIBLE);
            // Reports to the subclass with a null error; the fragment does not dismiss itself
            // here.
            mClose.setOnClickListener(v -> onWebViewCallBack(null));
        }
        return basicUi;
    }

    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        if (dialog != null && dialog.getWindow() != null) {
            // The window fills the screen with a transparent background, so only the BasicUi view
            // draws, and in dialog mode its 16 dp inset sits inside a full-screen window.
            dialog.getWindow().setLayout(
                    WindowManager.LayoutParams.MATCH_PARENT,
                    WindowManager.LayoutParams.MATCH_PARENT
            );
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        }
    }

    /**
     * Falls back to a fixed network message when no description was given; clearing it afterwards
     * keeps a later error from showing a stale description.
     */
    final void setWebviewError() {
        if (TextUtils.isEmpty(mErrorMsg)) {
            mErrorMsg = "Network problem. Please retry.";
        }
        mTvError.setText(mErrorMsg);
        mErrorMsg = null;
    }

    public abstract void onWebViewCallBack(String error);

    /**
     * Both states keep the WebView invisible: true shows the error view with its message, and
     * false shows the progress view. Only onPageFinished makes the WebView visible again.
     */
    public void setShowView(boolean error) {
        if (error) {
            setWebviewError();
            mProgressBar.setVisibility(View.GONE);
            mViewError.setVisibility(View.VISIBLE);
        } else {
            mProgressBar.setVisibility(View.VISIBLE);
            mViewError.setVisibility(View.GONE);
        }
        mWebView.setVisibility(View.INVISIBLE);
    }

    /**
     * Shows the progress while a page loads and the WebView once it has loaded; a failed load
     * shows the error view with the error's description.
     */
    class GarveVioWebViewClient extends WebViewClient {
        /**
         * Set by onReceivedError and cleared at each page start; it keeps onPageFinished from
         * revealing the WebView over the error view.
         */
        private boolean failed;

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            failed = false;
            mCurrentUrl = url;
            setShowView(false);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            if (!failed) {
                mProgressBar.setVisibility(View.GONE);
                mWebView.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            failed = true;
            // Must be set before setShowView(true), which reads it and then clears it.
            mErrorMsg = description;
            setShowView(true);
        }
    }

    class GarveVioWebChromeClient extends WebChromeClient {
    }

}
