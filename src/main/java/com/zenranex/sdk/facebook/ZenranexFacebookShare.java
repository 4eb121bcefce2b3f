/*
 * Wraps the Facebook SDK for login, account binding, link and photo sharing, game requests,
 * invites and Graph API queries, and reports every outcome to Locojoyplatform callbacks. One
 * shared instance holds the activity and CallbackManager set by init, which the dialogs need.
 * mPendingAction tells the single login callback whether a login result means login, bind, unbind
 * or a share to replay. Share arguments are kept in fields so that replay can rebuild the same
 * share. The last successful Graph response and the kind of query that produced it are kept so
 * next and previous can page and label the results.
 */
package com.zenranex.sdk.facebook;

import android.app.Activity;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.share.ShareApi;
import com.facebook.share.Sharer;
import com.facebook.share.model.AppInviteContent;
import com.facebook.share.model.GameRequestContent;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.model.SharePhoto;
import com.facebook.share.model.SharePhotoContent;
import com.facebook.share.widget.AppInviteDialog;
import com.facebook.share.widget.GameRequestDialog;
import com.facebook.share.widget.ShareDialog;
import com.zenranex.official.sdk.Locojoyplatform;
import com.zenranex.official.sdk.module.LJZenranexPlugin;
import com.zenranex.official.sdk.utils.JoySdkLogger;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ZenranexFacebookShare {

	/**
	 * Created on the first getInstance call; all Facebook state in this class lives on this one
	 * object.
	 */
	private static ZenranexFacebookShare instance = null;

	/**
	 * Together with the lists below, these hold the last photo-share arguments so a POST_PHOTO
	 * login success can call sharePhoto again with the same values.
	 */
	Uri contentUrl;
	/**
	 * Decides which branch a login success, cancel or error takes. Set by setPendingAction or by
	 * sharePhoto, and put back to NONE by cleanloginResultType after each login outcome.
	 */
	private Action mPendingAction = Action.NONE;

	List<Bitmap> bitmap;
	List<String> captions;
	List<String> images;
	List<String> peopleIds;

	/**
	 * Both are set by init. Every share, game-request and invite dialog is built on activity and
	 * registers on mCallbackManager, so init must run before any of them.
	 */
	Activity activity;
	CallbackManager mCallbackManager;
	/**
	 * Built by sharePhoto and handed off by sharePhotoImp, which clears it once the dialog or
	 * ShareApi has it.
	 */
	SharePhotoContent mSharePhotoContent;

	/**
	 * The second null check inside the class lock stops a thread that waited on the lock from
	 * replacing an instance another thread has just created.
	 */
	public static ZenranexFacebookShare getInstance() {
		if (instance == null) {
			//同步锁
			synchronized (ZenranexFacebookShare.class) {
				if (instance == null) {
					instance = new ZenranexFacebookShare();
				}
			}
		}
		return instance;
	}

	/**
	 * Exposed so the host activity can pass its activity results on. The Facebook SDK delivers
	 * login and dialog outcomes to the callbacks registered here through that path.
	 */
	public CallbackManager getCallbackManager() {
		return mCallbackManager;
	}

	public void init(Activity ac,CallbackManager mCallbackManager) {
		activity = ac;
		this.mCallbackManager = mCallbackManager;
	}

	/**
	 * Set to LOGIN, BIND or UNBIND before starting a Facebook login, so the shared login callback
	 * knows what to do with the result.
	 */
	public void setPendingAction(Action pendingAction) {
		this.mPendingAction = pendingAction;
	}

	/**
	 * Registers one LoginManager callback for every login, whether the host starts it or
	 * sharePhoto starts it to ask for publish permission. Success, cancel and error are routed by
	 * mPendingAction through the three private handlers below.
	 */
	public void loginCallback() {

		LoginManager.getInstance().registerCallback(mCallbackManager, new FacebookCallback<LoginResult>() {
			@Override
			public void onSuccess(LoginResult result) {
				JoySdkLogger.d("facebook login Success");
				String userId;
				if(result !=null && !"".equals(result)){
					// Only the user id from the access token is passed on; the token itself is not
					// forwarded.
					AccessToken accessToken = result.getAccessToken();
					userId = accessToken.getUserId();
					fbLoginToZenranexThirdVerify(userId);
				}else{
					fbLoginToError(null);
				}


			}

			@Override
			public void onCancel() {
				JoySdkLogger.d("JoySdk", "facebook取消登录");
				fbLoginToCancel();
			}

			@Override
			public void onError(FacebookException e) {
				JoySdkLogger.d("facebook login error"+e.getLocalizedMessage());
				fbLoginToError(e);
			}
		});
	}

	/**
	 * facebook登录成功后将返回的数据传递给乐游第三方验证
	 * @param userId
	 */
	private void fbLoginToZenranexThirdVerify(String userId) {
		JoySdkLogger.d("facebook userId:"+userId);

		// Login, bind and unbind all pass the constant 6 with the Facebook user id. Bind and
		// unbind also pass the platform's current user id.
		if (mPendingAction == Action.LOGIN) {
			LJZenranexPlugin.getInstance().loginThird(6, userId);
		} else if (mPendingAction == Action.BIND) {
			LJZenranexPlugin.getInstance().bindThird(6, userId,Locojoyplatform.getInstance().getUserID());
		} else if (mPendingAction == Action.UNBIND) {
			LJZenranexPlugin.getInstance().unBindThird(6, userId,Locojoyplatform.getInstance().getUserID());
		}else if (mPendingAction == Action.POST_PHOTO) {
			JoySdkLogger.d("图片分享");
			// Replays the photo share from the saved fields, since the login may now have granted
			// publish permission.
			sharePhoto(bitmap, images,captions, peopleIds,contentUrl);
		}else if(mPendingAction == Action.POST_LINK){
			JoySdkLogger.d("链接分享");
			// Rebuilds the link share from the fields shareLink stored. Nothing in this class sets
			// POST_LINK, so this branch runs only when the host set it through setPendingAction.
			shareLink(url,title,contentDescription,imageUrl,peopleIds);
		}
		// Resetting after the dispatch makes each pending action answer a single login outcome.
		cleanloginResultType();
	}


	/**
	 * 取消登录的回调
	 */
	private void fbLoginToCancel() {
		// UNBIND reports through onBindResult, the same callback as BIND, with a false result.
		if (mPendingAction == Action.LOGIN) {
			Locojoyplatform.getInstance().onLoginResult(false, 6, "facebook  is Cancel");
		} else if (mPendingAction == Action.BIND) {
			Locojoyplatform.getInstance().onBindResult(false,6, "facebook is Cancel");
		} else if (mPendingAction == Action.UNBIND) {
			Locojoyplatform.getInstance().onBindResult(false, 6, "facebook is Cancel");
		}else if (mPendingAction == Action.POST_PHOTO) {
			Locojoyplatform.getInstance().onShareResult(false, "FB_Share_Photo", "facebook is Cancel");
		}else if (mPendingAction == Action.POST_LINK) {
			Locojoyplatform.getInstance().onShareResult(false, "FB_Share_Link", "facebook is Cancel");
		}
		cleanloginResultType();
	}

	/**
	 * 登录失败的回调
	 *
	 * @param error
	 */
	private void fbLoginToError(FacebookException error) {


			// A null error means onSuccess got no result. Login, bind and unbind replace it with a
			// fixed message, while the share branches pass the error object as it is.
			if (mPendingAction == Action.LOGIN) {
				if(error==null){
					Locojoyplatform.getInstance().onLoginResult(false, 6, "facebook callback is null");
				}else{
					Locojoyplatform.getInstance().onLoginResult(false, 6, error.getLocalizedMessage());
				}
			} else if (mPendingAction == Action.BIND) {
				if(error==null){
					Locojoyplatform.getInstance().onBindResult(false, 6, "facebook callback is null");
				}else{
					Locojoyplatform.getInstance().onBindResult(false, 6, error.getLocalizedMessage());
				}
			} else if (mPendingAction == Action.UNBIND) {
				if(error==null){
					Locojoyplatform.getInstance().onBindResult(false,6,"facebook callback is null");
				}else{
					Locojoyplatform.getInstance().onBindResult(false, 6, error.getLocalizedMessage());
				}
			}else if (mPendingAction == Action.POST_PHOTO) {
				Locojoyplatform.getInstance().onShareResult(false, "FB_Share_Photo", error);
			}else if (mPendingAction == Action.POST_LINK) {
				Locojoyplatform.getInstance().onShareResult(false, "FB_Share_Link", error);
			}

		cleanloginResultType();
	}

	/**
	 * 将用户的操作行为恢复默认值
	 */
	private void cleanloginResultType() {
		// In NONE no branch of the three handlers matches, so an outcome then only produces log
		// output.
		if (mPendingAction != Action.NONE) {
			mPendingAction = Action.NONE;
		}
	}


	// ==== 分享 ====

	String url;
	/**
	 * Together with url, these hold the last shareLink arguments for a POST_LINK replay after
	 * login.
	 */
	String title;
	String contentDescription;
	String imageUrl;

	/**
	 * LOGIN, BIND and UNBIND come from setPendingAction; POST_PHOTO is set by sharePhoto when it
	 * has to ask for publish permission.
	 */
	public enum Action {
		NONE,
		LOGIN,
		BIND,
		UNBIND,
		POST_PHOTO,
		POST_LINK
	}



	/**
	 * 链接分享
	 * @param url
	 * @param title
	 * @param contentDescription
	 * @param imageUrl
	 * @param peopleIds
	 */
	public void shareLink(String url,String title,String contentDescription,String imageUrl,List<String> peopleIds){
		// The arguments are stored before validation, so a rejected call still replaces what a
		// later POST_LINK replay would use.
		this.url = url;
		this.title = title;
		this.contentDescription = contentDescription;
		this.imageUrl = imageUrl;
		this.peopleIds = peopleIds;
		// url, title, contentDescription and imageUrl are all required; only peopleIds is
		// optional.
		if(url!=null && title!=null && contentDescription!=null && imageUrl!=null){
			ShareLinkContent.Builder builder = new ShareLinkContent.Builder();
			builder.setContentUrl(Uri.parse(url)) // 分享链接
					.setContentTitle(title)
					.setImageUrl(Uri.parse(imageUrl))// 显示图片链接
					.setContentDescription(contentDescription);
			if(peopleIds != null){
				builder.setPeopleIds(peopleIds);// 被标识的好友facebook
			}
			ShareLinkContent content = builder.build();

			ShareDialog mShareDialog = new ShareDialog(activity);
			FacebookCallback<Sharer.Result> shareLinkCallback = new FacebookCallback<Sharer.Result>() {
				@Override
				public void onSuccess(Sharer.Result result) {
					JoySdkLogger.d("facebook分享成功, 结果:" + result);
					Locojoyplatform.getInstance().onShareResult(true,"FB_Share_Link", result);
				}

				@Override
				public void onCancel() {
					JoySdkLogger.d("JoySdk", "facebook取消分享");
					Locojoyplatform.getInstance().onShareResult(false,"FB_Share_Link","cancel");
				}

				@Override
				public void onError(FacebookException e) {
					JoySdkLogger.d("JoySdk", "facebook分享失败，失败信息:" + e);
					Locojoyplatform.getInstance().onShareResult(false,"FB_Share_Link", e);
				}
			};
			// The dialog is tried first. If it cannot show link content, the share goes straight
			// to ShareApi, which needs publish_actions. Without that permission the failure is
			// reported at once, and no permission login is started as sharePhoto does.
			if (ShareDialog.canShow(ShareLinkContent.class)) {
				mShareDialog.show(content);
				// Only the dialog path registers the callback; ShareApi receives the callback
				// directly.
				mShareDialog.registerCallback(mCallbackManager, shareLinkCallback);
			}else {
				if (hasPublishPermission()) {
					ShareApi.share(content, shareLinkCallback);
				}else {
					Locojoyplatform.getInstance().onShareResult(false,"FB_Share_Link","no publish permission");
				}
			}

		}else{
			JoySdkLogger.d("facebook分享链接失败，请检查url、title、contentDescription、imageUrl是否有没传值");
			Locojoyplatform.getInstance().onShareResult(false,"FB_Share_Link","Please check URL, title, contentDescription, imageUrl whether there is no biography worth");
		}
	}

	/**
	 * 玩家请求索取物品
	 * @param title
	 * @param message
	 * @param userId
	 * @param ObjectId
	 */
	public void shareGame(String title, String message,String userId,String ObjectId){
		GameRequestDialog mShareGameDialog = new GameRequestDialog(activity);

		final GameRequestContent content;
		// A recipient without an object id sends the request to that user. An object id without a
		// recipient makes a SEND request for that object. Both or neither give a request with only
		// title and message.
		if(userId != null && ObjectId == null){
			content = new GameRequestContent.Builder()
					.setMessage(message)
					.setTitle(title)
					.setTo(userId)
					.build();
		}else if(userId ==null && ObjectId != null){// 只要 ObjectId
			content = new GameRequestContent.Builder()
					.setMessage(message)
					.setActionType(GameRequestContent.ActionType.SEND)
					.setObjectId(ObjectId)
					.setTitle(title)
					.build();
		}else{
			content = new GameRequestContent.Builder()
					.setMessage(message)
					.setTitle(title)
					.build();
		}

		mShareGameDialog.registerCallback(mCallbackManager,
				new FacebookCallback<GameRequestDialog.Result>() {
					public void onSuccess(GameRequestDialog.Result result) {
						System.out.println("onSuccess:"+result);
						System.out.println("onSuccess:"+result.getRequestRecipients());

						// On success only the recipients list from the result is passed on, not
						// the whole result.
						Locojoyplatform.getInstance().onShareResult(true,"FB_Share_Game", result.getRequestRecipients());
					}

					public void onCancel() {
						Locojoyplatform.getInstance().onShareResult(false,"FB_Share_Game", "cancel");
					}

					public void onError(FacebookException error) {
						Locojoyplatform.getInstance().onShareResult(false,"FB_Share_Game", error);
					}
				});

		mShareGameDialog.show(content);

	}



	/**
	 * 邀请好友集成
	 * @param applinkUrl
	 * @param previewImageUrl
	 */
	public void inviteFriends(String applinkUrl ,String previewImageUrl){
		// The invite dialog is shown as soon as it is built. Results come back through
		// mCallbackManager under FB_Invite, with the result object on success and the exception on
		// error.
		AppInviteContent appInviteContent = new AppInviteContent.Builder()
				.setApplinkUrl(applinkUrl)
				.setPreviewImageUrl(previewImageUrl)// 显示图片链接
				.build();

		//显示邀请好友对话框，完成邀请
		AppInviteDialog mAppInviteDialog = new AppInviteDialog(activity);
		mAppInviteDialog.show(appInviteContent);

		//注册回调
		mAppInviteDialog.registerCallback(mCallbackManager, new FacebookCallback<AppInviteDialog.Result>() {
			@Override
			public void onSuccess(AppInviteDialog.Result result) {
				JoySdkLogger.d("facebook邀请好友成功, 结果：" + result);
				Locojoyplatform.getInstance().onShareResult(true,"FB_Invite", result);
			}
			@Override
			public void onError(FacebookException error) {
				JoySdkLogger.d("JoySdk", "facebook邀请好友失败, 错误信息：" + error.getMessage());
				Locojoyplatform.getInstance().onShareResult(false,"FB_Invite", error);
			}
			@Override
			public void onCancel() {
				JoySdkLogger.d("JoySdk", "facebook取消好友邀请");
				Locojoyplatform.getInstance().onShareResult(false,"FB_Invite", "cancel");
			}
		});

	}


	/**
	 * 是否有发布权限,如果没有发布权限,不能调用分享接口
	 * 
	 * @return
	 */
	private boolean hasPublishPermission() {
		// Reads the SDK's current token, so the answer follows the most recent login. With no
		// token it returns false.
		AccessToken accessToken = AccessToken.getCurrentAccessToken();
		return accessToken != null && accessToken.getPermissions().contains("publish_actions");
	}


	/**
	 * String 图片路径
	 */
	public void shareImageUrlPhoto(List<String> images, List<String> captions, List<String> peopleIds,Uri contentUrl){
		// Passes null bitmaps so sharePhoto takes the image-URL branch.
		sharePhoto(null,images,captions,peopleIds,contentUrl);
	}

	/**
	 * Bitmap 图片
	 */
	public void shareBitmapPhoto(List<Bitmap> bitmap, List<String> captions, List<String> peopleIds,Uri contentUrl){
		JoySdkLogger.d("bitmap:"+bitmap+"  captions:"+captions+"  peopleIds:"+peopleIds+"  contentUrl:"+contentUrl);
		// Passes null image paths so sharePhoto takes the bitmap branch.
		sharePhoto(bitmap,null,captions,peopleIds,contentUrl);
	}

	/**
	 * 上传图片,可以通过图片路径或者Bitmap进行图片上传操作
	 * @param bitmap
	 * @param images
	 * @param captions
	 * @param peopleIds
	 * @param contentUrl
	 */
	private void sharePhoto(List<Bitmap> bitmap, List<String> images, List<String> captions, List<String> peopleIds, Uri contentUrl) {
		// Saved first so a POST_PHOTO login success can call sharePhoto again with the same
		// arguments.
		this.bitmap = bitmap;
		this.images = images;
		this.captions = captions;
		this.peopleIds = peopleIds;
		this.contentUrl = contentUrl;

		// && binds tighter than ||, so each null check pairs with its own size check. Captions
		// alone pass this test but then fall to the inner else and are rejected as missing images.
		if(images != null && images.size()>0 ||  bitmap != null && bitmap.size()>0 || captions != null && captions.size() != 0){
			List<SharePhoto> photos = new ArrayList<SharePhoto>();
			//首先查看是否有Bitmap,有Bitmap,就进行Bitmap上传,其次才是图片路径上传
			if(bitmap != null && bitmap.size()>0){
				for(int i=0 ;i <bitmap.size() ;i++){
					SharePhoto photo = new SharePhoto.Builder()
							.setBitmap(bitmap.get(i))
							.setCaption(captions != null && i < captions.size() ? captions.get(i) : null)
							.build();
					photos.add(photo);
				}
			}else if(images != null && images.size()>0){
				// Each path is parsed as a Uri, with captions matched by index as in the bitmap
				// branch.
				for(int i=0 ;i <images.size() ;i++){
					SharePhoto photo = new SharePhoto.Builder()
							.setImageUrl(Uri.parse(images.get(i)))
							.setCaption(captions != null && i < captions.size() ? captions.get(i) : null)
							.build();
					photos.add(photo);
				}
			}else{
				JoySdkLogger.d("JoySdk", "facebook分享图片失败，传递信息失败");
				Locojoyplatform.getInstance().onShareResult(false,"FB_Share_Photo","Please check whether the parameter is passed");
				return;
			}


			SharePhotoContent.Builder builder = new SharePhotoContent.Builder();
			builder.addPhotos(photos);
			if(contentUrl != null){
				builder.setContentUrl(contentUrl);// 点击文字链接
			}
			if(peopleIds != null){
				builder.setPeopleIds(peopleIds);// 被标识的好友facebook
			}
			mSharePhotoContent = builder.build();

			//判断权限,有权限就分享,
			if (!sharePhotoImp()) {
				// sharePhotoImp returns false only when the dialog cannot show photos and
				// publish_actions is missing. The content then stays in mSharePhotoContent, the
				// pending action becomes POST_PHOTO, and a publish-permission login begins whose
				// success reruns sharePhoto from the saved fields.
				JoySdkLogger.d("JoySdk", "facebook缺少分享图片的权限(使用网页进行图片分享时必须在facebook后台申请权限)，启动权限申请...");
				mPendingAction = Action.POST_PHOTO;
				LoginManager.getInstance().logInWithPublishPermissions(activity, Arrays.asList("publish_actions"));
			}
		}else{
			JoySdkLogger.d("JoySdk", "facebook分享图片失败，分享标题没有设置");
			Locojoyplatform.getInstance().onShareResult(false,"FB_Share_Photo","Please check whether the parameter is passed");
		}
	}


	/**
	 * Shared by both photo paths: it is registered on each new ShareDialog and handed to ShareApi.
	 * Results are reported under FB_Share_Photo.
	 */
	private FacebookCallback<Sharer.Result> shareCallback = new FacebookCallback<Sharer.Result>() {
		@Override
		public void onSuccess(Sharer.Result result) {
			JoySdkLogger.d("facebook分享成功, 结果:"+result);
			Locojoyplatform.getInstance().onShareResult(true,"FB_Share_Photo", result);
		}

		@Override
		public void onCancel() {
			JoySdkLogger.d("JoySdk", "facebook取消分享");
			Locojoyplatform.getInstance().onShareResult(false,"FB_Share_Photo","cancel");
		}

		@Override
		public void onError(FacebookException e) {
			JoySdkLogger.d("JoySdk", "facebook分享失败，失败信息:" + e);
			Locojoyplatform.getInstance().onShareResult(false,"FB_Share_Photo", e);
		}

	};

	/**
	 * Shares mSharePhotoContent, so it must follow sharePhoto. It returns true once the content is
	 * handed to the dialog or ShareApi, and only then clears the field.
	 */
	public boolean sharePhotoImp() {
		boolean result = false;
		ShareDialog mShareDialog = new ShareDialog(activity);
		mShareDialog.registerCallback(mCallbackManager, shareCallback);
		if (ShareDialog.canShow(SharePhotoContent.class)) {
			mShareDialog.show(mSharePhotoContent);
			result = true;
			mSharePhotoContent = null;
		} else if (hasPublishPermission()) {
			ShareApi.share(mSharePhotoContent, shareCallback);
			result = true;
			mSharePhotoContent = null;
		}
		return result;
	}

	// ==== get 用户的各种信息 ====

	GraphResponse mGraphResponse;
	/**
	 * Records which query ran last, so paged results are reported under the same key.
	 * mGraphResponse holds the last successful response to page from.
	 */
	private GetFacebookInfo mGetFacebookInfo = GetFacebookInfo.None;

	/**
	 * In getRequestForPagedResults, MY maps to FB_Me, MyFriends to FB_MyFriends, TaggableFriends
	 * to taggable_friends and InviteFriends to invite_friends; None matches no key.
	 */
	public enum GetFacebookInfo {
		None,
		MyFriends,
		MY,
		TaggableFriends,
		InviteFriends
	}

	/**
	 * 获取好友信息
	 */
	public void getTaggableFriends() {
		// With no token nothing is sent and no onGetInfo callback fires, only a log line.
		if (AccessToken.getCurrentAccessToken() == null) {
			JoySdkLogger.d("JoySdk", "facebook获取好友信息失败，facebook账号没有登录");
			return;
		}
		String graphPath = "me/taggable_friends";
		GraphRequest mGraphRequest = GraphRequest.newGraphPathRequest(
				AccessToken.getCurrentAccessToken(), graphPath, new GraphRequest.Callback() {
					@Override
					public void onCompleted(GraphResponse response) {
						try{
							// This version records the query kind only when the response arrives,
							// so paging before that uses the previous kind.
							mGetFacebookInfo = GetFacebookInfo.TaggableFriends;
							JoySdkLogger.d("JoySdk", "facebook获取用户好友的信息------response:"+ response);
							if(response ==null || response.getJSONObject() == null){
								// A failure is reported as a JSONObject with a single error key.
								// JSONObject.put can throw JSONException, which is why the
								// callback body is wrapped in try.
								Locojoyplatform.getInstance().onGetInfo(false,"taggable_friends", new JSONObject().put("error", "respons is null"));
							}else{
								mGraphResponse = response;
								Locojoyplatform.getInstance().onGetInfo(true,"taggable_friends",response.getJSONObject());
							}
						}catch(Exception e){
						}
					}

				});
		mGraphRequest.executeAsync();// 异步发送请求。
	}

	/**
	 * 通过设置 picture(url) url 的长，宽来设置头像的大小。
	 * 
	 * @param height
	 * @param width
	 */
	public void getTaggableFriends(String height, String width, String limit) {
		// Height and width are both required because they are spliced into the picture field. If
		// either is missing, or there is no token, the method returns without a callback.
		if (height == null || "".equals(height) || width == null || "".equals(width) || AccessToken.getCurrentAccessToken() == null) {
			return;
		}
		String graphPath = "me/taggable_friends";

		/**
		 * 异步请求下载。这个Callback是GraphRequest内部实现的回调接口，
		 * 实现之后通过GraphRequest的executeAsync()方法实现异步下载
		 **/
		GraphRequest mGraphRequest = GraphRequest.newGraphPathRequest(
				AccessToken.getCurrentAccessToken(), graphPath, new GraphRequest.Callback() {
					public void onCompleted(GraphResponse response) {
						JoySdkLogger.d("JoySdk", "facebook获取用户好友的信息------response:"+ response);
						try {
							mGetFacebookInfo = GetFacebookInfo.TaggableFriends;
							if(response !=null && response.getJSONObject() !=null){
								mGraphResponse = response;
								Locojoyplatform.getInstance().onGetInfo(true,"taggable_friends",response.getJSONObject());
							}else{
								Locojoyplatform.getInstance().onGetInfo(false,"taggable_friends", new JSONObject().put("error", "respons is null"));
							}
						} catch (Exception e) {

						}
											
					}
				});
		
		// For example, height "100" and width "50" give the fields parameter
		// "id,name,picture.height(100).width(50)".
		String[] fields = { "id", "name", "picture" + ".height(" + height + ")" + ".width(" + width + ")" };
		// Adds to the request's own parameter bundle instead of a new one, so values the request
		// already holds are kept.
		Bundle parameters = mGraphRequest.getParameters();

		if (limit != null) {
			parameters.putString("limit", limit);
		}

		parameters.putString("fields", TextUtils.join(",", fields));
		mGraphRequest.setParameters(parameters);

		// Sent as a batch of one request. The kind is recorded right after sending and again when
		// the response arrives.
		GraphRequest.executeBatchAsync(mGraphRequest);// 异步请求
		mGetFacebookInfo = GetFacebookInfo.TaggableFriends;
	}

	/**
	 * 获取自己的信息
	 */
	public void getMyInfo() {
		if (AccessToken.getCurrentAccessToken() == null) {
			JoySdkLogger.d("JoySdk", "facebook获取自己的信息失败，facebook没有登录");
			return;
		}
		GraphRequest request = GraphRequest.newMeRequest(
				AccessToken.getCurrentAccessToken(),
				new GraphRequest.GraphJSONObjectCallback() {
					// 在这里能够获取到相应的API的返回信息，并且做SDK相应的处理
					@Override
					public void onCompleted(JSONObject object, GraphResponse response) {
						try{
							mGetFacebookInfo = GetFacebookInfo.MY;
							JoySdkLogger.d("JoySdk", "facebook获取用户的信息 :"+response);
							// The JSON passed on is response.getJSONObject(), not the object
							// argument of the callback.
							if(response !=null && !"".equals(response) && response.getJSONObject() != null){
								mGraphResponse = response;
								Locojoyplatform.getInstance().onGetInfo(true,"FB_Me",response.getJSONObject());
							}else {
								Locojoyplatform.getInstance().onGetInfo(false,"FB_Me", new JSONObject().put("error", "respons is null"));
							}

						}catch (Exception e){

						}

					}
				});

		Bundle parameters = new Bundle();
		// The fields list controls which profile values the me request returns.
		parameters.putString("fields", "id,name,picture,email,first_name,last_name,middle_name,name_format,third_party_id,gender,location,friends");
		request.setParameters(parameters);
		request.executeAsync();
		mGetFacebookInfo = GetFacebookInfo.MY;
	}

	/**
	 * 获取使用当前app的好友信息
	 */
	public void getMyAppFriendsInfo(String limit) {
		if (AccessToken.getCurrentAccessToken() == null) {
			JoySdkLogger.d("JoySdk", "facebook获取好友信息失败，facebook没有登录");
			return;
		}

		// The callback receives the friends as a JSONArray but forwards the response's JSON object
		// and stores the whole response, so next and previous can page from it.
		GraphRequest request = GraphRequest.newMyFriendsRequest(
				AccessToken.getCurrentAccessToken(),
				new GraphRequest.GraphJSONArrayCallback() {
					@Override
					public void onCompleted(JSONArray objects, GraphResponse response) {
                        JoySdkLogger.d("JoySdk", "facebook 获取好友的信息 :"+response);

                        mGetFacebookInfo = GetFacebookInfo.MyFriends;
						try{
						if(response !=null && !"".equals(response) && response.getJSONObject() != null &&  !"".equals(response.getJSONObject())){
                            mGraphResponse = response;
							Locojoyplatform.getInstance().onGetInfo(true,"FB_MyFriends",response.getJSONObject());
						}else {
							Locojoyplatform.getInstance().onGetInfo(false,"FB_MyFriends", new JSONObject().put("error", "respons is null"));
						}

						}catch (Exception e){

						}

					}
				});
		Bundle parameters = new Bundle();
		parameters.putString("fields", "id,name,picture,email,first_name,last_name,middle_name,name_format,third_party_id,gender");
		// A limit string such as "25" sets the page size; without it the Graph API default
		// applies.
		if(limit != null){
			parameters.putString("limit",  limit);
		}
		request.setParameters(parameters);
		request.executeAsync();
		mGetFacebookInfo = GetFacebookInfo.MyFriends;

	}

	/**
	 * 获取可邀请的好友信息
	 * @param limit  通过分页设置返回好友的数量
	 */
	public void getInvitFriends(String limit){
		
		GraphRequest request = GraphRequest.newGraphPathRequest(AccessToken.getCurrentAccessToken(), "me/invitable_friends", new GraphRequest.Callback() {
			public void onCompleted(GraphResponse response) {
				JoySdkLogger.d("inviteFriends------response:" + response);
				try {
					// The InviteFriends kind is set both on completion and right after sending,
					// matching the other paged queries.
					mGetFacebookInfo = GetFacebookInfo.InviteFriends;
				if(response !=null && response.getJSONObject() != null){
						mGraphResponse = response;
						Locojoyplatform.getInstance().onGetInfo(true,"invite_friends",response.getJSONObject());
					}else{
						Locojoyplatform.getInstance().onGetInfo(false,"invite_friends", new JSONObject().put("error", "respons is null"));
				}
				}catch (Exception e){

				}

			}
		});

		Bundle parameter = new Bundle();
		// Only limit is added; no fields list is sent for this query.
		if (limit != null) {
			parameter.putString("limit", limit);
		}
		request.setParameters(parameter);
		request.executeAsync();
		mGetFacebookInfo = GetFacebookInfo.InviteFriends;

	}

	// facebook信息的分页设置

	/**
	 * 下一页
	 */
	public void next() {
		// Pages from the last successful response of the most recent query. Each page received
		// becomes the new mGraphResponse, so repeated next calls walk forward.
		getRequestForPagedResults(GraphResponse.PagingDirection.NEXT,
				mGraphResponse);
	}

	/**
	 * 上一页
	 */
	public void previous() {
		// Mirrors next in the opposite direction from the same stored response.
		getRequestForPagedResults(GraphResponse.PagingDirection.PREVIOUS,
				mGraphResponse);
	}

	private void getRequestForPagedResults(
			GraphResponse.PagingDirection direction, GraphResponse response) {
		// Without a successful query there is nothing to page from, so this only logs and no
		// callback fires.
		if (response == null) {
			JoySdkLogger.d("JoySdk", "facebook分页失败，还没有获取到信息");
			return;
		}
		JoySdkLogger.d("getRequestForPagedResults:" + response.getJSONObject().toString());
		// The SDK returns null when the response has no link in that direction, as on previous
		// from the first page. Nothing is then sent and no callback fires.
		GraphRequest request = response.getRequestForPagedResults(direction);
		if (request != null) {
			request.setCallback(new GraphRequest.Callback() {

				@Override
				public void onCompleted(GraphResponse response) {
					JSONObject jObject ;
					// A failed page leaves mGraphResponse untouched, so a later call starts again
					// from the last good page.
					boolean success = response !=null && response.getJSONObject() != null;
					try{

					if (success) {
						mGraphResponse = response;
						jObject = response.getJSONObject();
					} else {
						jObject = new JSONObject().put("error", "respons is null");
					}

						// The result key is read from mGetFacebookInfo when the page arrives.
						// Starting another query before then changes the label this page is
						// reported under.
						if (mGetFacebookInfo == GetFacebookInfo.InviteFriends) {
							Locojoyplatform.getInstance().onGetInfo(success, "invite_friends", jObject);
					}else if (mGetFacebookInfo == GetFacebookInfo.MY) {
							Locojoyplatform.getInstance().onGetInfo(success, "FB_Me", jObject);
					}else if (mGetFacebookInfo == GetFacebookInfo.MyFriends) {
							Locojoyplatform.getInstance().onGetInfo(success, "FB_MyFriends", jObject);
					}else if (mGetFacebookInfo == GetFacebookInfo.TaggableFriends) {
							Locojoyplatform.getInstance().onGetInfo(success, "taggable_friends", jObject);
				}
				}catch (Exception e){
				}
				}
			});
			request.executeAsync();
		}
	}

}
