/*
 * Stand-in for the HTML ad SDK's Campaign (an ad service that can't be had here): the campaign
 * an ad belongs to, handed to the screen as an extra.
 */
package jp.obvanex.sdk.android;

import java.io.Serializable;

public class Campaign implements Serializable {
}
