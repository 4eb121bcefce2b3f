/*
 * 替身 (stand-in) for Facebook's web dialogs (feed, share, apprequests, the app invite page) that FacebookActivity
 * shows, which can't be had here. Given the Intent that the SDK started, it gives the Intent that the dialog answers with.
 */
package com.facebook.stub;

import android.content.Intent;
import android.os.Bundle;

import com.facebook.AccessToken;
import com.facebook.FacebookException;
import com.facebook.internal.NativeProtocol;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class WebDialogStub {

	/** 发出的帖子: post id -> 帖子 (from 与对话框的参数) */
	public static final Map<String, JSONObject> posts = new HashMap<String, JSONObject>();
	private static int lastId = 1000;

	/** 用户完成对话框 (RESULT_OK) */
	public static synchronized Intent complete(Intent started) throws JSONException {
		Bundle args = NativeProtocol.getMethodArgumentsFromIntent(started);
		String action = args.getString("action");
		Bundle params = args.getBundle("params");
		String me = AccessToken.getCurrentAccessToken() == null ? null : AccessToken.getCurrentAccessToken().getUserId();
		Bundle values = new Bundle();
		if (action == null) {
			// 邀请的网页页面 (web fallback)
			values.putBoolean("didComplete", true);
			values.putString("completionGesture", "post");
		} else if (action.equals("apprequests")) {
			// 没有指定 to 时, 用户从好友中选择
			List<String> to = params.getString("to") != null ? Arrays.asList(params.getString("to").split(","))
					: new ArrayList<String>(GraphServerStub.friendsOf(me));
			// Without a to parameter every friend of the current user becomes a recipient, where
			// Facebook's dialog lets the user pick.
			values.putString("request", String.valueOf(++lastId));
			for (int i = 0; i < to.size(); i++) {
				values.putString("to[" + i + "]", to.get(i));
			}
		} else {
			// feed, share: 新帖子
			JSONObject post = new JSONObject().put("from", me);
			for (String key : params.keySet()) {
				post.put(key, JSONObject.wrap(params.get(key)));
			}
			String postId = me + "_" + (++lastId);
			posts.put(postId, post);
			values.putString("post_id", postId);
		}
		return NativeProtocol.createProtocolResultIntent(started, values, null);
	}

	/** 对话框出错或被取消 (FacebookOperationCanceledException), RESULT_CANCELED */
	public static Intent error(Intent started, FacebookException error) {
		return NativeProtocol.createProtocolResultIntent(started, null, error);
	}
}
