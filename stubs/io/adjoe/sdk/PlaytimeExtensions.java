/* Stand-in for Adjoe Playtime's PlaytimeExtensions (see Playtime); the app sets none. */
package io.adjoe.sdk;

public class PlaytimeExtensions {
    public static class Builder {
        public PlaytimeExtensions build() { return new PlaytimeExtensions(); }
    }
}
