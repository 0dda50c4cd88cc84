package com.facebook;

import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the Facebook SDK's GraphRequest: the "me" request answers id, name and email of the
 * identity the access token was issued for, on the main thread after executeAsync returns.
 */
public class GraphRequest {

	public interface GraphJSONObjectCallback {
		void onCompleted(JSONObject object, GraphResponse response);
	}

	private final AccessToken accessToken;
	private final GraphJSONObjectCallback callback;

	private GraphRequest(AccessToken accessToken, GraphJSONObjectCallback callback) {
		this.accessToken = accessToken;
		this.callback = callback;
	}

	public static GraphRequest newMeRequest(AccessToken accessToken, GraphJSONObjectCallback callback) {
		return new GraphRequest(accessToken, callback);
	}

	public void executeAsync() {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				JSONObject me = new JSONObject();
				try {
					me.put("id", accessToken.getUserId());
					me.put("name", accessToken.getName());
					// The email is always put in. The real "me" request returns it only when it is
					// asked for through the fields parameter and the permission is granted.
					me.put("email", accessToken.getEmail());
				} catch (JSONException e) {
					throw new IllegalStateException(e);
				}
				callback.onCompleted(me, new GraphResponse());
			}
		});
	}
}
