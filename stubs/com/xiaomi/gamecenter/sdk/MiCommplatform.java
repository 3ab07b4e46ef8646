// Stand-in for the Xiaomi game center SDK (sign-in, billing, exit dialog), which can't be had here.
// Sign-in answers with the account it was given, billing answers unpaid unless a test's own call
// sets another answer, and the exit dialog answers "leave" (10001).
package com.xiaomi.gamecenter.sdk;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import com.xiaomi.gamecenter.sdk.entry.MiAccountInfo;
import com.xiaomi.gamecenter.sdk.entry.MiBuyInfo;

public class MiCommplatform {
	public static final int LOGIN_FAILED = -1;
	public static final int PAY_UNPAID = -18003;
	public static final int EXIT_LEAVE = 10001;

	private static final MiCommplatform sInstance = new MiCommplatform();

	private MiAccountInfo mAccount = null;
	private int mPayResult = PAY_UNPAID;
	private MiBuyInfo mLastBuyInfo = null;

	public static MiCommplatform getInstance() {
		return sInstance;
	}

	/** The account that sign-in answers with; with none, sign-in fails. */
	public void setAccount(MiAccountInfo account) {
		mAccount = account;
	}

	/** Only a test sets billing to paid (0) or cancelled (-18004); it is unpaid otherwise. */
	public void setPayResult(int code) {
		mPayResult = code;
	}

	public MiBuyInfo getLastBuyInfo() {
		return mLastBuyInfo;
	}

	private static SharedPreferences prefs(Context context) {
		return context.getSharedPreferences("mi_gamecenter", Context.MODE_PRIVATE);
	}

	public boolean isUserAgreed(Context context) {
		return prefs(context).getBoolean("agreed", false);
	}

	public void miLogin(Activity activity, OnLoginProcessListener listener) {
		// Answers at once; the Xiaomi SDK answers only after its own sign-in screen.
		listener.finishLoginProcess(mAccount == null ? LOGIN_FAILED : 0, mAccount);
	}

	public void miUniPay(Activity activity, MiBuyInfo buyInfo, OnPayProcessListener listener) {
		mLastBuyInfo = buyInfo;
		listener.finishPayProcess(mPayResult);
	}

	public void miAppExit(Activity activity, OnExitListner listener) {
		listener.onExit(EXIT_LEAVE);
	}

	public void onUserAgreed(Activity activity) {
		prefs(activity).edit().putBoolean("agreed", true).apply();
	}
}
