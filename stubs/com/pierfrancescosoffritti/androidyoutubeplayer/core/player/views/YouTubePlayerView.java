/*
 * Stand-in for the YouTube player library's YouTubePlayerView (the real one loads YouTube's web
 * player). Its player is ready once the view is attached to a window; it logs what it plays and pauses.
 */
package com.pierfrancescosoffritti.androidyoutubeplayer.core.player.views;

import android.content.Context;
import android.util.Log;
import android.widget.FrameLayout;

import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.YouTubePlayer;
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.listeners.YouTubePlayerCallback;

import java.util.ArrayList;
import java.util.List;

public class YouTubePlayerView extends FrameLayout {
    private static final String TAG = "YouTubePlayerView";
    private final List<YouTubePlayerCallback> waiting = new ArrayList<>();
    private final Player player = new Player();
    private boolean ready;

    public YouTubePlayerView(Context context) {
        super(context);
    }

    public void getYouTubePlayerWhenReady(YouTubePlayerCallback callback) {
        if (ready) callback.onYouTubePlayer(player);
        else waiting.add(callback);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        ready = true;
        for (YouTubePlayerCallback callback : new ArrayList<>(waiting)) callback.onYouTubePlayer(player);
        waiting.clear();
    }

    private static class Player implements YouTubePlayer {
        private String videoId;

        @Override
        public void loadVideo(String videoId, float startSeconds) {
            this.videoId = videoId;
            Log.d(TAG, "playing " + videoId + " from " + startSeconds + " s");
        }

        @Override
        public void pause() {
            Log.d(TAG, "paused " + videoId);
        }
    }
}
