/*
 * Tests the entry flow: the licence dialog on first start, the login form, registration, password
 * reset and Facebook sign-in. Each test is driven through the launcher activity and then checks
 * which activity is started next. Default shared preferences are cleared where the first-start
 * dialog matters, since an accept stored there would skip it. Server refusals are expected as text
 * under the relevant button, while successes finish the current activity and open the next one.
 * The local login helper fills both fields and presses the button, then answers the same activity
 * so a failed attempt can be retried on it.
 */
package com.cyvetia.photostars;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.EditText;

import com.cyvetia.photostars.db.service.UserService;

import java.util.Map;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class LoginActivityTest extends AppTestSupport {

	@Test
	public void firstStartShowsEulaThenTheLoginFormAndRemembersTheAccept() throws Exception {
		// Clearing the preferences forgets any earlier accept, so launch shows the dialog.
		PreferenceManager.getDefaultSharedPreferences(app).edit().clear().commit();
		Activity activity = launch();
		assertTrue(activity instanceof LoginActivity);

		AlertDialog eula = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(eula.isShowing());
		// The positive button accepts; after idle the form is visible and the error line under the
		// login button stays gone.
		eula.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();

		assertFalse(eula.isShowing());
		for (int id : new int[] { R.id.username, R.id.password, R.id.showPassword, R.id.loginBtn,
				R.id.linkToRegister, R.id.linkToForget, R.id.authFacebookButton }) {
			assertEquals(View.VISIBLE, activity.findViewById(id).getVisibility());
		}
		assertEquals(View.GONE, activity.findViewById(R.id.loginBtnInfo).getVisibility());

		// A second launch after accepting shows no dialog, proving the accept was remembered.
		launch();
		assertFalse(ShadowAlertDialog.getLatestAlertDialog().isShowing());
	}

	@Test
	public void decliningTheEulaClosesTheAppAndASignedInUserGoesStraightToMain() throws Exception {
		PreferenceManager.getDefaultSharedPreferences(app).edit().clear().commit();
		Activity activity = launch();
		// Declining finishes the activity and is not stored, so the next launch shows the dialog
		// again.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		idle();
		assertTrue(activity.isFinishing());
		launch();
		assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());

		// A signed-in user skips the form: the launched activity finishes at once and starts
		// MainActivity.
		signIn("ann");
		activity = launch();
		assertTrue(activity.isFinishing());
		next(activity, MainActivity.class);
	}

	@Test
	public void signInOpensMainWithTheUserStored() throws Exception {
		createAccount("ann", "pw1");
		Activity login = login(launch(), "ann", "pw1");
		assertTrue(login.isFinishing());
		next(login, MainActivity.class);

		Map<String, Object> user = new UserService(app).getUserDetails();
		assertEquals("ann", user.get("username"));
		assertEquals("United Kingdom", user.get("country"));
		assertEquals("true", user.get("enable_ads_setting"));
		// Only the presence of a token is checked, since its value comes from the server.
		assertTrue(((String) user.get("session_token")).length() > 0);
	}

	@Test
	public void wrongPasswordShowsTheServerMessageAndTheEyeShowsThePassword() throws Exception {
		createAccount("ann", "pw1");
		// A failed login keeps the activity open and starts nothing, and the server's message
		// appears under the button.
		Activity login = login(launch(), "ann", "nope");
		assertEquals(View.VISIBLE, login.findViewById(R.id.loginBtnInfo).getVisibility());
		assertEquals("Wrong username or password", text(login, R.id.loginBtnInfo));
		assertFalse(login.isFinishing());
		assertNull(shadowOf(login).getNextStartedActivity());

		EditText password = (EditText) login.findViewById(R.id.password);
		assertTrue(password.getTransformationMethod() instanceof PasswordTransformationMethod);
		// Each click on the eye switches the password field between hidden and plain text.
		click(login, R.id.showPassword);
		assertFalse(password.getTransformationMethod() instanceof PasswordTransformationMethod);
		click(login, R.id.showPassword);
		assertTrue(password.getTransformationMethod() instanceof PasswordTransformationMethod);

		// Retrying on the same activity with the right password hides the message again and opens
		// the main screen.
		login(login, "ann", "pw1");
		assertEquals(View.GONE, login.findViewById(R.id.loginBtnInfo).getVisibility());
		next(login, MainActivity.class);
	}

	@Test
	public void registerFromTheLinkThenSignInWithTheNewAccount() throws Exception {
		Activity login = launch();
		click(login, R.id.linkToRegister);
		RegisterActivity register = next(login, RegisterActivity.class);
		type(register, R.id.username, "bob");
		type(register, R.id.email, "bob@example.com");
		type(register, R.id.password, "pw2");
		click(register, R.id.registerBtn);

		assertEquals("Your account was created. You can log in now.", ShadowToast.getTextOfLatestToast());
		assertTrue(register.isFinishing());
		// Registering finishes the form and starts LoginActivity, where the new credentials are
		// then accepted.
		login = login(next(register, LoginActivity.class), "bob", "pw2");
		next(login, MainActivity.class);
	}

	@Test
	public void forgotPasswordFromTheLinkShowsTheReplyAndReturnsToLogin() throws Exception {
		createAccount("ann", "pw1");
		Activity login = launch();
		click(login, R.id.linkToForget);
		ForgotPasswordActivity forgot = next(login, ForgotPasswordActivity.class);
		type(forgot, R.id.email, "ann@example.com");
		click(forgot, R.id.resetBtn);

		assertEquals("A new password was sent to ann@example.com", ShadowToast.getTextOfLatestToast());
		assertTrue(forgot.isFinishing());
		// The old password is refused afterwards, which shows the reset replaced it.
		login = login(next(forgot, LoginActivity.class), "ann", "pw1");
		assertEquals("Wrong username or password", text(login, R.id.loginBtnInfo));
	}

	@Test
	public void facebookNewIdentityRegistersThenIsSignedInDirectly() throws Exception {
		// Clearing the static callback manager recreates the state of a fresh process before any
		// Facebook login.
		LoginActivity.callbackmanager = null;
		Activity login = launch();
		// A result that comes before any Facebook login, as after the process was recreated, is let pass.
		((LoginActivity) login).onActivityResult(1, Activity.RESULT_CANCELED, null);
		// The first login of an unknown Facebook identity opens FacebookRegisterActivity with a
		// username filled in from that identity.
		click(login, R.id.authFacebookButton);
		FacebookRegisterActivity register = next(login, FacebookRegisterActivity.class);
		assertEquals("localtester", text(register, R.id.username));
		click(register, R.id.registerBtn);
		next(register, MainActivity.class);
		assertEquals("localtester", new UserService(app).getUserDetails().get("username"));

		// After logout the identity is known, so the button signs in directly and finishes the
		// login activity.
		new UserService(app).logoutUser();
		login = launch();
		click(login, R.id.authFacebookButton);
		assertTrue(login.isFinishing());
		next(login, MainActivity.class);
		assertEquals("localtester", new UserService(app).getUserDetails().get("username"));
	}

	@Test
	public void refusalsShowTheServerMessageUnderTheButton() throws Exception {
		createAccount("ann", "pw1");
		// Each form is started directly; a refusal leaves it open with the server's text under its
		// button.
		RegisterActivity register = start(RegisterActivity.class);
		type(register, R.id.username, "ann");
		type(register, R.id.email, "other@example.com");
		type(register, R.id.password, "pw2");
		click(register, R.id.registerBtn);
		assertEquals("Username already exists", text(register, R.id.registerBtnInfo));
		assertFalse(register.isFinishing());

		ForgotPasswordActivity forgot = start(ForgotPasswordActivity.class);
		type(forgot, R.id.email, "nobody@example.com");
		click(forgot, R.id.resetBtn);
		assertEquals("There is no account with this email", text(forgot, R.id.resetBtnInfo));
		assertFalse(forgot.isFinishing());

		// The extras give a Facebook identity and name; registering it is refused because the
		// username it leads to already exists.
		Intent intent = new Intent(app, FacebookRegisterActivity.class).putExtra("facebookUserID", "7")
				.putExtra("facebookName", "An N");
		FacebookRegisterActivity facebook = start(intent, FacebookRegisterActivity.class);
		click(facebook, R.id.registerBtn);
		assertEquals("Username already exists", text(facebook, R.id.registerBtnInfo));
		assertFalse(facebook.isFinishing());
	}

	/**
	 * Answers the same activity, so a caller can check the outcome on it or retry.
	 */
	private static Activity login(Activity login, String username, String password) {
		type(login, R.id.username, username);
		type(login, R.id.password, password);
		click(login, R.id.loginBtn);
		return login;
	}
}
