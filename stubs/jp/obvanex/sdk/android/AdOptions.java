/*
 * Stand-in for the HTML ad SDK's AdOptions (an ad service that can't be had here): the ad's
 * options; the ad screen reads none.
 */
package jp.obvanex.sdk.android;

public interface AdOptions {
}
