/*
 * Drives the facebook module through GameActivity under Robolectric and checks what reaches the
 * game's ResultListener. setUp resets three singletons, loads GraphServerStub with four users and
 * the friendships of 2001, and records every callback as a string in results. Helpers start a
 * login or dialog and answer it with an Intent built by LoginScreenStub or WebDialogStub. Login
 * and dialog results are read at once. Graph reads arrive later and are collected with
 * waitForResult.
 */
package com.zenranex.sdk.facebook;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.Signature;
import android.graphics.Bitmap;
import android.os.Looper;

import com.facebook.AccessToken;
import com.facebook.FacebookException;
import com.facebook.FacebookOperationCanceledException;
import com.facebook.FacebookSdk;
import com.facebook.login.LoginScreenStub;
import com.facebook.share.Sharer;
import com.facebook.stub.WebDialogStub;
import com.facebook.stub.GraphServerStub;
import com.zenranex.official.sdk.Locojoyplatform;
import com.zenranex.official.sdk.module.LJZenranexPlugin;
import com.zenranex.sdk.facebook.ZenranexFacebookShare.Action;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ZenranexFacebookShareTest {

	GameActivity activity;
	/**
	 * Each callback appends one line, such as login true 6 followed by the platform user id, or
	 * FB_Me true; helpers remove entries so each check sees one result.
	 */
	final List<String> results = new ArrayList<String>();
	/**
	 * Holds the payload of the last share or info callback; checks cast it to JSONObject,
	 * Sharer.Result or FacebookException depending on the call.
	 */
	Object lastResult;

	@Before
	public void setUp() throws Exception {
		// 每个测试是一次新的游戏启动
		for (Class<?> singleton : new Class<?>[] { ZenranexFacebookShare.class, Locojoyplatform.class, LJZenranexPlugin.class }) {
			// Each of these classes must keep a static field named instance; nulling it makes the
			// next getInstance build a fresh object, so bindings, the user id and the listener do
			// not carry over between tests.
			Field instance = singleton.getDeclaredField("instance");
			instance.setAccessible(true);
			instance.set(null, null);
		}
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.INTERNET);
		// The installed flag is static, so later tests skip the handler registration, but users
		// are added again; addUser overwrites the same map entries and keeps the existing token,
		// and friend sets ignore repeats.
		GraphServerStub.install();
		// 2001 and 2002 use the app while 2003 and 2004 do not; only 2001 stores an email.
		GraphServerStub.addUser(new JSONObject("{id:'2001',name:'Li Lei',email:'lilei@example.com'}"), true);
		GraphServerStub.addUser(new JSONObject("{id:'2002',name:'Han Meimei'}"), true);
		GraphServerStub.addUser(new JSONObject("{id:'2003',name:'Lin Tao'}"), false);
		GraphServerStub.addUser(new JSONObject("{id:'2004',name:'Jim Green'}"), false);
		// addFriends links both ways, and 2001's set keeps insertion order, which the expected id
		// lists such as [2002, 2003, 2004] rely on.
		for (String friend : new String[] { "2002", "2003", "2004" }) {
			GraphServerStub.addFriends("2001", friend);
		}
		// setupActivity runs onCreate, so the SDK and the login callback are ready before any test
		// step.
		activity = Robolectric.setupActivity(GameActivity.class);
		Locojoyplatform.getInstance().setResultListener(new Locojoyplatform.ResultListener() {
			public void onLoginResult(boolean success, int type, String msg) {
				results.add("login " + success + " " + type + " " + msg);
			}

			public void onBindResult(boolean success, int type, String msg) {
				results.add("bind " + success + " " + type + " " + msg);
			}

			public void onShareResult(boolean success, String shareType, Object result) {
				results.add(shareType + " " + success);
				lastResult = result;
			}

			public void onGetInfo(boolean success, String infoType, JSONObject json) {
				results.add(infoType + " " + success);
				lastResult = json;
			}
		});
	}

	/** 最近启动的 facebook 页面 */
	Intent started() {
		// Takes the next Intent started for a result off Robolectric's queue, so each call returns
		// a newer one; it throws NullPointerException when nothing was started.
		return shadowOf(activity).getNextStartedActivityForResult().intent;
	}

	void answer(Intent started, int resultCode, Intent data) {
		// receiveResult calls the activity's onActivityResult with the request code of that
		// Intent, which sends the answer into the CallbackManager.
		shadowOf(activity).receiveResult(started, resultCode, data);
	}

	/** 为 action 登录 facebook 用户 fbUserId, 返回游戏收到的结果 */
	String login(Action action, String fbUserId) {
		activity.facebookLogin(action);
		Intent started = started();
		answer(started, Activity.RESULT_OK, LoginScreenStub.login(started, fbUserId));
		// Removes the newest entry, so results left by earlier steps stay in place.
		return results.remove(results.size() - 1);
	}

	/** 登录页面取消或出错, 返回游戏收到的结果 */
	String loginFails(Action action, boolean cancel) {
		activity.facebookLogin(action);
		Intent started = started();
		// A cancel comes back as RESULT_CANCELED with a cancel result; an error comes back as
		// RESULT_OK carrying an error result.
		answer(started, cancel ? Activity.RESULT_CANCELED : Activity.RESULT_OK,
				cancel ? LoginScreenStub.cancel(started) : LoginScreenStub.error(started, "network is down"));
		return results.remove(results.size() - 1);
	}

	/** 等后台的 Graph 请求回到主线程, 返回游戏收到的结果 */
	String waitForResult() throws InterruptedException {
		// Polls up to 200 times with a 10 ms sleep, roughly two seconds, and idles the main looper
		// each round so posted callbacks run; it returns the oldest result or null.
		for (int i = 0; i < 200 && results.isEmpty(); i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
		return results.isEmpty() ? null : results.remove(0);
	}

	/** 游戏收到的列表里的用户id */
	String ids() throws JSONException {
		// Expects lastResult to be a list answer with a data array; the ids print through
		// List.toString, for example [2002, 2003].
		JSONArray data = ((JSONObject) lastResult).getJSONArray("data");
		List<String> ids = new ArrayList<String>();
		for (int i = 0; i < data.length(); i++) {
			ids.add(data.getJSONObject(i).getString("id"));
		}
		return ids.toString();
	}

	/** 用户完成最近启动的 facebook 对话框 */
	void completeDialog() throws JSONException {
		Intent started = started();
		// WebDialogStub uses the current token's user as the poster or sender.
		answer(started, Activity.RESULT_OK, WebDialogStub.complete(started));
	}

	@Test
	public void loginCancelReachesGame() {
		activity.facebookLogin(Action.LOGIN);
		// Answers with no data Intent, unlike loginFails, which sends a cancel result built by
		// LoginScreenStub.
		answer(started(), Activity.RESULT_CANCELED, null);
		assertEquals("login false 6 facebook  is Cancel", results.get(0));
	}

	@Test
	public void loginSignsInTheSamePlatformUserEachTime() {
		String first = login(Action.LOGIN, "2001");
		assertTrue(first, first.matches("login true 6 \\d+"));
		assertEquals(first, login(Action.LOGIN, "2001"));
		// substring(13) removes the 13 characters of "login true 6 " and leaves the id.
		assertEquals(first.substring(13), Locojoyplatform.getInstance().getUserID());
	}

	@Test
	public void bindLetsTheSecondAccountSignInTheSameUser() {
		String user = login(Action.LOGIN, "2001");
		// While 2001's platform user is signed in, binding maps 2002 to that same user, so a later
		// login as 2002 gives the identical line.
		assertEquals("bind true 6 2002", login(Action.BIND, "2002"));
		assertEquals(user, login(Action.LOGIN, "2002"));
	}

	@Test
	public void unbindRemovesTheBinding() {
		String user = login(Action.LOGIN, "2001");
		login(Action.BIND, "2002");
		assertEquals("bind true 6 2002", login(Action.UNBIND, "2002"));
		// With the binding removed, 2002 no longer maps to 2001's user, so its login line differs.
		assertTrue(!user.equals(login(Action.LOGIN, "2002")));
	}

	@Test
	public void loginAndBindFailuresReachTheGame() {
		// No login has happened yet, so there is no platform user to bind to.
		assertEquals("bind false 6 no user is logged in", login(Action.BIND, "2002"));
		assertEquals("login false 6 network is down", loginFails(Action.LOGIN, false));
		assertEquals("bind false 6 facebook is Cancel", loginFails(Action.BIND, true));
		assertEquals("bind false 6 network is down", loginFails(Action.BIND, false));
	}

	@Test
	public void myInfoHasTheUsersFields() throws Exception {
		login(Action.LOGIN, "2001");
		ZenranexFacebookShare.getInstance().getMyInfo();
		assertEquals("FB_Me true", waitForResult());
		JSONObject me = (JSONObject) lastResult;
		assertEquals("Li Lei lilei@example.com", me.getString("name") + " " + me.getString("email"));
		// GraphServerStub returns picture only when it is requested, and 2001 stores no location,
		// so this shows that the module asked for picture.
		assertTrue(me.has("picture") && !me.has("location"));
	}

	@Test
	public void appFriendsAreTheFriendsWhoUseTheApp() throws Exception {
		login(Action.LOGIN, "2001");
		ZenranexFacebookShare.getInstance().getMyAppFriendsInfo(null);
		assertEquals("FB_MyFriends true", waitForResult());
		// Of 2001's friends only 2002 uses the app.
		assertEquals("[2002]", ids());
	}

	@Test
	public void taggableFriendsAreAllFriendsWithTheAskedPicture() throws Exception {
		login(Action.LOGIN, "2001");
		ZenranexFacebookShare.getInstance().getTaggableFriends();
		assertEquals("taggable_friends true", waitForResult());
		assertEquals("[2002, 2003, 2004]", ids());
		// GraphServerStub reads the sizes from a field shaped like picture.height(100).width(80)
		// and answers 50 for any size not given.
		ZenranexFacebookShare.getInstance().getTaggableFriends("100", "80", null);
		assertEquals("taggable_friends true", waitForResult());
		// Index 2 is 2004, the third friend in insertion order.
		JSONObject picture = ((JSONObject) lastResult).getJSONArray("data").getJSONObject(2).getJSONObject("picture").getJSONObject("data");
		assertEquals("100x80", picture.getInt("height") + "x" + picture.getInt("width"));
	}

	@Test
	public void invitableFriendsDoNotUseTheApp() throws Exception {
		login(Action.LOGIN, "2001");
		ZenranexFacebookShare.getInstance().getInvitFriends(null);
		assertEquals("invite_friends true", waitForResult());
		// invitable_friends keeps only the friends who do not use the app.
		assertEquals("[2003, 2004]", ids());
	}

	@Test
	public void nextAndPreviousPageTheLastList() throws Exception {
		login(Action.LOGIN, "2001");
		// This call must produce no result; otherwise the waitForResult below would take it first.
		ZenranexFacebookShare.getInstance().next();// 还没有列表
		// A limit of 2 over three friends gives 2002 and 2003 with a next link at offset 2; that
		// page gives 2004 with a previous link at offset max(0, 2 - 2) = 0.
		ZenranexFacebookShare.getInstance().getTaggableFriends("50", "50", "2");
		waitForResult();
		assertEquals("[2002, 2003]", ids());
		ZenranexFacebookShare.getInstance().next();
		assertEquals("taggable_friends true", waitForResult());
		assertEquals("[2004]", ids());
		ZenranexFacebookShare.getInstance().previous();
		assertEquals("taggable_friends true", waitForResult());
		assertEquals("[2002, 2003]", ids());
	}

	@Test
	public void graphReadsNeedAFacebookUser() throws Exception {
		// With no token, the four reads below give no callback within waitForResult's two seconds,
		// while getInvitFriends reports a failure.
		AccessToken.setCurrentAccessToken(null);
		ZenranexFacebookShare.getInstance().getMyInfo();
		ZenranexFacebookShare.getInstance().getMyAppFriendsInfo(null);
		ZenranexFacebookShare.getInstance().getTaggableFriends();
		ZenranexFacebookShare.getInstance().getTaggableFriends("50", "50", null);
		assertNull(waitForResult());
		ZenranexFacebookShare.getInstance().getInvitFriends(null);
		assertEquals("invite_friends false", waitForResult());
		ZenranexFacebookShare.getInstance().previous();
		// 失效的 token: Graph 出错
		AccessToken revoked = new AccessToken("revoked", FacebookSdk.getApplicationId(), "2001", null, null, null, null, null);
		AccessToken.setCurrentAccessToken(revoked);
		ZenranexFacebookShare.getInstance().getTaggableFriends();
		assertEquals("taggable_friends false", waitForResult());
		// Without setting it again, getMyInfo would act like the no-token case above and give no
		// callback instead of FB_Me false.
		AccessToken.setCurrentAccessToken(revoked);// 出错后 SDK 清掉了 token
		ZenranexFacebookShare.getInstance().getMyInfo();
		assertEquals("FB_Me false", waitForResult());
	}

	@Test
	public void shareLinkPostsTheLink() throws Exception {
		login(Action.LOGIN, "2001");
		ZenranexFacebookShare.getInstance().shareLink("https://zenranex.example/game", "Game", "Play with me", "https://zenranex.example/icon.png", null);
		completeDialog();
		assertEquals("FB_Share_Link true", results.get(0));
		// The post id leads to the post that WebDialogStub recorded, whose from field is the
		// current user.
		JSONObject post = WebDialogStub.posts.get(((Sharer.Result) lastResult).getPostId());
		assertEquals("2001 https://zenranex.example/game", post.getString("from") + " " + post.getString("link"));
	}

	@Test
	public void gameRequestsReachTheirRecipients() throws Exception {
		login(Action.LOGIN, "2001");
		ZenranexFacebookShare.getInstance().shareGame("Lives", "Send me a life", "2002", null);
		completeDialog();
		assertEquals("FB_Share_Game true", results.get(0));
		assertEquals("[2002]", String.valueOf(lastResult));
		// With no recipient given, the dialog picks all of 2001's friends, so the list grows to
		// 2002 through 2004.
		ZenranexFacebookShare.getInstance().shareGame("Lives", "Send me a life", null, "3001");
		completeDialog();
		assertEquals("FB_Share_Game true", results.get(1));
		assertEquals("[2002, 2003, 2004]", String.valueOf(lastResult));
	}

	@Test
	public void inviteFriendsCompletes() throws Exception {
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).getInternalMutablePackageInfo(activity.getPackageName()).signatures = new Signature[] { new Signature("0102") };
		// No login comes first; WebDialogStub treats an Intent without an action as the invite
		// page and reports it as completed.
		ZenranexFacebookShare.getInstance().inviteFriends("https://zenranex.example/applink", "https://zenranex.example/icon.png");
		completeDialog();
		assertEquals("FB_Invite true", results.get(0));
	}

	@Test
	public void shareFailuresReachTheGame() throws Exception {
		login(Action.LOGIN, "2001");
		// A null title fails the share at once, and no dialog is started.
		ZenranexFacebookShare.getInstance().shareLink("https://zenranex.example/game", null, "Play with me", "https://zenranex.example/icon.png", null);
		assertEquals("FB_Share_Link false", results.remove(0));
		assertNull(shadowOf(activity).getNextStartedActivityForResult());
		ZenranexFacebookShare.getInstance().shareLink("https://zenranex.example/game", "Game", "Play with me", "https://zenranex.example/icon.png", null);
		Intent started = started();
		answer(started, Activity.RESULT_CANCELED, WebDialogStub.error(started, new FacebookOperationCanceledException()));
		// A canceled dialog delivers the text cancel as its payload, while a failed one delivers
		// the FacebookException itself.
		assertEquals("FB_Share_Link false cancel", results.remove(0) + " " + lastResult);
		ZenranexFacebookShare.getInstance().shareGame("Lives", "Send me a life", "2002", null);
		started = started();
		answer(started, Activity.RESULT_CANCELED, WebDialogStub.error(started, new FacebookException("dialog failed")));
		assertEquals("FB_Share_Game false dialog failed", results.remove(0) + " " + ((FacebookException) lastResult).getMessage());
	}

	@Test
	public void photosByPathLogInToPublishFirst() throws Exception {
		AccessToken.setCurrentAccessToken(null);
		// With no token the share starts a publish login first; two images with a single caption
		// must still post both images.
		ZenranexFacebookShare.getInstance().shareImageUrlPhoto(Arrays.asList("https://zenranex.example/1.png", "https://zenranex.example/2.png"),
				Arrays.asList("one"), null, null);// 说明比图片少
		Intent login = started();
		answer(login, Activity.RESULT_OK, LoginScreenStub.login(login, "2001"));
		completeDialog();
		assertEquals("FB_Share_Photo true", results.get(0));
		assertTrue(AccessToken.getCurrentAccessToken().getPermissions().contains("publish_actions"));
		JSONArray media = WebDialogStub.posts.get(((Sharer.Result) lastResult).getPostId()).getJSONArray("media");
		assertEquals("https://zenranex.example/1.png https://zenranex.example/2.png", media.getString(0) + " " + media.getString(1));
	}

	@Test
	public void bitmapPhotosShareFromALoggedInUser() throws Exception {
		login(Action.LOGIN, "2001");
		// The bitmap reaches the post as a content URI rather than a web URL.
		ZenranexFacebookShare.getInstance().shareBitmapPhoto(Arrays.asList(Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888)), null, null, null);
		completeDialog();
		assertEquals("FB_Share_Photo true", results.get(0));
		JSONArray media = WebDialogStub.posts.get(((Sharer.Result) lastResult).getPostId()).getJSONArray("media");
		assertTrue(media.length() == 1 && media.getString(0).startsWith("content://"));
	}

	@Test
	public void photoFailuresReachTheGame() {
		// Null image lists fail at once, without opening any screen.
		ZenranexFacebookShare.getInstance().shareImageUrlPhoto(null, null, null, null);
		assertEquals("FB_Share_Photo false", results.remove(0));
		assertNull(shadowOf(activity).getNextStartedActivityForResult());
		AccessToken.setCurrentAccessToken(null);
		ZenranexFacebookShare.getInstance().shareImageUrlPhoto(Arrays.asList("https://zenranex.example/1.png"), Arrays.asList("one"), null, null);
		// Canceling the publish login fails the photo share, with the login's cancel message as
		// its payload.
		answer(started(), Activity.RESULT_CANCELED, null);
		assertEquals("FB_Share_Photo false facebook is Cancel", results.remove(0) + " " + lastResult);
	}
}
