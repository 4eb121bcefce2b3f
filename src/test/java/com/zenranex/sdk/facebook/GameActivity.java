/*
 * Shows how a game activity connects the facebook module. onCreate initializes the Facebook SDK,
 * gives a new CallbackManager to ZenranexFacebookShare and registers its login callback.
 * facebookLogin stores the pending action and then starts the Facebook login with read
 * permissions. onActivityResult passes each result back through that same CallbackManager.
 */
package com.zenranex.sdk.facebook;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.facebook.CallbackManager;
import com.facebook.FacebookSdk;
import com.facebook.login.LoginManager;

import java.util.Arrays;

/**
 * 示例: 游戏的 Activity 接入 facebook 模块
 */
public class GameActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		FacebookSdk.sdkInitialize(getApplicationContext());
		CallbackManager callbackManager = CallbackManager.Factory.create();
		ZenranexFacebookShare.getInstance().init(this, callbackManager);
		ZenranexFacebookShare.getInstance().loginCallback();
	}

	/**
	 * 为登录、绑定、解绑登录 facebook
	 */
	public void facebookLogin(ZenranexFacebookShare.Action action) {
		ZenranexFacebookShare.getInstance().setPendingAction(action);
		LoginManager.getInstance().logInWithReadPermissions(this, Arrays.asList("public_profile", "user_friends"));
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		ZenranexFacebookShare.getInstance().getCallbackManager().onActivityResult(requestCode, resultCode, data);
	}
}
