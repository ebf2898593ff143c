package jp.ne.obbelor.libs;

import jp.ne.obbelor.bungomayoi.R;

import org.cocos2dx.lib.Cocos2dxHelper;

/**
 * The store this build ships for, from the store_target resource: 1 Google Play, 2 Amazon Appstore.
 */
public class AmbStorePlatform {
	public static int getTarget() {
		return Cocos2dxHelper.getActivity().getResources().getInteger(R.integer.store_target);
	}
}
