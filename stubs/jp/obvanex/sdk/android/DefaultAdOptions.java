/*
 * Stand-in for the HTML ad SDK's DefaultAdOptions (an ad service that can't be had here): the
 * default options.
 */
package jp.obvanex.sdk.android;

public class DefaultAdOptions implements AdOptions {
}
