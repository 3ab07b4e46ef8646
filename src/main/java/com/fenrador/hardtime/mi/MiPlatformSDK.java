/*
 * Connects a Cocos2d-x game's IQdSDKAbstract calls to MiCommplatform for login, payment, exit and
 * privacy consent, to MiPushClient for push accounts, aliases and topics, and to an HTTP endpoint
 * for comma-separated event logs. Most entry points post their work to the UI thread through
 * runOnUiThread. Results go back to the game as PlatformHelper callbacks posted to the GL thread
 * through MyGameMainActivity, so the Activity passed in must be that class. Init state, login
 * state, a cached early login and real-name data live in volatile fields shared by the UI thread,
 * the GL thread and SDK listeners. A successful login is only forwarded once init has ended; an
 * earlier one is cached and replayed by the next _QdopenLogin.
 */
package com.fenrador.hardtime.mi;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.xiaomi.gamecenter.sdk.MiCommplatform;
import com.xiaomi.gamecenter.sdk.OnExitListner;
import com.xiaomi.gamecenter.sdk.OnLoginProcessListener;
import com.xiaomi.gamecenter.sdk.OnPayProcessListener;
import com.xiaomi.gamecenter.sdk.entry.MiAccountInfo;
import com.xiaomi.gamecenter.sdk.entry.MiBuyInfo;
import com.xiaomi.mipush.sdk.MiPushClient;

import cz.msebera.android.httpclient.Header;

import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxHelper2;
import org.cocos2dx.lib.IQdSDKAbstract;
import org.cocos2dx.lib.IQdSDKQueryExitCallback;
import org.cocos2dx.lib.PlatformHelper;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MiPlatformSDK implements IQdSDKAbstract{
	private static final String TAG = "[GameSDK]";
	
	/**
	 * The same list is checked by "app.needReqPermissions" and requested by "app.ReqPermissions",
	 * so both always cover the same permissions.
	 */
	public static final String[] mNeedPermissionList = {
		"android.permission.WRITE_EXTERNAL_STORAGE",
		"android.permission.READ_PHONE_STATE"
	 }; 
	
	public static final int VIVO_FILLET = 0x00000008; //是否有圆角  
	/**
	 * hasNotchAtVivo passes this flag to the isFeatureSupport method it finds by reflection.
	 */
	public static final int VIVO_NOTCH = 0x00000020; //是否有刘海  
	
	public void print(String text) 
	{
		Log.i(TAG, text);
	}
	
	public void printE(String text) 
	{
		Log.e(TAG, text);
	}
	
	// IQdSDKAbstract 基础接口
	// 这里SDK平台的代码 , 具体实现在下面
	public MiPlatformSDK (Activity self)
	{
		// _Qdinit runs inside the constructor, so mContext and the param map are set before any
		// other interface method can be called.
		this._Qdinit(self);
	}
	
	// activity 对象, 在创建SDK对象的时候获取的
	private Activity mContext = null;
	// 错误信息，给SDK错误报错的时候用
	private String mErrorMsg = "";
	// 各种参数
	private HashMap<String, String> mSdkParamMap = new HashMap<String, String>();
	// distid
	private String mSdkDistId = "0";
	// 平台子渠道ID和名称
	private int		mSdkSubChannelId	 = 0;
	/**
	 * _Qdinit sets this to the channel id string; "sdk.subChannel" reports "mi" only when it is
	 * empty.
	 */
	private String 	mSdkSubChannelName	 = "";
	
	// 平台SDK当前状态
	private volatile int mSdkInitState = 0;
	// 平台SDK初始化时已登录的用户信息	 , 如果初始化时已经登录，这里登录信息会填充
	private volatile boolean  mSdkInitLogined	= false;
	/**
	 * These three cached fields are filled by loginResultSuccessCallback when init is still 0 or
	 * 2, and are read back once by _QdopenLogin to replay that login.
	 */
	private volatile String   mSdkInitLoginUid       	= ""; // platformlogin UID
	private volatile String   mSdkInitLoginUName       	= ""; // platformlogin 昵称
	private volatile String   mSdkInitLoginToken		= ""; // platformlogin TOKEN
	
	// 登录状态 ： 0 - 未登录， 1 - 已登录， 2 - 登录中， -1 - 登录失败
	private volatile boolean  mIsFirstLogin    = true;
	/**
	 * Set to 2 before miLogin, to 1 on success, to -1 on failure and to 0 on logout. The GL-thread
	 * callbacks read it when they run, not when they are posted.
	 */
	private volatile int      mLoginState      = 0;
	private volatile String   mLoginUid        = ""; // platformlogin UID
	private volatile String   mLoginUName      = ""; // platformlogin 昵称
	private volatile String   mLoginToken		= ""; // platformlogin TOKEN
	
	// 上一次调用支付的订单信息
    private String mLastPayGoodsBid = "";
    /**
     * Only mLastPayGoodsBid is read back, by payResultSuccessCallback, so a success report carries
     * the bid of the most recent _QdopenPay.
     */
    private String mLastPayGoodsName = "";
    private float mLastPayTotalPrice = 0;
    private String mLastPayCpOrderId = "";
    
    // 防沉迷相关
    private volatile String mSdkAntiJson		= "";
    /**
     * These three fields change together in realNameInfoResultSuccessCallback and feed the
     * "sdk.antiStatus", "sdk.realNameRegStatus", "sdk.isRealName" and "sdk.getUserAge" settings.
     */
    private volatile int mSdkAntiStatus		= 0;		// 防沉迷状态 0-未知，1-防沉迷用户(>=18岁)，2-防沉迷用户(<18岁)
    private volatile int mSdkRealNameRegStatus = 0; 	// 是否实名注册 0-未实名注册，1-实名注册
    private volatile int mSdkRealNameAge		= 0;		// =0时表示未知年龄
    
    // SDK退出界面相关
    IQdSDKQueryExitCallback mExitViewCallback = null;
	//安卓Q
	public String 	   mOAID		   	= "";
	

	@Override
	public void  _Qdinit(Activity self)
	{
		mContext = self;
		// 取渠道和distid值
    	mSdkDistId = Cocos2dxHelper2.getAppMetaValue("app.jq.subDistId");
    	// An empty meta value becomes "0", so "sdk.distId" reports "0" instead of an empty string.
    	if (mSdkDistId.equals(""))
    		mSdkDistId = "0";
    	
    	// hardChannelId must be a decimal integer string. Otherwise Integer.valueOf throws
    	// NumberFormatException out of the constructor. The same string also serves as the
    	// sub-channel name.
    	mSdkSubChannelId   = Integer.valueOf(MiSDKConfig.hardChannelId);
    	mSdkSubChannelName = MiSDKConfig.hardChannelId;
    	
    	// sendHardTimeLog and the "sdk.param.channelid" setting read these two keys back.
    	mSdkParamMap.put("appkey", MiSDKConfig.hardAppKey);
    	mSdkParamMap.put("channelId", MiSDKConfig.hardChannelId);
	}
	

	@Override
    public String _QdInvoke (final String sqdInvokeCmd, final String jsonInvokeArgs)
    {
		// Commands run later on the UI thread, and the method returns "" at once, so any result
		// reaches the game only through a callback. Unknown commands do nothing, and exceptions
		// are printed by the outer catch.
		mContext.runOnUiThread(new Runnable() {
            @Override
            public void run() {
            	try {
                	if (sqdInvokeCmd.equals("app.ReqPermissions")) {
                		// If mContext is not MyGameMainActivity, the cast throws
                		// ClassCastException, which the outer catch prints.
                		MyGameMainActivity mainActivity = (MyGameMainActivity) mContext;
                		mainActivity.reqPermissions(mNeedPermissionList);
                	} else if (sqdInvokeCmd.equals("sdk.regPushTopic")) {
    					JSONObject jsonArg = new JSONObject(jsonInvokeArgs);
    					String bindTopic = jsonArg.optString("topic");
    					// The text before the first underscore names a topic family. A topic with
    					// no underscore, or one starting with an underscore, gives 0 or -1 here
    					// and is ignored.
    					int hasSortPos = bindTopic.indexOf("_");
    					
    					// 解绑所有同类Topic
    					if (hasSortPos > 0) {
    						// For "server_12" the prefix is "server_". Every subscribed topic
    						// starting with it except "server_12" is dropped, for example
    						// "server_7".
    						String aSort = bindTopic.substring(0, hasSortPos + 1);
    						List<String> topics = MiPushClient.getAllTopic(mContext.getApplicationContext());
    						for (String topic : topics) {
    							if (topic.indexOf(aSort) == 0 && !topic.equals(bindTopic)) {
    								MiPushClient.unsubscribe(mContext.getApplicationContext(), topic, null);
    							}
    						}
    						
    						// 绑定新Topic
    						if (hasSortPos < bindTopic.length() - 1) {
    							// A topic that ends right at the underscore, such as "server_",
    							// only unsubscribes the family and subscribes nothing.
    							Log.e("[gameSDK]", "Reg dtdgPush topic:" + bindTopic);
    							MiPushClient.subscribe(mContext.getApplicationContext(), bindTopic, null);
    						}
    					}
                	} else if (sqdInvokeCmd.equals("sdk.clearPush")) {
                		MiPushClient.clearNotification(mContext.getApplicationContext());
     	        	} else if (sqdInvokeCmd.equals("sdk.disablePush")) {
     	        		MiPushClient.disablePush(mContext.getApplicationContext());
     	        	} else if (sqdInvokeCmd.equals("sdk.enablePush")) {
     	        		MiPushClient.enablePush(mContext.getApplicationContext());
                	} else if (sqdInvokeCmd.equals("sdk.appExit")){
                		// finish() alone would leave the process alive; System.exit(0) ends it at
                		// once, so nothing queued after this command runs.
                		mContext.finish();
                		System.exit(0);
                	/* 打开传入的链接 */
                	} else if (sqdInvokeCmd.equals("sdk.qqActivity")){
                		// A missing "url" gives "", and the Intent carries only a data URI. If
                		// startActivity fails, the error is logged and the game gets no callback.
                		JSONObject jsonArg = new JSONObject(jsonInvokeArgs);
    					String url = jsonArg.optString("url");
                		Intent intent = new Intent();
                		intent.setData(Uri.parse(url));
                		try {
                			mContext.startActivity(intent);
                		} catch (Exception e) {
                			Log.e(TAG, sqdInvokeCmd + " exception:" + e.toString());
            			}
                	} else if (sqdInvokeCmd.equals("sdk.copyToClipboard")){
                		// copyToClipboard posts its own UI runnable, so the toast may show before
                		// the clip is set; it shows the raw argument string.
                		copyToClipboard(jsonInvokeArgs);
                		Toast.makeText(mContext, "复制成功(" +jsonInvokeArgs+ ")", 1000).show();

               	 	} else if (sqdInvokeCmd.equals("sdk.copyToClipboard2")){
               	 		copyToClipboard(jsonInvokeArgs);

               	 	} else if (sqdInvokeCmd.equals("sdk.queryExit") ){// 退出
               	 		// Only exit code 10001 sends "sdk.queryExitCallback" (success 0, "{}") to
               	 		// the game. Any other code produces no callback.
               	 		MiCommplatform.getInstance().miAppExit(mContext, new OnExitListner() {
               	 		    @Override
               	 	        public void onExit(int code) {
               	 	            if (code==10001) {
               	 		    		commonGLCallback("sdk.queryExitCallback", 0, "{}");
               	 	            }
               	 	        }
               	 	    });

                	} else if (sqdInvokeCmd.equals("sdk.submitExt")){
                		try {
                			JSONObject jsonArg = new JSONObject(jsonInvokeArgs);
                			
                			int        subType = jsonArg.optInt("sub_type", 0);
                			boolean    is_new  = jsonArg.optBoolean("isNewRole");
                			boolean    is_first = jsonArg.optBoolean("isFirst");

                			String     svname = jsonArg.optString("userpname");
                			int        svid   = jsonArg.optInt("roleSid");
                			String     svroleId   = jsonArg.optString("roleId");
                			// roleId is read both as a string and as an int; optInt gives 0 for a
                			// non-numeric value. The combined id puts roleSid before roleId
                			// zero-padded to six digits, e.g. 12 and 345 give "12000345".
                			int        svalid = jsonArg.optInt("roleId");
                			int        roleLev = jsonArg.optInt("roleLev");
                			String     roleName = jsonArg.optString("roleName");
                			String     roleSid = jsonArg.optString("roleSid");
                			String     srvId = jsonArg.optString("serverId");
                			String     srvName = jsonArg.optString("serverName");
                			String     roleCreateTime =  jsonArg.optString("roleCTime");
                			                          

                			// 唯一数字标识,方便运营
                			String platformsvroleid = String.format("%d%06d", svid, svalid); 
                			// 角色扩展信息
                			int        action = jsonArg.optInt("action");
                			int        gold     = jsonArg.optInt("gold");
                			String     career = jsonArg.optString("careerName", "");
                			int        exp = jsonArg.optInt("exp", 0);
                			int        power = jsonArg.optInt("power", 0);

                			// Push registration happens only when isFirst is true; other submits
                			// just parse the fields.
                			if (is_first) {
								List<String> accounts = new ArrayList<String>();
								String cpAccount = "";
								// An empty userpname gives "demo_<serverId>_<roleId>"; otherwise
								// the account is "demo_<userpname>", e.g. "demo_tom".
								if (svname.equals("")) {
									cpAccount = "demo_" + srvId + "_" + svroleId;
									accounts.add(cpAccount);
								} else {
									cpAccount = "demo_" + svname;
									accounts.add(cpAccount);
								}
								
								// Both aliases are prefixed with roleSid, e.g. "12_Hero" and
								// "12_Role345".
								List<String> aliases = new ArrayList<String>();
								aliases.add(roleSid + "_" + roleName);
								aliases.add(roleSid + "_Role" + svroleId);
								
								// RegisterPush drops every current topic not in this list,
								// including family topics added earlier by "sdk.regPushTopic".
								List<String> topics = new ArrayList<String>();
								topics.add("channel_demo");
								topics.add("server_" + roleSid);
								
								// 后台推送数据注册
                				RegisterPush(accounts, aliases, topics);
                			}
                		} catch (Exception e) {
                			Log.e(TAG, sqdInvokeCmd + " exception:" + e.toString());
                		}
                	} else if (sqdInvokeCmd.equals("sdk.sendHDLog")){
                		try {
                			JSONObject jsonArg = new JSONObject(jsonInvokeArgs);
                			// getJSONArray throws when "params" is missing, and getString throws
                			// on null elements. The inner catch logs either, and no log is sent.
                			JSONArray jsonArray = jsonArg.getJSONArray("params");
                            String[] params = new String[jsonArray.length()];
                            for (int i = 0; i < jsonArray.length(); i++) {
                            	params[i] = jsonArray.getString(i);
                            }
                            sendHardTimeLog(params);
                		} catch (Exception e) {
                			Log.e(TAG, sqdInvokeCmd + " exception:" + e.toString());
                		}
                	} else if (sqdInvokeCmd.equals("sdk.sendBDAppLog")){
                		try{
                			JSONObject jsonObject = new JSONObject(jsonInvokeArgs);
                			JSONArray jsonArray = jsonObject.getJSONArray("params");
                			String[] params = new String[jsonArray.length()];
                			for (int i = 0; i < jsonArray.length(); i++) {
                				params[i] = jsonArray.getString(i);
                			}

                		} catch (Exception e) {
                			Log.e(TAG, sqdInvokeCmd + " exception:" + e.toString());
                		}

                	} else if (sqdInvokeCmd.equals("sdk.showFloat")){
                		showFloat(true);
                		
                	} else if (sqdInvokeCmd.equals("sdk.hideFloat")){
    					showFloat(false);

                	} else if (sqdInvokeCmd.equals("BDAppLog.dump")){

                	} else if (sqdInvokeCmd.equals("app.popPrivacy")){
						// Agreeing tells MiCommplatform and reports "app.popPrivacyFinish" with
						// success 1. Refusing finishes the Activity and exits the process, so the
						// game never sees a refusal callback.
						MyPrivacyUtil.startDialog(mContext, MiSDKConfig.privacyUrl, MiSDKConfig.protocolUrl, new MyPrivacyUtil.ResultCallBack(){
							@Override
							public void callback(boolean isok) {
								if (isok)
								{
									MiCommplatform.getInstance().onUserAgreed(mContext);
									commonGLCallback("app.popPrivacyFinish", 1, "{}");
								}
								else
								{
									mContext.finish();
									System.exit(0);
								}
							}
						});                		
                	}
                } catch (Exception e) {
        			e.printStackTrace();
                }
            }
		});
        return "";
    }
    
    /**
     * Callbacks always run on the GL thread, after the current UI-thread work. A cast failure is
     * printed and the callback is lost.
     */
    private void commonGLCallback (final String sqdInvokeCmd, final int success, final String jsonInvokeArgs)
    {
    	try
    	{
    		MyGameMainActivity mainActivity = (MyGameMainActivity) mContext;
    		mainActivity.runOnGLThread(new Runnable() {
    			public void run() {
    				PlatformHelper.commonCallback(sqdInvokeCmd, success, jsonInvokeArgs);
    			}
    		});
    	}
    	catch(Exception e)
    	{
    		e.printStackTrace();
    	}
    }
    
    // 硬广接入
    public void sendHardTimeLog(String[] params) {
    	try {
    		// 获取上报日志的相关信息
    		String currentDate = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").
    				format(new Date(System.currentTimeMillis()));
    		// _Qdinit always stores "appkey", so "yqxx" applies only when the map lacks that key.
    		// An empty key or version becomes a single space, so every CSV column stays non-empty.
    		String mcode = "yqxx";
    		if (mSdkParamMap.containsKey("appkey"))
    			mcode = mSdkParamMap.get("appkey");
			if (mcode.equals(""))
				mcode = " ";
    		String appver = org.cocos2dx.lib.Cocos2dxHelper.getVersion();
			if (appver.equals(""))
				appver = " ";
    		
    		// The line is "<yyyy-MM-dd HH:mm:ss>,<appkey>,<version>" followed by one column per
    		// param. For example, params ["login","$$UID$$",""] with uid "u1" end with ",login,u1,
    		// ".
    		StringBuffer sbuf = new StringBuffer();
    		sbuf.append(currentDate);
    		sbuf.append(",");
    		sbuf.append(mcode);
    		sbuf.append(",");
    		sbuf.append(appver);
    		for (int i=0; i<params.length; i++) {
    			sbuf.append(",");
    			if (params[i].equals("")) {
    				sbuf.append(" ");
    			} else if (params[i].equals("$$CH$$")) {
    				// Placeholder tokens must match exactly; any other text, including a partial
    				// match, is appended unchanged.
    				String sdkHardTimeChlId = " ";
    				if (mSdkParamMap.containsKey("channelId"))
    					sdkHardTimeChlId = mSdkParamMap.get("channelId");
    				if (sdkHardTimeChlId.equals(""))
    					sdkHardTimeChlId = " ";
    				sbuf.append(sdkHardTimeChlId);
    			} else if (params[i].equals("$$IP$$")) {
    				// mOutIp is static and is set through "game.cliIp", so every instance reports
    				// the last IP given.
    				String pstr = MiPlatformSDK.mOutIp;
    				if (pstr.equals(""))
    					pstr = " ";
    				sbuf.append(pstr);
    			} else if (params[i].equals("$$UID$$")) {
    				String pstr = mLoginUid;
    				if (pstr.equals(""))
    					pstr = " ";
    				sbuf.append(pstr);
    			} else if (params[i].equals("$$DEVICE$$")) {
    				String DevBrand = android.os.Build.BRAND;
    				String DevDevice = android.os.Build.DEVICE;
    				String DevModel = android.os.Build.MODEL;
    				// Commas are replaced so the device text cannot split into extra columns, e.g.
    				// brand "abc", device "d1", model "M,2" give "abc_d1(M.2)".
    				String pstr = DevBrand + "_" + DevDevice + "(" + DevModel + ")";
    				pstr = pstr.replace(",", ".");
    				if (pstr.equals(""))
    					pstr = " ";
    				sbuf.append(pstr);
    			} else if (params[i].equals("$$OS$$")) {
    				String pstr = "android " + android.os.Build.VERSION.RELEASE;
    				if (pstr.equals(""))
    					pstr = " ";
    				sbuf.append(pstr);
    			} else {
    				sbuf.append(params[i]);
    			}
    		}
    		
    		final String log = sbuf.toString();
    		// The line is sent as form field "log" on a new client per call. The post is
    		// asynchronous and its result is only logged, with no retry and no report to the game.
    		RequestParams requestParams = new RequestParams();
    		requestParams.put("log", log);

    		print("sendHardTimeLog ..." + log);
			AsyncHttpClient client = new AsyncHttpClient();
			client.post(HTTP_LOGS, requestParams, 
    				new AsyncHttpResponseHandler(){		
    				@Override
    				public void onFailure(int statusCode,
    						Header[] headers, byte[] response,
    						Throwable error) 
    				{
    					try {
    						print("sendHardTimeLog FAIL:" + log + 
    								"||statusCode:" + statusCode +
    								"||response:" + (response==null?"":new String(response)) +
    								(error==null?"":"||error:" + error.toString()));
    						if (error != null)
    							error.printStackTrace();
    					} catch (Exception e) {
    						Log.e(TAG, "sendHardTimeLog onFailure exception:" + e.toString());
    					} 
    				}

    				@Override
    				public void onSuccess(int statusCode,
    						Header[] headers, byte[] response) {
    					print("sendHardTimeLog OK:" + log);
    				}
    		});				

    	} catch (Exception e) {
    		Log.e(TAG, "sendHardTimeLog exception:" + e.toString());
    	}
    }

	@Override
	public int  _QdgetSDKInitState()
	{
		// 0 means not started, 2 in progress, 1 succeeded and -1 failed.
		return mSdkInitState;	
	}

	@Override
	public void  _QdinitSDK()
	{
    	mContext.runOnUiThread(new Runnable() {
            @Override
            public void run() {				
            	print("start _QdinitSDK, " + mSdkInitState);
				// Only 0 or -1 starts init, so repeated calls while running or after success are
				// ignored, and a failed init can be retried. Setting 2 first marks it as in
				// progress for loginResultSuccessCallback.
				if (mSdkInitState == 0 || mSdkInitState == -1) {
					mSdkInitState = 2;
					doInitSdk();
				}
            }  
		});		
	}

	// 该渠道无需额外初始化, 直接回调成功
	private void doInitSdk()
	{
		initResultSuccessCallback();
	}

	private void initResultSuccessCallback()
	{
		try {
			print("sdk do init success");
			// The state is set on the calling thread before the GL post, and the runnable reads it
			// when it runs. The payload is, for example, {"status" : "1"}.
			mSdkInitState = 1;
			MyGameMainActivity mainActivity = (MyGameMainActivity) mContext;
			mainActivity.runOnGLThread(new Runnable() {
				public void run() {
					int state = mSdkInitState;
					PlatformHelper.initSDKCallback(state);
					PlatformHelper.commonCallback("sdk.sdkInitBack", state,
							"{\"status\" : \"" + Integer.toString(state) + "\"}");
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void initResultFailCallback()
	{
		try {
			print("sdk do init fail");
			// Setting -1 lets a later _QdinitSDK start init again.
			mSdkInitState = -1;
			MyGameMainActivity mainActivity = (MyGameMainActivity) mContext;
			mainActivity.runOnGLThread(new Runnable() {
				public void run() {
					int state = mSdkInitState;
					PlatformHelper.initSDKCallback(state);
					PlatformHelper.commonCallback("sdk.sdkInitBack", state,
							"{\"status\" : \"" + Integer.toString(state) + "\"}");
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public String _QdgetPlatformId()
	{
		return "mi"; 	
	}
	
	@Override
	public String _QdgetPlatformSetting(String key)
	{
		// Settings are answered on the caller's thread from current field values. Any key not
		// listed here returns "".
		if(key.equals("sdk.isDebug")) {
			return MiSDKConfig.debugMode?"true":"false";
		}
		else if(key.equals("sdk.subChannelId")) {
			return String.valueOf(mSdkSubChannelId);
		}
		else if(key.equals("sdk.subChannel")) {
			return mSdkSubChannelName.equals("")?"mi":mSdkSubChannelName;
		}
		else if(key.equals("sdk.app_id") || key.equals("sdk.appId")) {
			return MiSDKConfig.appId;
		}
		else if(key.equals("sdk.param.channelid")) {
			if (mSdkParamMap.containsKey("channelId"))
				return mSdkParamMap.get("channelId");
			return "";
		}
		else if(key.equals("sdk.sdkInitState")) {
			return String.valueOf(mSdkInitState);
		}
		else if(key.equals("sdk.distId")) {
			return mSdkDistId;
		}
		else if(key.equals("sdk.needInit")) {
			return "true";
		}
		else if(key.equals("sdk.needSubmitExt")) {
			return "true";
		}
		else if(key.equals("sdk.selfPlatLogin")) {
			return "false";
		}
		else if(key.equals("sdk.login_uid")) {
			return mLoginUid;
		}
		else if(key.equals("sdk.login_uname")) {
			return mLoginUName;
		}
		else if(key.equals("sdk.submitExtOnLev")) {
			return "true";
		}
		else if(key.equals("sdk.needSetUid")) {
			return "false";
		}
		else if(key.equals("sdk.regedPushTopic")) {
			// Topics are joined with a trailing ";", e.g. "channel_demo;server_12;", and no topics
			// give "".
			List<String> topics = MiPushClient.getAllTopic(mContext.getApplicationContext());
			String s = "";
			for (String str : topics)
				s += str + ";";
			return s;
		}
		else if(key.equals("sdk.package")) {
			// 返回进程名
			try {
				// The process name is found by matching this pid among running processes. "" is
				// returned when none matches or the lookup throws.
				int mPid = android.os.Process.myPid();
				ActivityManager mActivityManager = (ActivityManager) mContext.getSystemService(Context.ACTIVITY_SERVICE);
				for (ActivityManager.RunningAppProcessInfo appProcess: mActivityManager.getRunningAppProcesses()) {
					 if (appProcess.pid == mPid) {
						 return appProcess.processName;
					 }
				}
			} catch(Exception e) {
				e.printStackTrace();
			}
			return "";
		}
		else if(key.equals("sdk.queryLogout")) {
			return "true";
		}
		else if(key.equals("sdk.antiData")) {
			synchronized (this) {
				return mSdkAntiJson;
			}
		}
		else if(key.equals("sdk.antiStatus")) {     	// 0-未知，1-防沉迷用户(>=18岁)，2-防沉迷用户(<18岁)
			synchronized (this) {
				return mSdkAntiStatus+"";
			}
		}
		else if(key.equals("sdk.realNameRegStatus")) {     // 0-未实名注册, 1-实名注册
			synchronized (this) {
				return mSdkRealNameRegStatus+"";
			}
		}
		else if(key.equals("sdk.isSupportRealName")) {
			return "false";
		}
		else if(key.equals("sdk.isRealName")) {
			// This reports "true" only after realNameInfoResultSuccessCallback got ok with a
			// positive age.
			return (mSdkRealNameRegStatus>0)?"true":"false";
		}
		else if(key.equals("sdk.getUserAge")) {
			return mSdkRealNameAge+"";
		}
		else if(key.equals("sdk.showSplash")) {
			return "true";
		}
		else if(key.equals("sdk.queryExit")) {
			return "true";
		}
		else if(key.equals("sdk.canDelayInit")) {	//是否支持配置配置延迟初始化
			return "true";
		}
		else if(key.equals("app.needReqPermissions")) {
			MyGameMainActivity mainActivity = (MyGameMainActivity) mContext;
			return mainActivity.isNeedReqPermissions(mNeedPermissionList)?"true":"false";
		}
		else if(key.equals("app.oaid")){//安卓Q
			return mOAID;
		}
		else if(key.equals("app.supportPopPrivacy")) {
			return "true";
		}
		else if(key.equals("app.privacyUrl")) {
			return MiSDKConfig.privacyUrl;
		}
		else if(key.equals("app.protocolUrl")) {
			return MiSDKConfig.protocolUrl;
		}
		else if(key.equals("app.needPopPrivacy")) {
			// When consent is already recorded, each query also calls onUserAgreed before
			// returning "false".
			boolean agreed = MyPrivacyUtil.isAgreed();
			if (!agreed) return "true";
			MiCommplatform.getInstance().onUserAgreed(mContext);
			return "false";
		}

        return "";
	}
	
	/**
	 * The class is loaded with the context's class loader and its static method is invoked by
	 * reflection. Any missing class, missing method or invoke failure returns false.
	 */
	public static boolean hasNotchAtVivo(Context context) {
        try {
            Class FtFeature = context.getClassLoader().loadClass("android.util.FtFeature");
            Method get = FtFeature.getMethod("isFeatureSupport", int.class);
            return (boolean) (get.invoke(FtFeature, VIVO_NOTCH));
        } catch (ClassNotFoundException e) {
            Log.e("cocos2dx", "hasNotchAtVivo ClassNotFoundException");
            return false;
        } catch (NoSuchMethodException e) {
            Log.e("cocos2dx", "hasNotchAtVivo NoSuchMethodException");
            return false;
        } catch (Exception e) {
            Log.e("cocos2dx", "hasNotchAtVivo Exception");
            return false;
        }
    }

	@Override
	public void _QdsetPlatformSetting(final String key, final String value)
	{
    	// Values are stored later on the UI thread, so a getter called right after this may still
    	// see the old value. Unknown keys are ignored.
    	mContext.runOnUiThread(new Runnable() {
            @Override
            public void run() {
		        try { 
	            	if(key.equals("app.oaid")) {//安卓Q
	            		mOAID = value;

				    }
		    		else if(key.equals("sdk.login_uid")){
		    			mLoginUid = value;
		    		}
		    		else if(key.equals("sdk.login_uname")){
		    			mLoginUName = value; 
		    		}
		    		else if(key.equals("game.cliIp")) {
		    			mOutIp = value;
		    		}
		        } catch(Exception e) {
		            e.printStackTrace();
		        }    		
            }  
		});				
	}

	@Override
	public String _QdgetError(String key)
	{
		return mErrorMsg;
	}

	@Override
	public void _Qdlogin(String key) 
	{
	}

	@Override
	public void _QdopenLogin(String key)
	{
		mContext.runOnUiThread(new Runnable() {
            @Override
            public void run() {
            	try {
            		print("start _QdopenLogin, "+mLoginState);
            		// Replays a login that finished before init completed, at most once: the
            		// replay clears mIsFirstLogin, so later calls go through miLogin.
            		if (mIsFirstLogin && mSdkInitLogined){
            			mIsFirstLogin = false;
    					loginResultSuccessCallback(mSdkInitLoginUName, mSdkInitLoginUid, mSdkInitLoginToken);
    				}
            		else
            		{
            			// Any code other than 0 and -18006 reports failure. -18006 sends no
            			// callback and leaves the state at 2. On success the session id is used as
            			// the token.
            			mLoginState = 2;
    					MiCommplatform.getInstance().miLogin(mContext, new OnLoginProcessListener() {
    					    @Override
    					    public void finishLoginProcess(int code,
    					    		MiAccountInfo account) {
    					    	if (code == 0) { //登陆成功
    					        	String uid   = account.getUid();
    								String nickName = account.getNikename();
    								String token = account.getSessionId();
    								loginResultSuccessCallback(nickName, uid, token);
    					        } else if (code != -18006) {
    					        	loginResultFailCallback();
    					        }
    					    }
    					});
            		}
            	} catch (Exception e) {
    				e.printStackTrace();
    			}			
            }  
		});		
	}

	private void loginResultSuccessCallback(final String uname,
			final String uid, final String token) 
	{
    	try {
			print("sdk do login success");
			print("platformuid is:" + uid);
			print("platformuname is:" + uname);
			print("platformtoken length:" + (token == null ? 0 : token.length()));
			
			// mLoginState becomes 1 even when the result is only cached, so _QdgetLoginState can
			// report 1 before the game gets its login callback.
			mLoginUid  = uid;
			mLoginUName = uname;
			mLoginToken = token;
			mLoginState = 1;
					
			// Only 0 and 2 count as not finished; after a failed init (-1) the login is forwarded
			// anyway.
			if (mSdkInitState == 0 || mSdkInitState == 2) { // 尚未初始化完成, 先缓存登录信息
				printE("sdk_login_callback but NOT init!");
				mSdkInitLogined  = true;
				mSdkInitLoginUid = uid;
				mSdkInitLoginUName = uname;
				mSdkInitLoginToken = token;
			} else { // 初始化已结束, 直接调用回调
				MyGameMainActivity mainActivity = (MyGameMainActivity) mContext;
				mainActivity.runOnGLThread(new Runnable() {
					public void run() {
						Log.d(TAG, "loginResultSuccess :");
						String jdata = "";
						try {
							// The payload is {"userName":..,"userId":..,"token":..}. If JSON
							// building fails, jdata stays "" and the callback still runs.
							JSONObject jsonObject = new JSONObject();
							jsonObject.put("userName", uname);
							jsonObject.put("userId", uid);
							jsonObject.put("token", token);
							jdata = jsonObject.toString();
						} catch (JSONException e) {
						} 
						
						PlatformHelper.loginCallback(mLoginState, uname, uid, token, jdata);
					}
				});
			}	
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void loginResultFailCallback() 
	{
    	try {
			print("sdk do login fail");
			// The failure callback sends mLoginState as read on the GL thread, with empty name,
			// uid, token and data.
			mLoginState = -1;
			MyGameMainActivity mainActivity = (MyGameMainActivity) mContext;
			mainActivity.runOnGLThread(new Runnable() {
				public void run() {
					PlatformHelper.loginCallback(mLoginState, "" ,"", "", "");
				}
			});				
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void realNameInfoResultSuccessCallback(
			boolean ok, int age)
	{
    	try {
			print("sdk do realNameInfo result");
			
			// Age 16 gives status 2, age 18 or more gives 1. A false ok or an age of 0 or less
			// resets all three fields to 0.
			if (ok && age > 0) {
				mSdkAntiStatus = (age>=18)?1:2;
				mSdkRealNameRegStatus = 1;
				mSdkRealNameAge = age;
			} else {
				mSdkAntiStatus = 0; 
				mSdkRealNameRegStatus = 0;
				mSdkRealNameAge = 0;
			}
			 
       		String jdata = "";
       		JSONObject obj = new JSONObject(); 
        	// The reported age is the raw input even when ok is false, and success is always 0.
        	obj.put("age", age);
        	jdata = obj.toString();
        	
    		commonGLCallback("sdk.realNameOnFinish", 0, jdata);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}	
	
    @Override
	public int _QdgetLoginState(String key)
	{
		return mLoginState;
	}

	@Override
	public void _Qdlogout(String key)
	{
    	// No SDK call is made, so a logout always reports success.
    	mContext.runOnUiThread(new Runnable() {
            @Override
            public void run() {
    			try {
    				print("start _Qdlogout");
					logoutResultCallback(true);				
				} catch (Exception e) {
					e.printStackTrace();
				}
            }  
		});		
	}
	
	private void logoutResultCallback(boolean ok) {
		// A false ok does nothing; a success hides the float, sets the state to 0 and sends
		// logoutCallback(0).
		if (ok) {
        	try {
    			print("sdk do logout success");
    			// 退出后隐藏掉悬浮按钮
    			showFloat(false);
    			mLoginState = 0;
				final int ret = mLoginState;
				print("onLogout "+ret);
				MyGameMainActivity mainActivity = (MyGameMainActivity) mContext;
				mainActivity.runOnGLThread(new Runnable() {
					public void run() {
						PlatformHelper.logoutCallback(ret);
					}
				});				
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public boolean _QdqueryExit(final IQdSDKQueryExitCallback callback)
	{
		// The callback is neither kept nor called; the exit prompt here is reached through the
		// "sdk.queryExit" invoke command.
		return false;
	}
	
	@Override
	public void _QdopenPay(final String jsonArgs)
	{
		print("start _QdopenPay: "+jsonArgs);
    	mContext.runOnUiThread(new Runnable() {
            @Override
            public void run() {
            	try {
					JSONObject jsonObject = new JSONObject(jsonArgs);
					String cpOrderId       = jsonObject.optString("cpOrderId", "");
					String cpUserInfo      = jsonObject.optString("cpUserInfo", "");
					// A missing totalPrice gives NaN, which the int cast below turns into 0. Other
					// prices are truncated, e.g. 6.9 becomes amount 6.
					float totalPrice     = (float) jsonObject.optDouble("totalPrice");
					String goodsBid        = jsonObject.optString("goodsBid", "");
					String productName     = jsonObject.optString("productName", "");
					String productDesc     = jsonObject.optString("productDesc", "");
					int    goodsRealCount  = jsonObject.optInt("goodsRealCount");
					String callbackUrl     = jsonObject.optString("callbackUrl", "");
					
					String role_id = jsonObject.optString("gameUserRoleId", "");
					String role_sid = jsonObject.optString("gameUserRoleSid", "");
					String role_name = jsonObject.optString("gameUserRoleName", "");
					String role_level = jsonObject.optString("gameUserRoleLev", "");
					String role_server_name = jsonObject.optString("gameUserServerName", "");
					
					// The route has the form "<roleSid>|<roleId>|<cpOrderId>", e.g. "12|345|A1",
					// and goes to the SDK as cpUserInfo.
					String orderRoute = role_sid + "|" + role_id + "|" + cpOrderId;
						
					mLastPayGoodsBid = goodsBid;
                    mLastPayGoodsName = productName;
                    mLastPayTotalPrice = totalPrice;
                    mLastPayCpOrderId = cpOrderId;
                    
                    
                    MiBuyInfo miBuyInfo = new MiBuyInfo();
                    miBuyInfo.setCpOrderId(cpOrderId);
                    miBuyInfo.setCpUserInfo(orderRoute);
                    miBuyInfo.setAmount((int)totalPrice);
                    MiCommplatform.getInstance().miUniPay(mContext, miBuyInfo, new OnPayProcessListener() {
                        @Override
                        public void finishPayProcess(int code) {
                            // Any code other than these three gives the game no pay callback.
                            switch(code) { 
                            case 0://付款成功
                            	payResultSuccessCallback();
                                break; 
                            case -18003://付款失败
                            	payResultFailCallback(false);
                                break; 
                            case -18004://付款取消
                            	payResultFailCallback(true);
                                break; 
                            default: 
                                break;
                            }    
                        }

                    });
				} catch (Exception e) {
					e.printStackTrace();
				}
            }
		});				
	}
	
	private void payResultSuccessCallback() {
    	try {
			// The bid is copied on the SDK callback thread before the GL post. The payload is, for
			// example, {"payState":1,"goodsBid":"g1","data":""}.
			final String strGoodsBid = mLastPayGoodsBid;

    		print("sdk do pay success"+strGoodsBid);
			MyGameMainActivity mainActivity = (MyGameMainActivity) mContext;
			mainActivity.runOnGLThread(new Runnable() {
				public void run() {
					String jdata = "";
					try {
						JSONObject jsonObject = new JSONObject();
						jsonObject.put("payState", 1);
						jsonObject.put("goodsBid", strGoodsBid);
						jsonObject.put("data", "");
						jdata = jsonObject.toString();
					} catch (JSONException e) {
					} 
					
					PlatformHelper.payCallback(1, jdata);
				}
			});			
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void payResultFailCallback(boolean result) 
	{
    	try {
			print("sdk do pay fail,"+result);
			// A cancel (true) returns with no callback to the game; only a failure sends
			// payCallback(-1, {"payState":-1}).
			if (result) { // 取消支付
				return;
			}
			
			MyGameMainActivity mainActivity = (MyGameMainActivity) mContext;
			mainActivity.runOnGLThread(new Runnable() {
				public void run() {
					String jdata = "";
					try {
						JSONObject jsonObject = new JSONObject();
						jsonObject.put("payState", -1);
						jdata = jsonObject.toString();
					} catch (JSONException e) {
					} 
					
					PlatformHelper.payCallback(-1, jdata);
				}
			});		
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void _QdSendStatistic(String key)
	{}
	
	@Override
	public void _QdSendExtendInfo(String key, String addres)
	{}
	
	@Override
	public void _QdsetUserInfo(String key)
	{}

	@Override
	public void _QdopenUserPanel()
	{}
	
	@Override
	public void _Qdexit() 
	{
	}
	
	@Override
	public void _QdonReqPermFinish()
	{
    	// The GL callback is posted first, and onUserAgreed then runs directly on the calling
    	// thread.
    	MyGameMainActivity mainActivity = (MyGameMainActivity) mContext;
		mainActivity.runOnGLThread(new Runnable() {
			public void run() {
				PlatformHelper.commonCallback("app.ReqPermissionsFinish", 1, "{}");
			}
		});
		
		MiCommplatform.getInstance().onUserAgreed(mContext);
	}

	@Override
	public void _QdonActivityResult(int requestCode, int resultCode,
			Intent data) 
	{
	}

	@Override
	public void _QdonResume() {

	}

	@Override
	public void _QdonPause() {

	}

	@Override
	public void _QdplayAnimation() 
	{
	}
	
	/**
	 * Each of the three kinds is reconciled against the registered lists read once at the start.
	 * Unwanted entries are removed first, then missing ones are added, and common ones are left
	 * alone. For example, current topics [channel_demo, server_3] with wanted [channel_demo,
	 * server_5] unsubscribe server_3 and subscribe server_5. A value repeated in a wanted list and
	 * not yet registered is added once per repeat.
	 */
	public void RegisterPush(List<String> accounts, List<String> aliases, List<String> topics) {
		// 获取已注册的数据
		List<String> cur_accounts = MiPushClient.getAllUserAccount(mContext.getApplicationContext());
		List<String> cur_aliases = MiPushClient.getAllAlias(mContext.getApplicationContext());
		List<String> cur_topics = MiPushClient.getAllTopic(mContext.getApplicationContext());
		
		// 解绑账号数据
		for (String current : cur_accounts) {
			boolean exists = false;
			for (String wanted : accounts) {
				if (current.equals(wanted)) {
					exists = true;
					break;
				}
			}
			if (!exists) {
				MiPushClient.unsetUserAccount(mContext.getApplicationContext(), current, null);
			}
		}
		
		// 绑定新的账号数据
		for (String wanted : accounts) {
			boolean exists = false;
			for (String current : cur_accounts) {
				if (wanted.equals(current)) {
					exists = true;
					break;
				}
			}
			if (!exists) {
				Log.e(TAG, "Reg dtdgPush account:" + wanted);
				MiPushClient.setUserAccount(mContext.getApplicationContext(), wanted, null);
			}
		}
		
		// 解绑别名数据
		for (String current : cur_aliases) {
			boolean exists = false;
			for (String wanted : aliases) {
				if (current.equals(wanted)) {
					exists = true;
					break;
				}
			}
			if (!exists) {
				MiPushClient.unsetAlias(mContext.getApplicationContext(), current, null);
			}
		}
		
		// 绑定新的别名数据
		for (String wanted : aliases) {
			boolean exists = false;
			for (String current : cur_aliases) {
				if (wanted.equals(current)) {
					exists = true;
					break;
				}
			}
			if (!exists) {
				Log.e(TAG, "Reg dtdgPush alias:" + wanted);
				MiPushClient.setAlias(mContext.getApplicationContext(), wanted, null);
			}
		}
		
		// 解绑群发标签数据
		for (String current : cur_topics) {
			boolean exists = false;
			for (String wanted : topics) {
				if (current.equals(wanted)) {
					exists = true;
					break;
				}
			}
			if (!exists) {
				MiPushClient.unsubscribe(mContext.getApplicationContext(), current, null);
			}
		}
		
		// 绑定新的群发标签数据
		for (String wanted : topics) {
			boolean exists = false;
			for (String current : cur_topics) {
				if (wanted.equals(current)) {
					exists = true;
					break;
				}
			}
			if (!exists) {
				Log.e(TAG, "Reg dtdgPush topic:" + wanted);
				MiPushClient.subscribe(mContext.getApplicationContext(), wanted, null);
			}
		}

	}

	public int copyToClipboard(final String text){
		try{
			Log.d("cocos2dx", "copyToClipboard" + " " + text);
			// The clipboard is taken from Cocos2dxActivity.getContext() rather than mContext, and
			// the text is stored under the label "Copied Text".
			Runnable runnable = new Runnable(){
				@Override
				public void run(){
					@SuppressWarnings("deprecation")
					ClipboardManager clip = (ClipboardManager) Cocos2dxActivity.getContext().getSystemService(Context.CLIPBOARD_SERVICE);
					ClipData cd = ClipData.newPlainText("Copied Text", text);
					clip.setPrimaryClip(cd);
				}
			};
			mContext.runOnUiThread(runnable);
			// 0 only means the runnable was posted; the clip is set later. -1 is returned only
			// when building or posting throws.
			return 0;
		}catch (Exception e){
			e.printStackTrace();
			return -1;
		}
	}

	public void showFloat(final boolean showFlag) {
	}

	/**
	 * Every sendHardTimeLog post goes to this address.
	 */
	public static final String HTTP_LOGS = "http://logs.gamestats.example/GameStatsHttpLog/write.jsp?";
	// IP
	public static String mOutIp		= "";
	
}
