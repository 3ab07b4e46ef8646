/*
 * Reads one application meta-data value from the manifest as text, so a numeric value comes back
 * as its digits. A missing key, absent meta-data or a failed lookup all give "".
 */
package org.cocos2dx.lib;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;

public class Cocos2dxHelper2 {
	// 取 application 的 meta-data 值, 没有时返回 ""
	public static String getAppMetaValue(String key) {
		try {
			Context context = Cocos2dxActivity.getContext();
			Bundle metaData = context.getPackageManager().getApplicationInfo(
					context.getPackageName(), PackageManager.GET_META_DATA).metaData;
			if (metaData != null && metaData.containsKey(key))
				return String.valueOf(metaData.get(key));
		} catch (Exception e) {
			e.printStackTrace();
		}
		return "";
	}
}
