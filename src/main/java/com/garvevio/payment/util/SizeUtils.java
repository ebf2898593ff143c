package com.garvevio.payment.util;

import android.content.Context;

/**
 * Size helpers.
 */
public class SizeUtils {

    /**
     * Converts dp to pixels for the context's screen density.
     */
    public static int dpToPx(Context context, int dp) {
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }
}
