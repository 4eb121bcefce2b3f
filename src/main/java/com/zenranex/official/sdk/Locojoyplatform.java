/*
 * Keeps one lazily created object that records the platform user id from the last successful login
 * and passes each login, bind, share and info result on to a single listener set by the game.
 * Module code calls the on… methods; each one logs the result through JoySdkLogger and then
 * forwards it if a listener is set. Results that arrive before setResultListener is called are
 * only logged.
 */
package com.zenranex.official.sdk;

import com.zenranex.official.sdk.utils.JoySdkLogger;

import org.json.JSONObject;

/**
 * 平台类: 记录登录的平台用户, 把各模块的结果交给游戏
 */
public class Locojoyplatform {

	/**
	 * ZenranexFacebookShareTest clears this field by reflection, using its name, so renaming it
	 * breaks that test setup.
	 */
	private static Locojoyplatform instance = null;

	private String mUserID;
	private ResultListener mListener;

	/**
	 * 游戏接收结果的监听
	 */
	public interface ResultListener {
		void onLoginResult(boolean success, int type, String msg);

		void onBindResult(boolean success, int type, String msg);

		void onShareResult(boolean success, String shareType, Object result);

		void onGetInfo(boolean success, String infoType, JSONObject json);
	}

	public static Locojoyplatform getInstance() {
		if (instance == null) {
			//同步锁
			synchronized (Locojoyplatform.class) {
				if (instance == null) {
					instance = new Locojoyplatform();
				}
			}
		}
		return instance;
	}

	public void setResultListener(ResultListener listener) {
		// Replaces any earlier listener; null turns forwarding off.
		mListener = listener;
	}

	/**
	 * 最后登录的平台用户
	 */
	public String getUserID() {
		return mUserID;
	}

	/**
	 * 登录结果, 成功时 msg 为平台用户id
	 */
	public void onLoginResult(boolean success, int type, String msg) {
		JoySdkLogger.d("onLoginResult:" + success + " type:" + type + " msg:" + msg);
		if (success) {
			// A failed login keeps the previous user id, so getUserID still returns it.
			mUserID = msg;
		}
		if (mListener != null) {
			mListener.onLoginResult(success, type, msg);
		}
	}

	public void onBindResult(boolean success, int type, String msg) {
		JoySdkLogger.d("onBindResult:" + success + " type:" + type + " msg:" + msg);
		if (mListener != null) {
			mListener.onBindResult(success, type, msg);
		}
	}

	public void onShareResult(boolean success, String shareType, Object result) {
		JoySdkLogger.d("onShareResult:" + success + " " + shareType + " result:" + result);
		if (mListener != null) {
			mListener.onShareResult(success, shareType, result);
		}
	}

	public void onGetInfo(boolean success, String infoType, JSONObject json) {
		JoySdkLogger.d("onGetInfo:" + success + " " + infoType + " json:" + json);
		if (mListener != null) {
			mListener.onGetInfo(success, infoType, json);
		}
	}
}
