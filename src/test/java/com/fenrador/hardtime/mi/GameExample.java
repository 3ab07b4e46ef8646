/*
 * Walks through one session the way the game would. It registers a receiver that prints each
 * callback, gives MiCommplatform an account and launches the activity. It then prints a few
 * settings and accepts the privacy dialog. Finally it runs init, login, a pay, a role submit, a
 * stats log sent to a local HTTP server and the exit query.
 */
package com.fenrador.hardtime.mi;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;

import com.fenrador.hardtime.stats.StatsLogServer;
import com.xiaomi.gamecenter.sdk.MiCommplatform;
import com.xiaomi.gamecenter.sdk.entry.MiAccountInfo;

import org.cocos2dx.lib.IQdSDKAbstract;
import org.cocos2dx.lib.PlatformHelper;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** The example: launches the app and plays the game's part, printing every callback it gets. */
@RunWith(RobolectricTestRunner.class)
public class GameExample {
	private static void glThread() {
		// Cocos2dxActivity.runOnGLThread posts to the main looper, so idling that looper runs the
		// queued callbacks; without this call they would never be printed.
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void play() throws Exception {
		PlatformHelper.setReceiver((kind, state, data, user) ->
				System.out.println("callback " + kind + " " + state + " " + data + " " + String.join(",", user)));
		// Set before launch, so the login below succeeds with uid 10086.
		MiCommplatform.getInstance().setAccount(new MiAccountInfo("10086", "Ann", "session-1"));
		IQdSDKAbstract sdk = Robolectric.buildActivity(MyGameMainActivity.class).setup().get().mSDK;

		for (String key : new String[] {"sdk.distId", "sdk.subChannelId", "sdk.subChannel", "sdk.appId", "sdk.package", "app.needPopPrivacy"})
			System.out.println("setting " + key + " = " + sdk._QdgetPlatformSetting(key));
		sdk._QdInvoke("app.popPrivacy", "");
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		glThread();
		sdk._QdinitSDK();
		glThread();
		sdk._QdopenLogin("");
		glThread();
		// MiCommplatform reports unpaid unless a pay result is set, so this prints a pay callback
		// with state -1.
		sdk._QdopenPay("{\"cpOrderId\":\"A42\",\"totalPrice\":6,\"goodsBid\":\"gem_60\",\"gameUserRoleId\":\"1001\",\"gameUserRoleSid\":\"3\"}");
		glThread();
		sdk._QdInvoke("sdk.submitExt", "{\"isFirst\":true,\"userpname\":\"ann\",\"roleId\":\"1001\",\"roleSid\":\"3\",\"roleName\":\"Ann\"}");
		System.out.println("setting sdk.regedPushTopic = " + sdk._QdgetPlatformSetting("sdk.regedPushTopic"));

		StatsLogServer stats = new StatsLogServer(80);
		sdk._QdInvoke("sdk.sendHDLog", "{\"params\":[\"login\",\"$$CH$$\",\"$$UID$$\"]}");
		// Waits at most 100 × 50 ms = 5 s for the line to arrive.
		for (int i = 0; i < 100 && stats.lines.isEmpty(); i++)
			Thread.sleep(50);
		System.out.println("stats server received " + stats.lines);
		stats.stop();
		sdk._QdInvoke("sdk.queryExit", "{}");
		glThread();
	}
}
