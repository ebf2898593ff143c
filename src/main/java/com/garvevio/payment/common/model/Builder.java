/*
 * Supplies the default look of the payment screen; the DEFAULT_ constants also serve as fallbacks
 * when GarveVioArguments.newInstance finds a key missing from its Bundle.
 */
package com.garvevio.payment.common.model;

import android.graphics.Color;

import androidx.annotation.ColorInt;
import androidx.annotation.DrawableRes;

/**
 * Mutable look settings for the payment screen, copied by GarveVioArguments(Builder). Each setter
 * returns this for chaining.
 */
public class Builder {

    /**
     * 0 equals GarveVioArguments.STYLE_DIALOG.
     */
    public static final int DEFAULT_STYLE = 0;
    public static final String DEFAULT_TITLE = "Payment";
    public static final int DEFAULT_TITLE_TEXT_APPEARANCE = 0;
    /**
     * parseColor gives an opaque ARGB int, here 0xFFFFFFFF; the navigation default below is
     * 0xFF000000.
     */
    public static final int DEFAULT_TEXT_COLOR = Color.parseColor("#ffffff");
    /**
     * A platform drawable, so it resolves without any app resources.
     */
    public static final int DEFAULT_NAVIGATION_ICON = android.R.drawable.ic_menu_revert;
    public static final int DEFAULT_NAVIGATION_BACKGROUND_COLOR = Color.parseColor("#000000");

    public int style = DEFAULT_STYLE; //样式
    /**
     * A null title passed through toBundle and newInstance comes back as this default, since
     * Bundle.getString returns the fallback for a null value.
     */
    public String title = DEFAULT_TITLE;
    public int textColor = DEFAULT_TEXT_COLOR;
    public int navigationIcon = DEFAULT_NAVIGATION_ICON;
    public int navigationColor = DEFAULT_NAVIGATION_BACKGROUND_COLOR;
    public int titleTextAppearance = DEFAULT_TITLE_TEXT_APPEARANCE;

    /**
     * Becomes the toolbar background in activity mode; it is unused in dialog mode, where the
     * toolbar is not configured.
     */
    public Builder navigationColor(@ColorInt int navigationColor) {
        this.navigationColor = navigationColor;
        return this;
    }

    public Builder navigationIcon(@DrawableRes int navigationIcon) {
        this.navigationIcon = navigationIcon;
        return this;
    }

    /**
     * Expects GarveVioArguments.STYLE_DIALOG or STYLE_ACTIVITY. GarveVioBaseFragment shows any value
     * other than STYLE_ACTIVITY as a padded dialog.
     */
    public Builder style(int style) {
        this.style = style;
        return this;
    }

    public Builder textColor(@ColorInt int textColor) {
        this.textColor = textColor;
        return this;
    }

    public Builder title(String title) {
        this.title = title;
        return this;
    }

    public Builder titleTextAppearance(int titleTextAppearance) {
        this.titleTextAppearance = titleTextAppearance;
        return this;
    }

}
