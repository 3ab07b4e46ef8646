/*
 * Calls the game makes into a channel SDK: settings read and written by key, plus init, login, pay
 * and other actions. Their outcomes come back later through PlatformHelper rather than as return
 * values.
 */
package org.cocos2dx.lib;

import android.app.Activity;
import android.content.Intent;

// 游戏调用渠道SDK的接口, 结果通过 PlatformHelper 回调给游戏
public interface IQdSDKAbstract {
	void _Qdinit(Activity self);
	/**
	 * Runs a named command with its argument text. The argument is JSON for most commands but
	 * plain text for clipboard copies.
	 */
	String _QdInvoke(String sqdInvokeCmd, String jsonInvokeArgs);
	int _QdgetSDKInitState();
	void _QdinitSDK();
	String _QdgetPlatformId();
	String _QdgetPlatformSetting(String key);
	void _QdsetPlatformSetting(String key, String value);
	String _QdgetError(String key);
	void _Qdlogin(String key);
	void _QdopenLogin(String key);
	int _QdgetLoginState(String key);
	void _Qdlogout(String key);
	/**
	 * The tests expect the Mi build to return false here, even with a null callback.
	 */
	boolean _QdqueryExit(IQdSDKQueryExitCallback callback);
	void _QdopenPay(String jsonArgs);
	void _QdSendStatistic(String key);
	void _QdSendExtendInfo(String key, String addres);
	void _QdsetUserInfo(String key);
	void _QdopenUserPanel();
	void _Qdexit();
	void _QdonReqPermFinish();
	void _QdonActivityResult(int requestCode, int resultCode, Intent data);
	void _QdonResume();
	void _QdonPause();
	void _QdplayAnimation();
}
