package com.zenranex.sdk.facebook;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.zenranex.official.sdk.Locojoyplatform;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ZenranexFacebookShareTest {

	GameActivity activity;
	final List<String> results = new ArrayList<String>();

	@Before
	public void setUp() {
		activity = Robolectric.setupActivity(GameActivity.class);
		Locojoyplatform.getInstance().setResultListener(new Locojoyplatform.ResultListener() {
			public void onLoginResult(boolean success, int type, String msg) {
				results.add("login " + success + " " + type + " " + msg);
			}

			public void onBindResult(boolean success, int type, String msg) {
				results.add("bind " + success + " " + type + " " + msg);
			}

			public void onShareResult(boolean success, String shareType, Object result) {
				results.add(shareType + " " + success + " " + result);
			}

			public void onGetInfo(boolean success, String infoType, JSONObject json) {
				results.add(infoType + " " + success + " " + json);
			}
		});
	}

	/** 回答最近启动的 facebook 页面 */
	void answer(int resultCode, Intent data) {
		ShadowActivity shadow = shadowOf(activity);
		shadow.receiveResult(shadow.getNextStartedActivityForResult().intent, resultCode, data);
	}

	@Test
	public void loginCancelReachesGame() {
		activity.facebookLogin(ZenranexFacebookShare.Action.LOGIN);
		answer(Activity.RESULT_CANCELED, null);
		assertEquals("login false 6 facebook  is Cancel", results.get(0));
	}
}
