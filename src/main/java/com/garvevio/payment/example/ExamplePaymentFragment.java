/*
 * A minimal subclass of GarveVioBaseFragment. newInstance puts the page URL into the same
 * arguments Bundle as the look settings, onActivityCreated loads that URL into the base class's
 * WebView, and the web view callback dismisses the dialog whatever error it reports.
 */
package com.garvevio.payment.example;

import android.os.Bundle;

import com.garvevio.payment.common.GarveVioBaseFragment;
import com.garvevio.payment.common.model.GarveVioArguments;

/**
 * Example subclass: loads the page given to newInstance; closing dismisses the dialog.
 */
public class ExamplePaymentFragment extends GarveVioBaseFragment {

    private static final String KEY_URL = "url";

    public static ExamplePaymentFragment newInstance(String url, GarveVioArguments look) {
        Bundle bundle = look.toBundle();
        bundle.putString(KEY_URL, url);
        ExamplePaymentFragment fragment = new ExamplePaymentFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Runs after super.onActivityCreated, so the base class has set up mWebView before the URL
        // is loaded.
        mWebView.loadUrl(getArguments().getString(KEY_URL));
    }

    @Override
    public void onWebViewCallBack(String error) {
        dismiss();
    }
}
