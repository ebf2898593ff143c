/*
 * Stand-in for the YouTube player library's YouTubePlayer (the real one plays from YouTube's
 * servers, which can't be reached here): the calls the game makes.
 */
package com.pierfrancescosoffritti.androidyoutubeplayer.core.player;

public interface YouTubePlayer {
    void loadVideo(String videoId, float startSeconds);

    void pause();
}
