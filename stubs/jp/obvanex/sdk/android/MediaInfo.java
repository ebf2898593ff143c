/*
 * Stand-in for the HTML ad SDK's MediaInfo (an ad service that can't be had here): the screen
 * size an ad is made for and its video file.
 */
package jp.obvanex.sdk.android;

import java.io.Serializable;

public class MediaInfo implements Serializable {
  private final ScreenSize screen;
  private final String videoPath;

  public MediaInfo(ScreenSize screen, String videoPath) {
    this.screen = screen;
    this.videoPath = videoPath;
  }

  public ScreenSize getScreen() {
    return screen;
  }

  public String getVideoPath() {
    return videoPath;
  }
}
