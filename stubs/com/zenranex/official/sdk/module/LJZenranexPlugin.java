/*
 * 替身 (stand-in): 平台账号服务器在此无法获得, 这里在内存里记录第三方账号与平台用户的绑定。
 * Stand-in for the platform's account server, which can't be had here; kept in memory.
 */
package com.zenranex.official.sdk.module;

import com.zenranex.official.sdk.Locojoyplatform;

import java.util.HashMap;
import java.util.Map;

public class LJZenranexPlugin {

	private static LJZenranexPlugin instance = null;

	// "类型:第三方id" -> 平台用户id
	private final Map<String, String> mBindings = new HashMap<String, String>();
	private int mLastUserID = 10000;

	public static LJZenranexPlugin getInstance() {
		if (instance == null) {
			//同步锁
			synchronized (LJZenranexPlugin.class) {
				if (instance == null) {
					instance = new LJZenranexPlugin();
				}
			}
		}
		return instance;
	}

	/**
	 * 第三方登录, 首次登录时新建平台用户
	 */
	public synchronized void loginThird(int type, String thirdId) {
		String key = type + ":" + thirdId;
		String userId = mBindings.get(key);
		if (userId == null) {
			userId = String.valueOf(++mLastUserID);
			mBindings.put(key, userId);
		}
		Locojoyplatform.getInstance().onLoginResult(true, type, userId);
	}

	/**
	 * 把第三方账号绑定到平台用户
	 */
	public synchronized void bindThird(int type, String thirdId, String userId) {
		String key = type + ":" + thirdId;
		String bound = mBindings.get(key);
		if (userId == null || "".equals(userId)) {
			Locojoyplatform.getInstance().onBindResult(false, type, "no user is logged in");
		} else if (bound != null && !bound.equals(userId)) {
			Locojoyplatform.getInstance().onBindResult(false, type, "account is bound to another user");
		} else {
			mBindings.put(key, userId);
			Locojoyplatform.getInstance().onBindResult(true, type, thirdId);
		}
	}

	/**
	 * 解除该用户的第三方账号绑定
	 */
	public synchronized void unBindThird(int type, String thirdId, String userId) {
		String key = type + ":" + thirdId;
		if (userId != null && userId.equals(mBindings.get(key))) {
			mBindings.remove(key);
			Locojoyplatform.getInstance().onBindResult(true, type, thirdId);
		} else {
			Locojoyplatform.getInstance().onBindResult(false, type, "account is not bound to this user");
		}
	}
}
