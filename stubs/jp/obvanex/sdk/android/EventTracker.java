/*
 * Stand-in for the HTML ad SDK's EventTracker (an ad service that can't be had here): records
 * each ad event with its zone id, in order, and logs it.
 */
package jp.obvanex.sdk.android;

import java.util.ArrayList;
import java.util.List;

public class EventTracker {
  /** Events as "open zoneId", "start zoneId", "click zoneId", "close zoneId", "failure VIDEO zoneId". */
  static final List<String> events = new ArrayList<>();

  public static void trackOpen(String zoneId) {
    track("open", zoneId);
  }

  public static void trackStart(String zoneId) {
    track("start", zoneId);
  }

  public static void trackClick(String zoneId) {
    track("click", zoneId);
  }

  public static void trackClose(String zoneId) {
    track("close", zoneId);
  }

  public static void trackFailure(FailNotificationReason reason, String zoneId) {
    track("failure " + reason, zoneId);
  }

  private static synchronized void track(String event, String zoneId) {
    events.add(event + " " + zoneId);
    Logger.log("EventTracker", event, zoneId, null);
  }
}
