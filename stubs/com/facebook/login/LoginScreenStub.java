/*
 * 替身 (stand-in) for Facebook's login screen (FacebookActivity), which can't be had here.
 * Given the Intent that LoginManager started, it gives the Intent that the screen answers with.
 * It sits in com.facebook.login for LoginClient's package-private request and result.
 */
package com.facebook.login;

import android.content.Intent;

import com.facebook.AccessToken;
import com.facebook.AccessTokenSource;
import com.facebook.stub.GraphServerStub;

public class LoginScreenStub {

	/** 用户登录: a token of the Graph stand-in's user, holding the permissions that the request asked for */
	public static Intent login(Intent started, String userId) {
		LoginClient.Request request = request(started);
		// Grants every requested permission; Facebook's real login lets the user decline some.
		AccessToken token = new AccessToken(GraphServerStub.tokenOf(userId), request.getApplicationId(), userId,
				request.getPermissions(), null, AccessTokenSource.WEB_VIEW, null, null);
		return answer(LoginClient.Result.createTokenResult(request, token));
	}

	/** 用户取消 (RESULT_CANCELED) */
	public static Intent cancel(Intent started) {
		return answer(LoginClient.Result.createCancelResult(request(started), "User canceled log in."));
	}

	/** 登录出错 */
	public static Intent error(Intent started, String message) {
		return answer(LoginClient.Result.createErrorResult(request(started), message, null));
	}

	private static LoginClient.Request request(Intent started) {
		return started.getBundleExtra(LoginFragment.REQUEST_KEY).getParcelable(LoginFragment.EXTRA_REQUEST);
	}

	private static Intent answer(LoginClient.Result result) {
		return new Intent().putExtra(LoginFragment.RESULT_KEY, result);
	}
}
