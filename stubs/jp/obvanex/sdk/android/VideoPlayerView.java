/*
 * Stand-in for the HTML ad SDK's VideoPlayerView (an ad service that can't be had here): a video
 * view that plays the ad's video and, when it ends, asks its bridge for the HTML.
 */
package jp.obvanex.sdk.android;

import android.content.Context;
import android.widget.VideoView;

public class VideoPlayerView extends VideoView {
  public VideoPlayerView(Context context, AdOptions options) {
    super(context);
  }

  public void setup(final AdJsBridge bridge, ScreenSize screenSize, Zone zone, Creative creative,
                    Campaign campaign, MediaInfo media) {
    if (media.getVideoPath() != null) {
      setVideoPath(media.getVideoPath());
    }
    setOnCompletionListener(player -> bridge.onVideoFinished());
  }

  public void play() {
    start();
  }
}
