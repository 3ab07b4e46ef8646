/*
 * Asks the player to accept the privacy policy and user agreement in a dialog that can't be
 * dismissed without a choice. Accepting writes agreed=true to the private "privacy" preferences
 * and then calls back true. Declining only calls back false, so isAgreed stays false and the
 * dialog can be shown again. isAgreed reads the same file through the engine activity's context,
 * so that activity must exist first.
 */
package com.fenrador.hardtime.mi;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;

import org.cocos2dx.lib.Cocos2dxActivity;

// 隐私政策和用户协议弹窗, 同意后记录在本地
public class MyPrivacyUtil {
	private static final String PREFS = "privacy";
	private static final String KEY_AGREED = "agreed";

	public interface ResultCallBack {
		void callback(boolean isok);
	}

	private static SharedPreferences prefs(Context context) {
		return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
	}

	public static boolean isAgreed() {
		return prefs(Cocos2dxActivity.getContext()).getBoolean(KEY_AGREED, false);
	}

	public static void startDialog(final Activity activity, String privacyUrl, String protocolUrl,
			final ResultCallBack callBack) {
		new AlertDialog.Builder(activity)
			.setTitle("隐私政策和用户协议")
			.setMessage("请阅读并同意《隐私政策》" + privacyUrl + " 和《用户协议》" + protocolUrl + " 后开始游戏")
			.setCancelable(false)
			.setPositiveButton("同意", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// apply updates the in-memory value at once, so isAgreed called from inside
					// the callback already sees true.
					prefs(activity).edit().putBoolean(KEY_AGREED, true).apply();
					callBack.callback(true);
				}
			})
			.setNegativeButton("不同意", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					callBack.callback(false);
				}
			})
			.show();
	}
}
