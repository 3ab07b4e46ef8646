// Stand-in for the Xiaomi game center SDK's signed-in account (see MiCommplatform).
package com.xiaomi.gamecenter.sdk.entry;

public class MiAccountInfo {
	private final String mUid;
	private final String mNikename;
	private final String mSessionId;

	public MiAccountInfo(String uid, String nikename, String sessionId) {
		mUid = uid;
		mNikename = nikename;
		mSessionId = sessionId;
	}

	public String getUid() {
		return mUid;
	}

	public String getNikename() {
		return mNikename;
	}

	public String getSessionId() {
		return mSessionId;
	}
}
