/*
 * Funnels every SDK result to the one Receiver the game registered, tagging each with a kind
 * string. When no receiver is set, results are dropped.
 */
package org.cocos2dx.lib;

// SDK结果回调给游戏, 在GL线程调用
public class PlatformHelper {
	// 游戏注册的接收者: kind 为 init/login/logout/pay 或 commonCallback 的名字, user 为登录的 name, uid, token
	public interface Receiver {
		void onResult(String kind, int state, String data, String... user);
	}

	/**
	 * Static, so one receiver serves the whole process and a later setReceiver replaces it.
	 */
	private static Receiver sReceiver = null;

	public static void setReceiver(Receiver receiver) {
		sReceiver = receiver;
	}

	private static void send(String kind, int state, String data, String... user) {
		if (sReceiver != null)
			sReceiver.onResult(kind, state, data, user);
	}

	public static void initSDKCallback(int state) {
		send("init", state, "");
	}

	public static void loginCallback(int state, String name, String uid, String token, String data) {
		// User fields go in the order name, uid, token. The other callbacks pass none, so user is
		// an empty array for them.
		send("login", state, data, name, uid, token);
	}

	public static void logoutCallback(int state) {
		send("logout", state, "");
	}

	public static void payCallback(int state, String data) {
		send("pay", state, data);
	}

	public static void commonCallback(String name, int state, String data) {
		send(name, state, data);
	}
}
