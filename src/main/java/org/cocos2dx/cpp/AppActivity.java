/*
 * The Cocos2d-x entry activity. onCreate stores itself in the static _appActivity field, where
 * static Java methods such as YoutubeAndroidPlayerAPI.openVideoPopup find it, then sets up AdMob
 * and creates the YouTube bridge object.
 */
package org.cocos2dx.cpp;

import android.os.Bundle;

import jp.ne.obbelor.plugins.AdMobService;

import org.cocos2dx.lib.Cocos2dxActivity;

public class AppActivity extends Cocos2dxActivity {
    public static AppActivity _appActivity;
    public static boolean _onStop;
    public static YoutubeAndroidPlayerAPI _youtubeAndroidPlayerAPI;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        _appActivity = this;
        AdMobService.getInstance().setup(this);
        _youtubeAndroidPlayerAPI = new YoutubeAndroidPlayerAPI();
    }
}
