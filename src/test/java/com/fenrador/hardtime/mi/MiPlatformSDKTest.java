/*
 * Checks the Mi adapter through the IQdSDKAbstract that a freshly set-up MyGameMainActivity
 * creates. A receiver records each PlatformHelper callback as one text line. callbacks() runs the
 * work queued on the main looper before draining those lines, so tests compare whole callback
 * sequences. MiCommplatform is a shared singleton, so each test starts with no account and the
 * unpaid result, and sets any others itself.
 */
package com.fenrador.hardtime.mi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Looper;

import com.fenrador.hardtime.stats.StatsLogServer;
import com.xiaomi.gamecenter.sdk.MiCommplatform;
import com.xiaomi.gamecenter.sdk.entry.MiAccountInfo;
import com.xiaomi.gamecenter.sdk.entry.MiBuyInfo;
import com.xiaomi.mipush.sdk.MiPushClient;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.cocos2dx.lib.IQdSDKAbstract;
import org.cocos2dx.lib.PlatformHelper;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MiPlatformSDKTest {
	private final List<String> results = new ArrayList<String>();
	private MyGameMainActivity activity;
	private IQdSDKAbstract sdk;

	@Before
	public void start() {
		// Each line is kind, state and data joined by spaces, then the comma-joined user fields
		// only when there are any. For example, init gives "init 1 " with the trailing space of
		// empty data, and login gives "login 1 {...} nick42,42,token42".
		PlatformHelper.setReceiver((kind, state, data, user) ->
				results.add(kind + " " + state + " " + data + (user.length > 0 ? " " + String.join(",", user) : "")));
		// The singleton outlives each test, so its account and pay result are reset here.
		MiCommplatform.getInstance().setAccount(null);
		MiCommplatform.getInstance().setPayResult(MiCommplatform.PAY_UNPAID);
		activity = Robolectric.buildActivity(MyGameMainActivity.class).setup().get();
		sdk = activity.mSDK;
	}

	// Runs what was posted to the GL thread and returns the callbacks the game got since the last call.
	private List<String> callbacks() {
		// Work posted through runOnGLThread reaches results only once this idles the main looper.
		shadowOf(Looper.getMainLooper()).idle();
		List<String> got = new ArrayList<String>(results);
		results.clear();
		return got;
	}

	private void login(String uid) {
		// uid "42" gives nickname nick42 and session token42, matching the expected strings.
		MiCommplatform.getInstance().setAccount(new MiAccountInfo(uid, "nick" + uid, "token" + uid));
		sdk._QdopenLogin("");
	}

	@Test
	public void startReadsManifestAndConfig() {
		// distId comes from the manifest meta-data, the channel and app ids from MiSDKConfig, and
		// the package name from the app.
		assertEquals("1201", sdk._QdgetPlatformSetting("sdk.distId"));
		assertEquals(MiSDKConfig.hardChannelId, sdk._QdgetPlatformSetting("sdk.subChannelId"));
		assertEquals(MiSDKConfig.hardChannelId, sdk._QdgetPlatformSetting("sdk.subChannel"));
		assertEquals(MiSDKConfig.hardChannelId, sdk._QdgetPlatformSetting("sdk.param.channelid"));
		assertEquals(MiSDKConfig.appId, sdk._QdgetPlatformSetting("sdk.appId"));
		assertEquals("com.fenrador.hardtime.mi", sdk._QdgetPlatformSetting("sdk.package"));
	}

	@Test
	public void initCallsBackOnceAndOnlyOnce() {
		assertEquals(0, sdk._QdgetSDKInitState());
		sdk._QdinitSDK();
		// One init gives two callbacks: the init kind with empty data, and a named sdk.sdkInitBack
		// carrying a JSON status.
		assertEquals(Arrays.asList("init 1 ", "sdk.sdkInitBack 1 {\"status\" : \"1\"}"), callbacks());
		assertEquals(1, sdk._QdgetSDKInitState());
		// A second init after success produces no callback.
		sdk._QdinitSDK();
		assertEquals(Arrays.asList(), callbacks());
	}

	@Test
	public void loginHandsTheAccountToTheGame() {
		sdk._QdinitSDK();
		callbacks();
		login("42");
		assertEquals(Arrays.asList("login 1 {\"userName\":\"nick42\",\"userId\":\"42\",\"token\":\"token42\"} nick42,42,token42"),
				callbacks());
		assertEquals(1, sdk._QdgetLoginState(""));
		assertEquals("42", sdk._QdgetPlatformSetting("sdk.login_uid"));
		assertEquals("nick42", sdk._QdgetPlatformSetting("sdk.login_uname"));

		// A failed login still calls back with state -1, empty data and three empty user fields,
		// hence "login -1  ,," with two spaces.
		MiCommplatform.getInstance().setAccount(null);
		sdk._QdopenLogin("");
		assertEquals(Arrays.asList("login -1  ,,"), callbacks());
		assertEquals(-1, sdk._QdgetLoginState(""));
	}

	@Test
	public void loginBeforeInitIsReplayedOnce() {
		// Logging in before init gives no callback yet.
		login("7");
		assertEquals(Arrays.asList(), callbacks());
		sdk._QdinitSDK();
		callbacks();

		// After init, the next login answers once with the held account even though MiCommplatform
		// now has none. The login after that fails.
		MiCommplatform.getInstance().setAccount(null);
		sdk._QdopenLogin("");
		assertEquals(Arrays.asList("login 1 {\"userName\":\"nick7\",\"userId\":\"7\",\"token\":\"token7\"} nick7,7,token7"),
				callbacks());
		sdk._QdopenLogin("");
		assertEquals(Arrays.asList("login -1  ,,"), callbacks());
	}

	@Test
	public void logoutResetsLoginState() {
		sdk._QdinitSDK();
		login("42");
		callbacks();
		// Logout answers with state 0 and resets the login state to 0, not -1.
		sdk._Qdlogout("");
		assertEquals(Arrays.asList("logout 0 "), callbacks());
		assertEquals(0, sdk._QdgetLoginState(""));
	}

	@Test
	public void payAnswersByBillingCode() {
		// totalPrice 6.9 reaches MiBuyInfo as amount 6, dropping the fraction. cpUserInfo is
		// roleSid|roleId|cpOrderId, here 3|1001|A42.
		String order = "{\"cpOrderId\":\"A42\",\"totalPrice\":6.9,\"goodsBid\":\"gem_60\",\"gameUserRoleId\":\"1001\",\"gameUserRoleSid\":\"3\"}";
		sdk._QdopenPay(order);
		// The unpaid code -18003 maps to state -1.
		assertEquals(Arrays.asList("pay -1 {\"payState\":-1}"), callbacks());
		MiBuyInfo buyInfo = MiCommplatform.getInstance().getLastBuyInfo();
		assertEquals("A42", buyInfo.getCpOrderId());
		assertEquals("3|1001|A42", buyInfo.getCpUserInfo());
		assertEquals(6, buyInfo.getAmount());

		// Code 0 maps to success and echoes goodsBid.
		MiCommplatform.getInstance().setPayResult(0);
		sdk._QdopenPay(order);
		assertEquals(Arrays.asList("pay 1 {\"payState\":1,\"goodsBid\":\"gem_60\",\"data\":\"\"}"), callbacks());

		// Code -18004 gives no callback at all.
		MiCommplatform.getInstance().setPayResult(-18004);
		sdk._QdopenPay(order);
		assertEquals(Arrays.asList(), callbacks());
	}

	@Test
	public void exitQueryForwardsLeave() {
		// Exit goes through the sdk.queryExit command instead. MiCommplatform answers leave
		// (10001), which becomes queryExitCallback with state 0.
		assertFalse(sdk._QdqueryExit(null));
		sdk._QdInvoke("sdk.queryExit", "{}");
		assertEquals(Arrays.asList("sdk.queryExitCallback 0 {}"), callbacks());
	}

	@Test
	public void settingsAnswerAsTheirBranches() {
		// game.cliIp is not read back as a setting; it lands in the static field
		// MiPlatformSDK.mOutIp.
		sdk._QdsetPlatformSetting("app.oaid", "oaid-1");
		sdk._QdsetPlatformSetting("sdk.login_uid", "9");
		sdk._QdsetPlatformSetting("sdk.login_uname", "nine");
		sdk._QdsetPlatformSetting("game.cliIp", "10.0.0.9");
		assertEquals("oaid-1", sdk._QdgetPlatformSetting("app.oaid"));
		assertEquals("9", sdk._QdgetPlatformSetting("sdk.login_uid"));
		assertEquals("nine", sdk._QdgetPlatformSetting("sdk.login_uname"));
		assertEquals("10.0.0.9", MiPlatformSDK.mOutIp);
		assertEquals("mi", sdk._QdgetPlatformId());
		assertEquals("", sdk._QdgetError(""));
		// Keys with fixed answers; an unknown key gives "" rather than null.
		String[][] answers = {
			{"sdk.isDebug", "false"}, {"sdk.sdkInitState", "0"}, {"sdk.needInit", "true"},
			{"sdk.selfPlatLogin", "false"}, {"sdk.needSetUid", "false"}, {"sdk.antiData", ""},
			{"sdk.antiStatus", "0"}, {"sdk.realNameRegStatus", "0"}, {"sdk.isRealName", "false"},
			{"sdk.getUserAge", "0"}, {"sdk.isSupportRealName", "false"}, {"sdk.queryExit", "true"},
			{"app.privacyUrl", MiSDKConfig.privacyUrl}, {"app.protocolUrl", MiSDKConfig.protocolUrl},
			{"app.supportPopPrivacy", "true"}, {"sdk.app_id", MiSDKConfig.appId}, {"sdk.needSubmitExt", "true"},
			{"sdk.submitExtOnLev", "true"}, {"sdk.queryLogout", "true"}, {"sdk.showSplash", "true"},
			{"sdk.canDelayInit", "true"}, {"no.such.key", ""},
		};
		for (String[] answer : answers)
			assertEquals(answer[0], answer[1], sdk._QdgetPlatformSetting(answer[0]));
	}

	@Test
	public void submitExtRebindsPushOnlyOnFirst() {
		Context app = activity.getApplicationContext();
		MiPushClient.setUserAccount(app, "demo_old", null);
		MiPushClient.subscribe(app, "server_1", null);
		// A first submit with an empty userpname binds account demo_5_1001 in place of demo_old
		// and sets the two role aliases. It also swaps topic server_1 for channel_demo and
		// server_5, each followed by ";" in regedPushTopic.
		sdk._QdInvoke("sdk.submitExt", "{\"isFirst\":true,\"userpname\":\"\",\"serverId\":\"5\",\"roleId\":\"1001\",\"roleSid\":\"5\",\"roleName\":\"Ann\"}");
		assertEquals(Arrays.asList("demo_5_1001"), MiPushClient.getAllUserAccount(app));
		assertEquals(Arrays.asList("5_Ann", "5_Role1001"), MiPushClient.getAllAlias(app));
		assertEquals("channel_demo;server_5;", sdk._QdgetPlatformSetting("sdk.regedPushTopic"));

		// With a userpname, the account becomes demo_ann, replacing demo_5_1001.
		sdk._QdInvoke("sdk.submitExt", "{\"isFirst\":true,\"userpname\":\"ann\",\"roleId\":\"1001\",\"roleSid\":\"5\",\"roleName\":\"Ann\"}");
		assertEquals(Arrays.asList("demo_ann"), MiPushClient.getAllUserAccount(app));

		// Without isFirst, nothing is rebound.
		sdk._QdInvoke("sdk.submitExt", "{\"userpname\":\"bob\",\"roleSid\":\"6\"}");
		assertEquals(Arrays.asList("demo_ann"), MiPushClient.getAllUserAccount(app));
	}

	@Test
	public void regPushTopicReplacesItsGroup() {
		assertEquals("", sdk._QdgetPlatformSetting("sdk.regedPushTopic"));
		sdk._QdInvoke("sdk.regPushTopic", "{\"topic\":\"server_3\"}");
		sdk._QdInvoke("sdk.regPushTopic", "{\"topic\":\"channel_demo\"}");
		// server_12 replaces server_3 of the same server_ group, while channel_demo stays.
		sdk._QdInvoke("sdk.regPushTopic", "{\"topic\":\"server_12\"}");
		assertEquals("channel_demo;server_12;", sdk._QdgetPlatformSetting("sdk.regedPushTopic"));
		// A topic without "_" leaves regedPushTopic unchanged.
		sdk._QdInvoke("sdk.regPushTopic", "{\"topic\":\"nosort\"}");
		assertEquals("channel_demo;server_12;", sdk._QdgetPlatformSetting("sdk.regedPushTopic"));
		// server_ with nothing after it drops the server group and adds nothing.
		sdk._QdInvoke("sdk.regPushTopic", "{\"topic\":\"server_\"}");
		assertEquals("channel_demo;", sdk._QdgetPlatformSetting("sdk.regedPushTopic"));
	}

	@Test
	public void pushSwitchesReachTheClient() {
		sdk._QdInvoke("sdk.disablePush", "");
		assertFalse(MiPushClient.isPushEnabled(activity));
		sdk._QdInvoke("sdk.enablePush", "");
		assertTrue(MiPushClient.isPushEnabled(activity));
		android.app.NotificationManager notifications = activity.getSystemService(android.app.NotificationManager.class);
		notifications.notify(1, new android.app.Notification());
		// clearPush removes the notification posted just before.
		sdk._QdInvoke("sdk.clearPush", "");
		assertEquals(0, shadowOf(notifications).size());
	}

	@Test
	public void sendHDLogPostsOneLineToTheStatsServer() throws Exception {
		StatsLogServer server = new StatsLogServer(80);
		// finally stops the server even when an assertion fails, so the port is freed.
		try {
			sdk._QdsetPlatformSetting("game.cliIp", "10.0.0.9");
			sdk._QdsetPlatformSetting("sdk.login_uid", "42");
			// Placeholders expand as the pattern below shows: $$CH$$ to 1088, $$IP$$ to the client
			// IP set above, $$UID$$ to the login uid, $$DEVICE$$ to text of the form a_b(c) and
			// $$OS$$ to "android ...". The empty param becomes a single space.
			sdk._QdInvoke("sdk.sendHDLog", "{\"params\":[\"login\",\"\",\"$$CH$$\",\"$$IP$$\",\"$$UID$$\",\"$$DEVICE$$\",\"$$OS$$\"]}");
			for (int i = 0; i < 100 && server.lines.isEmpty(); i++)
				Thread.sleep(50);
			assertEquals(1, server.lines.size());
			String line = server.lines.get(0);
			// The line is a yyyy-MM-dd HH:mm:ss time, the app key and the app version, then the
			// params joined by commas.
			assertTrue(line, line.matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d,hardtime_mi,1\\.0\\.0,login, ,1088,10\\.0\\.0\\.9,42,[^,]+_[^,]+\\([^,]+\\),android .+"));
		} finally {
			server.stop();
		}
	}

	@Test
	public void agreeingToPrivacyIsRemembered() {
		assertEquals("true", sdk._QdgetPlatformSetting("app.needPopPrivacy"));
		sdk._QdInvoke("app.popPrivacy", "");
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		String message = shadowOf(dialog).getMessage().toString();
		assertTrue(message.contains(MiSDKConfig.privacyUrl) && message.contains(MiSDKConfig.protocolUrl));
		// Agreeing calls back popPrivacyFinish with state 1, also marks the user agreed in
		// MiCommplatform, and turns needPopPrivacy false.
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		assertEquals(Arrays.asList("app.popPrivacyFinish 1 {}"), callbacks());
		assertTrue(MiCommplatform.getInstance().isUserAgreed(activity));
		assertEquals("false", sdk._QdgetPlatformSetting("app.needPopPrivacy"));
	}

	@Test
	public void permissionsAreAskedAndAnswered() {
		assertEquals("true", sdk._QdgetPlatformSetting("app.needReqPermissions"));
		sdk._QdInvoke("app.ReqPermissions", "");
		assertEquals(Arrays.asList(MiPlatformSDK.mNeedPermissionList),
				Arrays.asList(shadowOf(activity).getLastRequestedPermission().requestedPermissions));
		// The grant comes first so that needReqPermissions reads false afterward. The result must
		// carry the recorded request code, since MyGameMainActivity forwards only its own.
		shadowOf(activity.getApplication()).grantPermissions(MiPlatformSDK.mNeedPermissionList);
		activity.onRequestPermissionsResult(shadowOf(activity).getLastRequestedPermission().requestCode,
				MiPlatformSDK.mNeedPermissionList, new int[] {PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
		assertEquals(Arrays.asList("app.ReqPermissionsFinish 1 {}"), callbacks());
		assertEquals("false", sdk._QdgetPlatformSetting("app.needReqPermissions"));
	}

	@Test
	public void clipboardCopiesAndOnlyTheFirstToasts() {
		ClipboardManager clipboard = activity.getSystemService(ClipboardManager.class);
		// copyToClipboard2 copies without a toast; copyToClipboard also shows a toast containing
		// what it copied.
		sdk._QdInvoke("sdk.copyToClipboard2", "quiet");
		assertEquals("quiet", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
		assertEquals(0, ShadowToast.shownToastCount());
		sdk._QdInvoke("sdk.copyToClipboard", "code-123");
		assertEquals("code-123", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
		assertTrue(ShadowToast.getTextOfLatestToast().contains("code-123"));
	}

	@Test
	public void qqActivityOpensTheUrl() {
		// qqActivity starts an activity whose data is the given url.
		sdk._QdInvoke("sdk.qqActivity", "{\"url\":\"https://hardtime.example/event\"}");
		assertEquals("https://hardtime.example/event", shadowOf(activity).getNextStartedActivity().getDataString());
	}

	@Test
	public void notchProbeIsFalseWithoutVendorClass() {
		assertFalse(MiPlatformSDK.hasNotchAtVivo(activity));
	}
}
