package com.facebook.login;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;

import java.util.Collection;
import java.util.UUID;

/**
 * Stand-in for the Facebook SDK's LoginManager: signs in one local identity, taken at login time
 * from the system properties facebook.user.id, facebook.user.name and facebook.user.email
 * (defaults "1000001", "Local Tester", "tester@localhost"). Each login gets a fresh random token
 * and the application id "local". The result is posted to the main thread, so it reaches the
 * callback registered by then, also one registered right after the login call.
 */
public class LoginManager {

	private static LoginManager instance;

	private FacebookCallback<LoginResult> callback;

	private LoginManager() {
	}

	public static synchronized LoginManager getInstance() {
		if (instance == null) {
			instance = new LoginManager();
		}
		return instance;
	}

	public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
		// The callback manager is ignored here. In the SDK, the login result comes back through
		// the manager's onActivityResult; in this stub, logIn posts the result straight to this
		// callback.
		this.callback = callback;
	}

	public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
		// The permissions are ignored, and the token records none of them.
		logIn();
	}

	public void logInWithReadPermissions(Fragment fragment, Collection<String> permissions) {
		logIn();
	}

	private void logIn() {
		final AccessToken token = new AccessToken(UUID.randomUUID().toString(), "local",
				System.getProperty("facebook.user.id", "1000001"),
				System.getProperty("facebook.user.name", "Local Tester"),
				System.getProperty("facebook.user.email", "tester@localhost"));
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (callback != null) {
					callback.onSuccess(new LoginResult(token));
				}
			}
		});
	}
}
