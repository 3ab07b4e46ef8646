/*
 * Fixed values for the Mi channel build: the channel id and app key, the app id, the privacy and
 * protocol page addresses, and debug mode turned off.
 */
package com.fenrador.hardtime.mi;

// 小米渠道配置
public class MiSDKConfig {
	public static final String hardChannelId = "1088";
	public static final String hardAppKey = "hardtime_mi";
	public static final String appId = "2882303761520000000";
	public static final String privacyUrl = "https://hardtime.example/privacy.html";
	public static final String protocolUrl = "https://hardtime.example/protocol.html";
	public static final boolean debugMode = false;
}
