/* Stand-in for Adjoe Playtime's PlaytimeParams (see Playtime); the app sets none. */
package io.adjoe.sdk;

public class PlaytimeParams {
    public static class Builder {
        public PlaytimeParams build() { return new PlaytimeParams(); }
    }
}
