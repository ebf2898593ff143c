/*
 * Stand-in for the HTML ad SDK's Orientation (an ad service that can't be had here): the screen
 * orientation an ad asks for.
 */
package jp.obvanex.sdk.android;

public enum Orientation {
  LANDSCAPE, PORTRAIT, USER
}
