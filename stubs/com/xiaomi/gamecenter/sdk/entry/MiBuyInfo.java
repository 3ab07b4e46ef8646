// Stand-in for the Xiaomi game center SDK's order (see MiCommplatform).
package com.xiaomi.gamecenter.sdk.entry;

public class MiBuyInfo {
	private String mCpOrderId = "";
	private String mCpUserInfo = "";
	private int mAmount = 0;

	public void setCpOrderId(String cpOrderId) {
		mCpOrderId = cpOrderId;
	}

	public void setCpUserInfo(String cpUserInfo) {
		mCpUserInfo = cpUserInfo;
	}

	public void setAmount(int amount) {
		mAmount = amount;
	}

	public String getCpOrderId() {
		return mCpOrderId;
	}

	public String getCpUserInfo() {
		return mCpUserInfo;
	}

	public int getAmount() {
		return mAmount;
	}
}
