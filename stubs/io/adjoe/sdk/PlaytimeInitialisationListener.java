/* Stand-in for Adjoe Playtime's PlaytimeInitialisationListener (see Playtime). */
package io.adjoe.sdk;

public interface PlaytimeInitialisationListener {
    void onInitialisationError(Exception error);

    void onInitialisationFinished();
}
