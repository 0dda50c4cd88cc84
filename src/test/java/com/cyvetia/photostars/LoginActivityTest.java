package com.cyvetia.photostars;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.preference.PreferenceManager;
import android.view.View;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

public class LoginActivityTest extends AppTestSupport {

	@Test
	public void firstStartShowsEulaThenTheLoginForm() {
		PreferenceManager.getDefaultSharedPreferences(app).edit().clear().commit();
		LoginActivity activity = start(LoginActivity.class);

		AlertDialog eula = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(eula.isShowing());
		eula.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();

		assertTrue(!eula.isShowing());
		assertEquals(View.VISIBLE, activity.findViewById(R.id.username).getVisibility());
		assertEquals(View.VISIBLE, activity.findViewById(R.id.password).getVisibility());
		assertEquals(View.VISIBLE, activity.findViewById(R.id.loginBtn).getVisibility());
		assertEquals(View.VISIBLE, activity.findViewById(R.id.authFacebookButton).getVisibility());
		assertEquals(View.GONE, activity.findViewById(R.id.loginBtnInfo).getVisibility());
	}
}
