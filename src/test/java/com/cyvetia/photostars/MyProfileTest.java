/*
 * Tests My Profile, drawer row 3: the figures it reads from the server, changing avatar, country
 * and email, and linking the account with a Facebook identity. Test data is set up by calling
 * server routes directly. Those calls use either the app's own token from its stored user details
 * or a token from logging in another account. Tests that need a Facebook identity set the
 * facebook.user.id system property first; the After method clears it because system properties
 * outlive a single test.
 */
package com.cyvetia.photostars;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Color;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ListView;
import android.widget.Spinner;

import com.cyvetia.photostars.db.service.UserService;
import com.cyvetia.photostars.utils.SecurityUtils;

import java.util.function.IntPredicate;

import org.junit.After;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** My Profile and linking with Facebook from it. */
public class MyProfileTest extends AppTestSupport {

	@After
	public void forgetFacebookIdentity() {
		System.clearProperty("facebook.user.id");
	}

	/** The main screen of the signed-in user, as the launcher opens it. */
	private MainActivity main() throws Exception {
		return next(launch(), MainActivity.class);
	}

	/** Picks a section in the drawer, as the user does. */
	private static void open(MainActivity main, int position) {
		((ListView) main.findViewById(R.id.drawerList)).performItemClick(null, position, position);
		idle();
	}

	/** The view comes to show an image of that colour. */
	private static void assertShows(View view, IntPredicate colour) throws InterruptedException {
		// Waits until the sampled pixel matches, since the image arrives later. It then asserts
		// again, so the test still fails if waiting ended without a match.
		waitFor(() -> colour.test(pixel(view)));
		assertTrue(colour.test(pixel(view)));
	}

	private static boolean red(int p) {
		// Loose thresholds on red and green rather than one exact value decide what counts as red.
		return Color.red(p) > 200 && Color.green(p) < 60;
	}

	/** Another account with an open session; answers its token. */
	private static String other(String username) throws Exception {
		createAccount(username, "pw");
		// Logs in with the SHA-1 hash of the password, the form the login route is sent here.
		return (String) call("user/login/ask", map("username", username,
				"password", SecurityUtils.get_SHA_1_SecurePassword("pw"))).get("sessionToken");
	}

	private String appToken() {
		return (String) new UserService(app).getUserDetails().get("session_token");
	}

	@Test
	public void myProfileShowsTheServersFiguresAndChangesAvatarCountryAndEmail() throws Exception {
		signIn("alice");
		// Two units at five stars each give the 10 stars checked below.
		call("finance/donations/add_donation", map("username", "alice", "sessionToken", appToken(), "amount", 2.0));
		// Another account subscribing gives one subscriber and first place in the global
		// subscribers ranking.
		call("user/profile/subscribe", map("username", "bob", "sessionToken", other("bob"), "profileUsername", "alice"));
		String carol = other("carol");
		// A second account in another country donates 5 units for 25 stars. Against 10 stars, that
		// makes the user second globally but first in its own country.
		call("user/myprofile/change/country", map("username", "carol", "sessionToken", carol, "country", "Ireland"));
		call("finance/donations/add_donation", map("username", "carol", "sessionToken", carol, "amount", 5.0));

		MainActivity main = main();
		open(main, 3);
		assertEquals("alice", text(main, R.id.profileName));
		assertEquals("United Kingdom", text(main, R.id.country));
		assertEquals("alice@example.com", text(main, R.id.email));
		assertEquals("Photos: 0/4", text(main, R.id.userPhotoCount));
		assertEquals("Subscribers: 1", text(main, R.id.userSubscribers));
		assertEquals("Subscriptions: 0", text(main, R.id.userSubscriptions));
		assertEquals("10", text(main, R.id.starsNum));
		assertEquals("Global: 2", text(main, R.id.internationalStarsRank));
		assertEquals("Local: 1", text(main, R.id.localStarsRank));
		assertEquals("Global: 1", text(main, R.id.internationalSubscribersRank));

		click(main, R.id.changeAvatar);
		pickImage(main, Color.RED);
		click(main, R.id.doneChangeAvatar);
		View picture = main.findViewById(R.id.profilePicture);
		assertShows(picture, MyProfileTest::red);
		assertEquals(View.VISIBLE, main.findViewById(R.id.changeAvatar).getVisibility());
		picture.performClick();
		FullSceenImageActivity full = next(main, FullSceenImageActivity.class);
		assertShows(full.findViewById(R.id.fullScreenImage), MyProfileTest::red);

		click(main, R.id.changeCountry);
		Spinner countries = (Spinner) main.findViewById(R.id.countrySpinner);
		// Twelve countries are offered, and index 1 is the country expected after done.
		assertEquals(12, countries.getAdapter().getCount());
		countries.setSelection(1);
		idle();
		// The flag preview changes as soon as the selection does, before done is pressed.
		assertShows(main.findViewById(R.id.countryFlagEdit), p -> p == 0xFF169B62);
		click(main, R.id.doneChangeCountry);
		assertEquals("Ireland", text(main, R.id.country));
		assertEquals(View.GONE, countries.getVisibility());

		click(main, R.id.changeEmail);
		type(main, R.id.email, " alice@new.example ");
		click(main, R.id.doneChangeEmail);
		// The email is stored trimmed, and the field is disabled again once done.
		assertEquals("alice@new.example", text(main, R.id.email));
		assertFalse(main.findViewById(R.id.email).isEnabled());

		// the local rankings now follow the new country
		PreferenceManager.getDefaultSharedPreferences(app).edit().putString("pref_rankings_place", "1").commit();
		open(main, 4);
		ListView list = (ListView) main.findViewById(R.id.userRankingsList);
		assertEquals(2, list.getAdapter().getCount());
		assertEquals("carol", text(row(list, 0), R.id.userUsername));
		assertEquals("alice", text(row(list, 1), R.id.userUsername));
	}

	@Test
	public void refusedChangesShowTheReasonAndKeepTheEditor() throws Exception {
		signIn("alice");
		MainActivity main = main();
		open(main, 3);

		click(main, R.id.changeEmail);
		// A blank email is refused in the app, and the editor stays open and enabled.
		type(main, R.id.email, " ");
		click(main, R.id.doneChangeEmail);
		assertEquals("Please type an email", ShadowToast.getTextOfLatestToast());
		assertEquals(View.VISIBLE, main.findViewById(R.id.doneChangeEmail).getVisibility());
		assertTrue(main.findViewById(R.id.email).isEnabled());

		// With an expired token, reopening the section shows the session message.
		new UserService(app).updateValue("session_token", "expired");
		open(main, 3);
		assertEquals("Your session has expired. Please log in again.", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void linkingWithFacebookHidesTheButtonAndThatIdentitySignsIn() throws Exception {
		System.setProperty("facebook.user.id", "fb-alice");
		signIn("alice");
		MainActivity main = main();
		open(main, 3);
		assertEquals(View.VISIBLE, main.findViewById(R.id.authFacebookButton).getVisibility());
		// Linking hides the button, and reopening the section keeps it hidden because the link is
		// kept.
		click(main, R.id.authFacebookButton);
		assertEquals(View.GONE, main.findViewById(R.id.authFacebookButton).getVisibility());

		open(main, 3);
		assertEquals(View.GONE, main.findViewById(R.id.authFacebookButton).getVisibility());

		// After logout, the linked identity signs in to the same account.
		open(main, 8);
		LoginActivity login = next(main, LoginActivity.class);
		click(login, R.id.authFacebookButton);
		next(login, MainActivity.class);
		assertEquals("alice", new UserService(app).getUserDetails().get("username"));
	}

	@Test
	public void aFacebookIdentityOfAnotherAccountIsNotLinked() throws Exception {
		System.setProperty("facebook.user.id", "fb-bob");
		// The identity is first registered to another account, so linking it here is refused and
		// the button stays visible.
		call("user/facebook/register", map("username", "bob", "facebookUserID", "fb-bob"));
		signIn("alice");
		MainActivity main = main();
		open(main, 3);
		click(main, R.id.authFacebookButton);
		assertEquals("This Facebook user is linked with another account", ShadowToast.getTextOfLatestToast());
		assertEquals(View.VISIBLE, main.findViewById(R.id.authFacebookButton).getVisibility());
	}
}
