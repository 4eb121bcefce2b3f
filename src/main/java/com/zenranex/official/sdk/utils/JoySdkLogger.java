/*
 * Writes debug lines to Android's log under the JoySdk tag or a given one; a null message prints
 * as null.
 */
package com.zenranex.official.sdk.utils;

import android.util.Log;

/**
 * SDK 日志
 */
public class JoySdkLogger {

	private static final String TAG = "JoySdk";

	public static void d(String msg) {
		d(TAG, msg);
	}

	public static void d(String tag, String msg) {
		Log.d(tag, String.valueOf(msg));
	}
}
