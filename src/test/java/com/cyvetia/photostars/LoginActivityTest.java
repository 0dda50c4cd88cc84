package com.cyvetia.photostars;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.preference.PreferenceManager;
import android.view.View;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

public class LoginActivityTest extends AppTestSupport {

	@Test
	public void firstStartShowsEulaThenTheLoginForm() throws Exception {
		PreferenceManager.getDefaultSharedPreferences(app).edit().clear().commit();
		Activity activity = launch();
		assertTrue(activity instanceof LoginActivity);

		AlertDialog eula = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(eula.isShowing());
		eula.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();

		assertFalse(eula.isShowing());
		for (int id : new int[] { R.id.username, R.id.password, R.id.showPassword, R.id.loginBtn,
				R.id.linkToRegister, R.id.linkToForget, R.id.authFacebookButton }) {
			assertEquals(View.VISIBLE, activity.findViewById(id).getVisibility());
		}
		assertEquals(View.GONE, activity.findViewById(R.id.loginBtnInfo).getVisibility());
	}
}
