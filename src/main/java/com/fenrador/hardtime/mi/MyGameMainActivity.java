/*
 * Engine activity for the Mi build. onCreate creates the channel SDK, which the game reaches
 * through mSDK. The permission helpers let the SDK check and request permissions, and then hear
 * back when the request returns.
 */
package com.fenrador.hardtime.mi;

import android.content.pm.PackageManager;
import android.os.Bundle;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.IQdSDKAbstract;

public class MyGameMainActivity extends Cocos2dxActivity {
	private static final int REQ_PERMISSIONS = 1;

	// 游戏通过它调用渠道SDK
	public IQdSDKAbstract mSDK = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mSDK = new MiPlatformSDK(this);
	}

	public boolean isNeedReqPermissions(String[] permissions) {
		for (String permission : permissions) {
			// Returns true at the first permission that is not granted, so an empty array gives
			// false.
			if (checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED)
				return true;
		}
		return false;
	}

	public void reqPermissions(String[] permissions) {
		requestPermissions(permissions, REQ_PERMISSIONS);
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// Only answers to this class's own request code reach the SDK; answers to other request
		// codes go to super alone.
		if (requestCode == REQ_PERMISSIONS)
			mSDK._QdonReqPermFinish();
	}
}
