/*
 * Launches AppActivity from the package's launcher intent and checks that the same instance is
 * stored in AppActivity._appActivity and returned by the engine helper.
 */
package org.cocos2dx.cpp;

import static org.junit.Assert.assertSame;

import android.content.Intent;

import org.cocos2dx.lib.Cocos2dxHelper;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AppActivityTest {
    @Test
    public void startsFromLauncherAndRegistersWithEngine() {
        // The intent comes from the manifest's launcher entry; if this package declared none, it
        // would be null.
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("jp.ne.obbelor.bungomayoi");
        AppActivity activity = Robolectric.buildActivity(AppActivity.class, launch).setup().get();
        assertSame(activity, AppActivity._appActivity);
        assertSame(activity, Cocos2dxHelper.getActivity());
    }
}
