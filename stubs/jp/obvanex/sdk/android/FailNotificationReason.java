/*
 * Stand-in for the HTML ad SDK's FailNotificationReason (an ad service that can't be had here):
 * why an ad failed.
 */
package jp.obvanex.sdk.android;

public enum FailNotificationReason {
  VIDEO
}
