package com.garvevio.payment.a;

import android.content.Context;

/**
 * Size helpers.
 */
public class d {

    /**
     * Converts dp to pixels for the context's screen density.
     */
    public static int a(Context context, int dp) {
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }
}
