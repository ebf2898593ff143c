/*
 * Tests the YouTube popup: openVideoPopup adds a TouchEventLayout that holds a YouTubePlayerView
 * placed at the given rectangle. A touch inside the rectangle keeps the popup open, and a touch
 * outside pauses the player and hides the popup. ShadowApi replaces the callback that reports the
 * popup's disappearance and records its boolean, which is seen to arrive only after the main
 * looper runs. The second test builds the layout from attributes and checks which setYouTubePlayer
 * arguments it accepts.
 */
package org.cocos2dx.cpp;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Rect;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.YouTubePlayer;
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.views.YouTubePlayerView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = YoutubePopupTest.ShadowApi.class)
public class YoutubePopupTest {
    @Implements(YoutubeAndroidPlayerAPI.class)
    public static class ShadowApi {
        /**
         * Static and shared by both tests; the first test clears it after its activity is set up.
         */
        static final List<Boolean> calls = new ArrayList<>();

        @Implementation
        protected void callCppVideoPopupDidDisappearCallback(boolean finished) { calls.add(finished); }
    }

    private static boolean down(TouchEventLayout layout, int x, int y) {
        // Feeds only a down event at (x, y) to the interception hook; true means the layout took
        // the touch.
        return layout.onInterceptTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
    }

    @Test
    public void opensAtRectAndClosesOnTouchOutside() {
        AppActivity activity = Robolectric.buildActivity(AppActivity.class).setup().get();
        ShadowApi.calls.clear();
        // Reset so that the later assertion proves the outside touch is what sets it.
        AppActivity._onStop = false;
        YoutubeAndroidPlayerAPI.openVideoPopup("vid1", 10, 20, 200, 100);

        ViewGroup content = activity.findViewById(android.R.id.content);
        TouchEventLayout layout = (TouchEventLayout) content.getChildAt(content.getChildCount() - 1);
        View view = layout.getChildAt(0);
        LinearLayout.LayoutParams p = (LinearLayout.LayoutParams) view.getLayoutParams();
        // The rectangle (10, 20, 200, 100) ends up as left margin, top margin, width and height.
        assertEquals(Arrays.asList(10, 20, 200, 100), Arrays.asList(p.leftMargin, p.topMargin, p.width, p.height));
        assertEquals("playing vid1 from 0.0 s", ShadowLog.getLogsForTag("YouTubePlayerView").get(0).msg);

        // (100, 50) lies inside x 10 to 210 and y 20 to 120, so the touch is taken and the popup
        // stays visible.
        assertTrue(down(layout, 100, 50));
        assertEquals(View.VISIBLE, layout.getVisibility());

        // x 300 is right of 210, so this touch pauses the video and hides both the layout and the
        // player view.
        assertTrue(down(layout, 300, 50));
        assertEquals("paused vid1", ShadowLog.getLogsForTag("YouTubePlayerView").get(1).msg);
        assertEquals(View.GONE, layout.getVisibility());
        assertEquals(View.GONE, view.getVisibility());
        assertTrue(AppActivity._onStop);
        // The disappearance callback is posted rather than called directly: the list is empty
        // until the looper idles and then holds one false.
        assertTrue(ShadowApi.calls.isEmpty());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList(false), ShadowApi.calls);
    }

    private static YouTubePlayer player(final List<String> log, final String name) {
        return new YouTubePlayer() {
            // pause records the given name so that the test can tell which player the layout
            // paused.
            public void loadVideo(String id, float s) {}
            public void pause() { log.add(name); }
        };
    }

    @Test
    public void inflatesWithAttributesPassesTouchesWithoutPlayerAndKeepsPlayerOnNullArgument() {
        AppActivity activity = Robolectric.buildActivity(AppActivity.class).setup().get();
        TouchEventLayout layout = new TouchEventLayout(activity,
                Robolectric.buildAttributeSet().addAttribute(android.R.attr.orientation, "vertical").build());
        assertEquals(LinearLayout.VERTICAL, layout.getOrientation());
        YouTubePlayerView view = new YouTubePlayerView(activity);
        List<String> paused = new ArrayList<>();
        // With a rectangle set but no player yet, a down at (50, 50), outside the 10 by 10
        // rectangle, is not intercepted.
        layout.setYoutubeRect(new Rect(0, 0, 10, 10));
        assertFalse(down(layout, 50, 50));

        // A null player or a null view returns false and keeps the first player, so the outside
        // touch pauses only "first".
        assertTrue(layout.setYouTubePlayer(player(paused, "first"), view));
        assertFalse(layout.setYouTubePlayer(null, view));
        assertFalse(layout.setYouTubePlayer(player(paused, "second"), null));
        assertTrue(down(layout, 50, 50));
        assertEquals(Arrays.asList("first"), paused);
    }
}
