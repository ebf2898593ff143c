/*
 * Stand-in for the cocos2d-x engine's Cocos2dxActivity (the engine and its GL view are not part of
 * this project). It registers itself with Cocos2dxHelper, runs GL-thread work in order on the main
 * looper, and hands each activity result to the registered listeners.
 */
package org.cocos2dx.lib;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager.OnActivityResultListener;

import java.util.ArrayList;

public abstract class Cocos2dxActivity extends Activity {
    private final Handler mGLHandler = new Handler(Looper.getMainLooper());

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Cocos2dxHelper.init(this);
    }

    public void runOnGLThread(final Runnable runnable) {
        mGLHandler.post(runnable);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        for (OnActivityResultListener listener : new ArrayList<>(Cocos2dxHelper.getOnActivityResultListeners())) {
            listener.onActivityResult(requestCode, resultCode, data);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }
}
