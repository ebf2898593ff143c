/*
 * A LinearLayout that, once given a YouTube player, its view and a rectangle, watches touches on
 * its children. A touch-down outside the rectangle pauses the player, sets AppActivity._onStop,
 * hides this layout and the player view, then reports the popup's disappearance to native code on
 * the GL thread. Both setYouTubePlayer and setYoutubeRect must succeed first; until then touches
 * pass through normally.
 */
package org.cocos2dx.cpp;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.widget.LinearLayout;

import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.YouTubePlayer;
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.views.YouTubePlayerView;

public class TouchEventLayout extends LinearLayout {
    private static final String TAG = "YouTube TouchEventLayout";
    private Rect _rect;
    private boolean onPause;
    private YouTubePlayer _youtubePlayer;
    private YouTubePlayerView _youtubeView;
    public TouchEventLayout(Context context) {
        super(context);
    }

    public TouchEventLayout(Context context, AttributeSet attrs) {
        super(context, attrs, 0);
    }

    /**
     * Rejects a null player or view, keeping any earlier pair; success also clears onPause.
     */
    public boolean setYouTubePlayer(YouTubePlayer youtubePlayer,YouTubePlayerView youTubeView){
        if(youtubePlayer == null || youTubeView == null){
            Log.d(TAG,"Youtube Player or Youtube View doesn't exist");
            return false;
        }
        _youtubePlayer = youtubePlayer;
        _youtubeView = youTubeView;
        onPause = false;
        return true;
    }

    /**
     * The rectangle is checked against event coordinates, which are relative to this layout.
     */
    public void setYoutubeRect(Rect r){
        _rect = r;
        Log.d(TAG,"setYoutubeRect " + r.width() + " " + r.height());
    }


    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if(_youtubePlayer == null || _rect == null) return super.onInterceptTouchEvent(ev);

        boolean isActionDown = ev.getAction() == MotionEvent.ACTION_DOWN;

        //if is down
        if (isActionDown){
            //if touched outside of Youtube View
            if(!_rect.contains((int)ev.getX(),(int)ev.getY())){
                // For example, rect (0,100)-(720,505) and a tap at (300,50) fails the top bound,
                // so the popup closes.
                _youtubePlayer.pause();
                AppActivity._onStop = true;
                Log.d(TAG,"OUT OF YOUTUBE VIEW -> EXIT FROM YOUTUBE VIEW");
                setVisibility(GONE);
                _youtubeView.setVisibility(GONE);

                // The native callback runs on the GL thread, not the UI thread that delivers
                // touches.
                AppActivity._appActivity.runOnGLThread(new Runnable() {
                    @Override
                    public void run() {
                        Log.d(TAG,"callCppVideoPopupDidDisappearCallback");
                        AppActivity._youtubeAndroidPlayerAPI.callCppVideoPopupDidDisappearCallback(false);
                    }
                });
            }
            else{
                Log.d(TAG,"TOUCH INSIDE YOUTUBE VIEW");
            }
        }
        // While a player is attached, every touch is intercepted
        return true;
    }
}
