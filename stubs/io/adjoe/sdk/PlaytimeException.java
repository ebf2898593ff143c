/* Stand-in for Adjoe Playtime's PlaytimeException (see Playtime). */
package io.adjoe.sdk;

public class PlaytimeException extends Exception {
    public PlaytimeException(String message) {
        super(message);
    }
}
