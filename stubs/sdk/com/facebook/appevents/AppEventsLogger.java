package com.facebook.appevents;

import android.content.Context;

/**
 * Stand-in for the Facebook SDK's AppEventsLogger: no app events are sent anywhere, so both calls
 * do nothing.
 */
public class AppEventsLogger {

	private AppEventsLogger() {
	}

	public static void activateApp(Context context) {
	}

	public static void deactivateApp(Context context) {
	}
}
