/* Stand-in for Adjoe Playtime's catalog screen (see Playtime): an empty screen that reports opening and closing. */
package io.adjoe.sdk;

import android.app.Activity;
import android.os.Bundle;

public class PlaytimeCatalogActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (Playtime.catalogListener != null) Playtime.catalogListener.onCatalogOpened(null);
    }

    @Override
    protected void onDestroy() {
        if (Playtime.catalogListener != null) Playtime.catalogListener.onCatalogClosed(null);
        super.onDestroy();
    }
}
