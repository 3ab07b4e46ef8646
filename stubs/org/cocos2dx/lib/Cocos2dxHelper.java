// Stand-in for the cocos2d-x engine's Cocos2dxHelper: only getVersion(), the app's version name.
package org.cocos2dx.lib;

import android.content.Context;

public class Cocos2dxHelper {
	public static String getVersion() {
		try {
			Context context = Cocos2dxActivity.getContext();
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (Exception e) {
			return "";
		}
	}
}
