/*
 * Copies the six settings of a Builder, writes them to a Bundle under private keys and reads them
 * back. This lets the look travel with the fragment's arguments and be restored when the fragment
 * is recreated.
 */
package com.garvevio.payment.common.model;

import android.os.Bundle;

/**
 * Style settings for GarveVioBaseFragment, carried in the fragment's arguments Bundle through
 * toBundle and newInstance.
 */
public class GarveVioArguments {

    private static final String KEY_STYLE = "key_style";
    public static final int STYLE_DIALOG = 0;
    /**
     * GarveVioBaseFragment compares style only with STYLE_ACTIVITY, so any other value gets the
     * dialog layout.
     */
    public static final int STYLE_ACTIVITY = 1;

    private static final String KEY_TITLE = "key_title";
    private static final String KEY_TEXT_COLOR = "key_text_color";
    private static final String KEY_NAVIGATION_ICON = "key_navigation_icon";
    private static final String KEY_NAVIGATION_BACKGROUND_COLOR = "key_navigation_background";
    private static final String KEY_TITLE_TEXT_APPEARANCE = "key_title_text_appearance";

    public String title;
    public int style;
    public int textColor;
    public int navigationIcon;
    public int titleTextAppearance;
    public int navigationColor;

    /**
     * Used only by newInstance; with a null Bundle the result keeps Java defaults, such as a null
     * title and a textColor of 0, not the Builder defaults.
     */
    private GarveVioArguments() {
    }

    /**
     * Copies the values, so changing the Builder afterwards does not change this object.
     */
    public GarveVioArguments(Builder builder) {
        this.title = builder.title;
        this.style = builder.style;
        this.textColor = builder.textColor;
        this.navigationColor = builder.navigationColor;
        this.navigationIcon = builder.navigationIcon;
        this.titleTextAppearance = builder.titleTextAppearance;
    }

    public static GarveVioArguments newInstance(Bundle bundle) {
        GarveVioArguments arguments = new GarveVioArguments();
        if (bundle != null) {
            // A missing key or a null title falls back to the Builder default, so an empty Bundle
            // yields a dialog-style screen titled "Payment".
            arguments.title = bundle.getString(KEY_TITLE, Builder.DEFAULT_TITLE);
            arguments.style = bundle.getInt(KEY_STYLE, Builder.DEFAULT_STYLE);

            arguments.textColor = bundle.getInt(KEY_TEXT_COLOR, Builder.DEFAULT_TEXT_COLOR);
            arguments.navigationIcon = bundle.getInt(KEY_NAVIGATION_ICON, Builder.DEFAULT_NAVIGATION_ICON);
            arguments.navigationColor = bundle.getInt(KEY_NAVIGATION_BACKGROUND_COLOR, Builder.DEFAULT_NAVIGATION_BACKGROUND_COLOR);
            arguments.titleTextAppearance = bundle.getInt(KEY_TITLE_TEXT_APPEARANCE, Builder.DEFAULT_TITLE_TEXT_APPEARANCE);
        }
        return arguments;
    }

    public Bundle toBundle() {
        // Creates a new Bundle on each call, using the same keys newInstance reads, so
        // newInstance(toBundle()) reproduces these values.
        Bundle bundle = new Bundle();
        bundle.putString(KEY_TITLE, this.title);
        bundle.putInt(KEY_STYLE, this.style);

        bundle.putInt(KEY_TEXT_COLOR, this.textColor);
        bundle.putInt(KEY_NAVIGATION_ICON, this.navigationIcon);
        bundle.putInt(KEY_NAVIGATION_BACKGROUND_COLOR, this.navigationColor);
        bundle.putInt(KEY_TITLE_TEXT_APPEARANCE, this.titleTextAppearance);
        return bundle;
    }
}
