package org.cocos2dx.lib;

// SDK退出界面的回调, 该渠道不使用 (_QdqueryExit 返回 false)
public interface IQdSDKQueryExitCallback {
}
