/* Stand-in for Adjoe Playtime's PlaytimeCatalogListener (see Playtime). */
package io.adjoe.sdk;

public interface PlaytimeCatalogListener {
    void onCatalogOpened(String placement);

    void onCatalogClosed(String placement);
}
