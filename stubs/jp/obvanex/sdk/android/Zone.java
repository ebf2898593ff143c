/*
 * Stand-in for the HTML ad SDK's Zone (an ad service that can't be had here): the ad spot an ad
 * is shown in, known by its id.
 */
package jp.obvanex.sdk.android;

import java.io.Serializable;

public class Zone implements Serializable {
  private final String id;

  public Zone(String id) {
    this.id = id;
  }

  public String getId() {
    return id;
  }
}
