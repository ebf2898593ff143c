/*
 * Stand-in for Adjoe Playtime's entry point (the offerwall service can't be had here). init keeps the
 * app's hash and user id for the app's process; the catalog intent opens PlaytimeCatalogActivity,
 * which tells the catalog listener when it opens and closes.
 */
package io.adjoe.sdk;

import android.content.Context;
import android.content.Intent;

public final class Playtime {
    private static Context app;
    private static String hash;
    private static String userId;
    static PlaytimeCatalogListener catalogListener;

    public static void init(Context context, String sdkHash, PlaytimeOptions options, PlaytimeInitialisationListener listener) {
        if (sdkHash == null || sdkHash.isEmpty()) {
            listener.onInitialisationError(new PlaytimeException("no SDK hash"));
            return;
        }
        app = context.getApplicationContext();
        hash = sdkHash;
        userId = options.userId;
        listener.onInitialisationFinished();
    }

    public static Intent getCatalogIntent(Context context, PlaytimeParams params) throws PlaytimeException {
        if (app != context.getApplicationContext()) throw new PlaytimeException("Playtime is not initialised");
        return new Intent(context, PlaytimeCatalogActivity.class).putExtra("hash", hash).putExtra("userId", userId);
    }

    public static void setCatalogListener(PlaytimeCatalogListener listener) {
        catalogListener = listener;
    }
}
