/*
 * Stand-in for the HTML ad SDK's CloseButton (an ad service that can't be had here): a plain
 * button in the top corner of the ad screen.
 */
package jp.obvanex.sdk.android;

import android.content.Context;
import android.view.Gravity;
import android.widget.Button;
import android.widget.FrameLayout;

public class CloseButton extends Button {
  public CloseButton(Context context) {
    super(context);
    setText("\u00d7");
    setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
            FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.END));
  }
}
