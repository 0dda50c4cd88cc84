/*
 * Tests changing the password and deleting the account from My Profile, opened as drawer row 3 for
 * a user signed in with the password "secret". Each success is checked by logging in again through
 * the login form, where the old password must be refused. Wrong current passwords leave the form
 * open with the server's message in a toast. Deleting needs the confirmation dialog's positive
 * button before DeleteAccountActivity starts.
 */
package com.cyvetia.photostars;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.widget.ListView;
import android.widget.TextView;

import com.cyvetia.photostars.db.service.UserService;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class MyProfileAccountTest extends AppTestSupport {

	@Test
	public void changePasswordFromMyProfileReplacesTheOldOne() throws Exception {
		MainActivity main = myProfile();
		click(main, R.id.changePasswordBtn);
		ChangePasswordActivity change = next(main, ChangePasswordActivity.class);
		type(change, R.id.currentPassword, "secret");
		type(change, R.id.newPassword, "fresh");
		click(change, R.id.changeBtn);
		assertEquals("Your password was changed", ShadowToast.getTextOfLatestToast());
		assertTrue(change.isFinishing());

		// Row 8 logs out and starts LoginActivity, where the old and new passwords are tried.
		section(main, 8);
		Activity login = login(next(main, LoginActivity.class), "secret");
		assertEquals("Wrong username or password", ((TextView) login.findViewById(R.id.loginBtnInfo)).getText().toString());
		// The same activity is reused for the second attempt after the refusal.
		next(login(login, "fresh"), MainActivity.class);
	}

	@Test
	public void deleteAccountFromMyProfileSignsOutForGood() throws Exception {
		MainActivity main = myProfile();
		click(main, R.id.deleteAccountBtn);
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		DeleteAccountActivity delete = next(main, DeleteAccountActivity.class);
		type(delete, R.id.currentPassword, "secret");
		click(delete, R.id.deleteBtn);
		assertEquals("Your account was deleted", ShadowToast.getTextOfLatestToast());
		// Deletion also signs the user out in the app's stored details.
		assertFalse(new UserService(app).isUserLoggedIn());
		assertTrue(delete.isFinishing());

		Activity login = login(next(delete, LoginActivity.class), "secret");
		assertEquals("Wrong username or password", ((TextView) login.findViewById(R.id.loginBtnInfo)).getText().toString());
	}

	@Test
	public void wrongPasswordsShowTheServerMessageAndDeleteNeedsTheConfirmation() throws Exception {
		MainActivity main = myProfile();
		click(main, R.id.deleteAccountBtn);
		// Declining the dialog starts no activity.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		idle();
		assertNull(shadowOf(main).getNextStartedActivity());

		ChangePasswordActivity change = start(ChangePasswordActivity.class);
		type(change, R.id.currentPassword, "wrong");
		type(change, R.id.newPassword, "fresh");
		click(change, R.id.changeBtn);
		assertEquals("Your current password is wrong", ShadowToast.getTextOfLatestToast());
		assertFalse(change.isFinishing());

		DeleteAccountActivity delete = start(DeleteAccountActivity.class);
		type(delete, R.id.currentPassword, "wrong");
		click(delete, R.id.deleteBtn);
		assertEquals("Wrong password", ShadowToast.getTextOfLatestToast());
		assertFalse(delete.isFinishing());
		// A refused deletion keeps the user signed in.
		assertTrue(new UserService(app).isUserLoggedIn());
	}

	/** The signed-in "ann" (password "secret") on My Profile, opened from the drawer. */
	private MainActivity myProfile() throws Exception {
		signIn("ann");
		MainActivity main = next(launch(), MainActivity.class);
		section(main, 3);
		return main;
	}

	private static void section(MainActivity main, int position) {
		ListView drawer = (ListView) main.findViewById(R.id.drawerList);
		// The click goes through the drawer's item listener with the row view at that position, as
		// a tap would.
		drawer.performItemClick(drawer.getChildAt(position), position, position);
		idle();
	}

	private static Activity login(Activity login, String password) {
		type(login, R.id.username, "ann");
		// The username is fixed, so only the password varies between attempts.
		type(login, R.id.password, password);
		click(login, R.id.loginBtn);
		return login;
	}
}
