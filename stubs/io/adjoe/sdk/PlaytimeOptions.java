/* Stand-in for Adjoe Playtime's PlaytimeOptions (see Playtime): only the user id is read here. */
package io.adjoe.sdk;

public class PlaytimeOptions {
    String userId;

    public PlaytimeOptions setParams(PlaytimeParams params) { return this; }

    public PlaytimeOptions setExtensions(PlaytimeExtensions extensions) { return this; }

    public PlaytimeOptions setUserId(String userId) {
        this.userId = userId;
        return this;
    }
}
