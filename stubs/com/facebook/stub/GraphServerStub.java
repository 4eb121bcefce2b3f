/*
 * 替身 (stand-in) for Facebook's Graph API server (https://graph.facebook.com), which can't be had here.
 * It answers in-process the requests that the SDK sends, from the users, friendships and app users that a caller adds.
 */
package com.facebook.stub;

import android.net.Uri;

import com.facebook.FacebookSdk;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;
import java.net.URLStreamHandlerFactory;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class GraphServerStub extends URLStreamHandler {

	static final Map<String, JSONObject> users = new HashMap<String, JSONObject>();
	static final Map<String, Set<String>> friends = new HashMap<String, Set<String>>();
	static final Set<String> appUsers = new HashSet<String>();
	static final Map<String, String> tokens = new HashMap<String, String>(); // token -> 用户id
	private static boolean installed;

	/** 接管 https, 须在 SDK 的第一个请求之前 */
	public static synchronized void install() {
		if (!installed) {
			URL.setURLStreamHandlerFactory(new URLStreamHandlerFactory() {
				public URLStreamHandler createURLStreamHandler(String protocol) {
					return "https".equals(protocol) ? new GraphServerStub() : null;
				}
			});
			installed = true;
		}
	}

	/** 添加用户 (含 id 与其他字段); usesApp: 是否使用本应用 */
	public static synchronized void addUser(JSONObject user, boolean usesApp) {
		String id = user.optString("id");
		users.put(id, user);
		if (usesApp) {
			appUsers.add(id);
		}
		if (tokenOf(id) == null) {
			tokens.put(UUID.randomUUID().toString(), id);
		}
	}

	public static synchronized void addFriends(String id, String friendId) {
		friendsOf(id).add(friendId);
		friendsOf(friendId).add(id);
	}

	static synchronized Set<String> friendsOf(String id) {
		if (!friends.containsKey(id)) {
			friends.put(id, new LinkedHashSet<String>());
		}
		return friends.get(id);
	}

	public static synchronized String tokenOf(String userId) {
		for (Map.Entry<String, String> entry : tokens.entrySet()) {
			if (entry.getValue().equals(userId)) {
				return entry.getKey();
			}
		}
		return null;
	}

	@Override
	protected URLConnection openConnection(final URL url) throws IOException {
		// Any https host other than graph.facebook.com throws IOException here, where a real
		// connection would go to the network; connect and disconnect do nothing.
		if (!"graph.facebook.com".equals(url.getHost())) {
			throw new IOException("no network here: " + url);
		}
		return new HttpURLConnection(url) {
			final ByteArrayOutputStream body = new ByteArrayOutputStream();
			byte[] answer;

			public void connect() {
			}

			public void disconnect() {
			}

			public boolean usingProxy() {
				return false;
			}

			public OutputStream getOutputStream() {
				return body;
			}

			public int getResponseCode() {
				if (answer == null) {
					JSONObject json;
					try {
						// Only GET gets an answer; any other method gets status 400 with error
						// code 100, whereas the Graph API also accepts POST and DELETE.
						json = "GET".equals(method) ? answer(Uri.parse(url.toString())) : null;
					} catch (JSONException e) {
						json = null;
					}
					responseCode = json == null || json.has("error") ? 400 : 200;
					answer = String.valueOf(json == null ? error(100, "Unsupported request") : json).getBytes();
				}
				return responseCode;
			}

			public InputStream getInputStream() throws IOException {
				if (getResponseCode() >= 400) {
					throw new IOException("HTTP " + responseCode);
				}
				return new ByteArrayInputStream(answer);
			}

			public InputStream getErrorStream() {
				return getResponseCode() >= 400 ? new ByteArrayInputStream(answer) : null;
			}
		};
	}

	static JSONObject error(int code, String message) {
		try {
			return new JSONObject().put("error",
					new JSONObject().put("message", message).put("type", "OAuthException").put("code", code));
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
	}

	/** GET /v2.10/{app-id}, /me, /me/friends, /me/taggable_friends, /me/invitable_friends */
	static synchronized JSONObject answer(Uri uri) throws JSONException {
		List<String> path = uri.getPathSegments();
		String node = path.size() > 1 ? path.get(1) : "";
		if (node.equals(FacebookSdk.getApplicationId())) {
			// 应用设置: 邀请对话框的网页配置
			JSONObject invites = new JSONObject().put("name", "com.facebook.platform.action.request.APPINVITES_DIALOG|APP_INVITES_DIALOG")
					.put("url", "https://m.facebook.com/dialog/app_invites").put("versions", new JSONArray().put(20140701));
			return new JSONObject().put("id", node)
					.put("android_dialog_configs", new JSONObject().put("data", new JSONArray().put(invites)));
		}
		String me = tokens.get(uri.getQueryParameter("access_token"));
		if (me == null) {
			return error(190, "Invalid OAuth access token.");
		}
		String[] fields = (uri.getQueryParameter("fields") == null ? "id,name" : uri.getQueryParameter("fields")).split(",");
		String edge = path.size() > 2 ? path.get(2) : "";
		// Any node other than me, such as a user id, gets error 2500 here, while the Graph API
		// serves such nodes.
		if (!"me".equals(node) || path.size() > 3 || !edge.matches("|friends|taggable_friends|invitable_friends")) {
			return error(2500, "Unknown path components: " + uri.getPath());
		} else if (edge.isEmpty()) {
			return fields(me, fields);
		}
		// 好友列表: friends 用本应用的, invitable_friends 没用本应用的, taggable_friends 全部
		List<String> list = new ArrayList<String>();
		for (String id : friendsOf(me)) {
			if (edge.equals("taggable_friends") || edge.equals("friends") == appUsers.contains(id)) {
				list.add(id);
			}
		}
		int limit = Integer.parseInt(uri.getQueryParameter("limit") == null ? "25" : uri.getQueryParameter("limit"));
		int offset = Integer.parseInt(uri.getQueryParameter("offset") == null ? "0" : uri.getQueryParameter("offset"));
		JSONArray data = new JSONArray();
		for (int i = offset; i < Math.min(offset + limit, list.size()); i++) {
			data.put(fields(list.get(i), fields));
		}
		JSONObject paging = new JSONObject();
		if (offset + limit < list.size()) {
			paging.put("next", page(uri, offset + limit));
		}
		if (offset > 0) {
			paging.put("previous", page(uri, Math.max(0, offset - limit)));
		}
		return new JSONObject().put("data", data).put("paging", paging);
	}

	/** 同一请求的另一页 */
	static String page(Uri uri, int offset) {
		Uri.Builder builder = uri.buildUpon().clearQuery();
		for (String name : uri.getQueryParameterNames()) {
			if (!name.equals("offset")) {
				builder.appendQueryParameter(name, uri.getQueryParameter(name));
			}
		}
		return builder.appendQueryParameter("offset", String.valueOf(offset)).build().toString();
	}

	/** 用户所有的、请求要的字段; picture.height(h).width(w) 给该大小的头像 */
	static JSONObject fields(String id, String[] fields) throws JSONException {
		JSONObject user = users.get(id);
		JSONObject result = new JSONObject();
		for (String field : fields) {
			String name = field.replaceAll("\\..*", "");
			if (name.equals("picture")) {
				int height = size(field, "height");
				int width = size(field, "width");
				result.put(name, new JSONObject().put("data", new JSONObject().put("height", height).put("width", width)
						.put("is_silhouette", false)
						.put("url", "https://graph.facebook.com/" + id + "/picture?height=" + height + "&width=" + width)));
			} else if (user.has(name)) {
				result.put(name, user.get(name));
			}
		}
		return result;
	}

	static int size(String field, String name) {
		Matcher matcher = Pattern.compile("\\." + name + "\\((\\d+)\\)").matcher(field);
		return matcher.find() ? Integer.parseInt(matcher.group(1)) : 50;
	}
}
