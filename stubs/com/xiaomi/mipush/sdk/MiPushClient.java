// Replacement for the Xiaomi push client, which can't be had here. It keeps this app's topics,
// aliases and user accounts in the app's preferences, and delivery on or off; there is no push
// server, so nothing is delivered.
package com.xiaomi.mipush.sdk;

import android.app.NotificationManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class MiPushClient {
	private static final String TOPICS = "topics";
	private static final String ALIASES = "aliases";
	private static final String ACCOUNTS = "accounts";
	private static final String ENABLED = "enabled";

	private static SharedPreferences prefs(Context context) {
		return context.getSharedPreferences("mipush", Context.MODE_PRIVATE);
	}

	private static List<String> getAll(Context context, String kind) {
		String joined = prefs(context).getString(kind, "");
		return joined.isEmpty() ? new ArrayList<String>() : new ArrayList<String>(Arrays.asList(joined.split("\n")));
	}

	private static void change(Context context, String kind, String value, boolean add) {
		List<String> values = getAll(context, kind);
		values.remove(value);
		if (add)
			values.add(value);
		prefs(context).edit().putString(kind, TextUtils.join("\n", values)).apply();
	}

	/**
	 * The topic is recorded locally at once, unlike the public client, which sends it to the push
	 * server and reports the result later through its receiver.
	 */
	public static void subscribe(Context context, String topic, String category) {
		change(context, TOPICS, topic, true);
	}

	public static void unsubscribe(Context context, String topic, String category) {
		change(context, TOPICS, topic, false);
	}

	public static List<String> getAllTopic(Context context) {
		return getAll(context, TOPICS);
	}

	public static void setAlias(Context context, String alias, String category) {
		change(context, ALIASES, alias, true);
	}

	public static void unsetAlias(Context context, String alias, String category) {
		change(context, ALIASES, alias, false);
	}

	public static List<String> getAllAlias(Context context) {
		return getAll(context, ALIASES);
	}

	public static void setUserAccount(Context context, String account, String category) {
		change(context, ACCOUNTS, account, true);
	}

	public static void unsetUserAccount(Context context, String account, String category) {
		change(context, ACCOUNTS, account, false);
	}

	public static List<String> getAllUserAccount(Context context) {
		return getAll(context, ACCOUNTS);
	}

	public static void clearNotification(Context context) {
		((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).cancelAll();
	}

	public static void enablePush(Context context) {
		prefs(context).edit().putBoolean(ENABLED, true).apply();
	}

	public static void disablePush(Context context) {
		prefs(context).edit().putBoolean(ENABLED, false).apply();
	}

	public static boolean isPushEnabled(Context context) {
		return prefs(context).getBoolean(ENABLED, true);
	}
}
