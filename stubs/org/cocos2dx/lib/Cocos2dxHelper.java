/*
 * Stand-in for the cocos2d-x engine's Cocos2dxHelper (the engine is not part of this project):
 * only the members the game's Java side calls.
 */
package org.cocos2dx.lib;

import android.app.Activity;
import android.preference.PreferenceManager.OnActivityResultListener;

import java.util.LinkedHashSet;
import java.util.Set;

public class Cocos2dxHelper {
    private static Activity sActivity;
    private static final Set<OnActivityResultListener> onActivityResultListeners = new LinkedHashSet<>();

    public static void init(final Activity activity) {
        sActivity = activity;
    }

    public static Activity getActivity() {
        return sActivity;
    }

    public static void addOnActivityResultListener(final OnActivityResultListener listener) {
        onActivityResultListeners.add(listener);
    }

    public static Set<OnActivityResultListener> getOnActivityResultListeners() {
        return onActivityResultListeners;
    }

    public static void runOnGLThread(final Runnable r) {
        ((Cocos2dxActivity) sActivity).runOnGLThread(r);
    }
}
