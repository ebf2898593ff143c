/*
 * Bridges C++ video requests to a YouTube player view. openVideoPopup reads the activity from
 * AppActivity._appActivity, so it only works after AppActivity.onCreate has run. It builds its
 * views on the UI thread: a window-filling TouchEventLayout holding a player sized and placed to
 * the requested rectangle. Once the player is ready, the callback starts the video from the
 * beginning and hands the player, view and rectangle to the layout. The native method is declared
 * for reporting back to C++.
 */
package org.cocos2dx.cpp;

import android.graphics.Rect;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.YouTubePlayer;
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.listeners.YouTubePlayerCallback;
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.views.YouTubePlayerView;

public class YoutubeAndroidPlayerAPI {

    public native void callCppVideoPopupDidDisappearCallback(boolean finished);

    /**
     * Called from C++: lays a popup over the window playing videoId in the rect at (x, y);
     * a touch outside the rect closes it.
     */
    public static void openVideoPopup(final String videoId, final int x, final int y, final int width, final int height) {
        final AppActivity activity = AppActivity._appActivity;
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                final Rect rect = new Rect(x, y, x + width, y + height);
                final TouchEventLayout layout = new TouchEventLayout(activity);
                final YouTubePlayerView view = new YouTubePlayerView(activity);
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width, height);
                // The left and top margins place the player at (x, y) inside the full-window
                // layout. For example, x=40, y=100, width=320 and height=180 put it at 40..360
                // across and 100..280 down, matching rect.
                params.setMargins(x, y, 0, 0);
                layout.addView(view, params);
                activity.addContentView(layout, new ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                view.getYouTubePlayerWhenReady(new YouTubePlayerCallback() {
                    @Override
                    public void onYouTubePlayer(YouTubePlayer player) {
                        player.loadVideo(videoId, 0f);
                        layout.setYouTubePlayer(player, view);
                        layout.setYoutubeRect(rect);
                    }
                });
            }
        });
    }
}
