/*
 * Stand-in for the HTML ad SDK's ScreenSize (an ad service that can't be had here): a width and
 * a height.
 */
package jp.obvanex.sdk.android;

import java.io.Serializable;

public class ScreenSize implements Serializable {
  private final int width;
  private final int height;

  private ScreenSize(int width, int height) {
    this.width = width;
    this.height = height;
  }

  public static ScreenSize from(int width, int height) {
    return new ScreenSize(width, height);
  }

  public int getWidth() {
    return width;
  }

  public int getHeight() {
    return height;
  }
}
