/* Stand-in for Google Mobile Ads' AdRequest (the ads SDK can't be had here). */
package com.google.android.gms.ads;

import android.content.Context;

public class AdRequest {
    /** No test devices can be registered with this stand-in. */
    public boolean isTestDevice(Context context) { return false; }

    public static class Builder {
        public AdRequest build() { return new AdRequest(); }
    }
}
