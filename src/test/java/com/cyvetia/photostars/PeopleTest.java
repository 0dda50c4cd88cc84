/*
 * Exercises the rankings, subscriptions, user search and other-user profile screens by seeding
 * data through backend calls made as other accounts, then reading the rows, texts, toasts and
 * buttons the app shows. other() creates an account and logs it in, and the token it answers is
 * what donate(), subscribe() and post() need, so each seeded account goes through other() first.
 * Each test signs the app in, seeds, and only then opens the screen, because the asserted rows are
 * the ones loaded when the screen opens. rows() flattens a list into one string, so a single
 * assertion checks both order and paging.
 */
package com.cyvetia.photostars;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.SearchManager;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.cyvetia.photostars.db.service.UserService;
import com.cyvetia.photostars.helpers.BitmapHelper;
import com.cyvetia.photostars.utils.SecurityUtils;

import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowCanvas;
import org.robolectric.shadows.ShadowToast;

/** Rankings, Subscriptions, search and another user's profile. */
public class PeopleTest extends AppTestSupport {

	/**
	 * Answers the MainActivity reached from the launched activity after clicking drawer entry
	 * position; the tests use 4 for rankings and 1 for subscriptions.
	 */
	private MainActivity section(int position) throws Exception {
		MainActivity main = next(launch(), MainActivity.class);
		((ListView) main.findViewById(R.id.drawerList)).performItemClick(null, position, position);
		// Lets the section load its first page before the caller reads it.
		idle();
		return main;
	}

	/** The usernames the list's rows show, "1. u6" for a ranked row, or a message row's text. */
	private static String rows(ListView list) {
		// Example: a row whose rankingNum reads "1." for u6 gives "1. u6"; a row with no
		// rankingNum view gets no prefix; a row that is itself a TextView is a message row, and
		// its whole text is used. Only rows within the adapter's count are read, so the string
		// shows what is loaded so far.
		StringBuilder s = new StringBuilder();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			View row = row(list, i);
			View rank = row.findViewById(R.id.rankingNum);
			s.append(i == 0 ? "" : ", ").append(rank == null ? "" : text(row, R.id.rankingNum) + " ")
					.append(row instanceof TextView ? ((TextView) row).getText() : text(row, R.id.userUsername));
		}
		return s.toString();
	}

	/** Another account with an open session; answers its token. */
	private static String other(String username) throws Exception {
		// Logs in with the SHA-1 hash from SecurityUtils rather than "pw" itself.
		createAccount(username, "pw");
		return (String) call("user/login/ask", map("username", username,
				"password", SecurityUtils.get_SHA_1_SecurePassword("pw"))).get("sessionToken");
	}

	private static void donate(String username, String token, double amount) throws Exception {
		call("finance/donations/add_donation", map("username", username, "sessionToken", token, "amount", amount));
	}

	private static void subscribe(String username, String token, String to) throws Exception {
		call("user/profile/subscribe", map("username", username, "sessionToken", token, "profileUsername", to));
	}

	private static String jpeg(int colour) {
		// An 8x8 bitmap of one colour, encoded by BitmapHelper for the photo and avatar fields of
		// backend calls.
		Bitmap bitmap = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(colour);
		return BitmapHelper.encodeBitmap(bitmap);
	}

	private static void post(String username, String token) throws Exception {
		// Always fills slot 1 with a blue image; the caption "<username>'s photo" is what the feed
		// and profile assertions look for.
		call("user/myphotos/slots/add_photo", map("username", username, "sessionToken", token, "slotNo", 1,
				"photo", jpeg(Color.BLUE), "photoCaption", username + "'s photo"));
	}

	private String appToken() {
		// The token of the account the app itself is signed in as, read from local storage, for
		// backend calls made on that account's behalf.
		return (String) new UserService(app).getUserDetails().get("session_token");
	}

	@Test
	public void rankingsListUsersInOrderPageWithoutRepeatsAndOpenAProfile() throws Exception {
		signIn("alice");
		// Each uN donates N, so u6 gives most and u1 least; alice gives nothing.
		for (int i = 1; i <= 6; i++) {
			donate("u" + i, other("u" + i), i);
		}
		MainActivity main = section(4);
		ListView list = (ListView) main.findViewById(R.id.userRankingsList);
		// The first page holds five rows, so u1 and alice are not loaded yet.
		assertEquals("1. u6, 2. u5, 3. u4, 4. u3, 5. u2", rows(list));
		// A donation of 6 is expected to show as 30 stars.
		assertEquals("30", text(row(list, 0), R.id.starsNum));
		// A laid-out row of a user without an avatar draws the grey placeholder.
		Canvas avatar = new Canvas(Bitmap.createBitmap(48, 48, Bitmap.Config.ARGB_8888));
		list.getChildAt(0).findViewById(R.id.userAvatar).draw(avatar);
		assertTrue(ShadowCanvas.visualize(avatar).contains("drawable/avatar"));

		// Clicking the first row opens that user's profile.
		list.performItemClick(list.getChildAt(0), 0, 0);
		UserProfileActivity profile = next(main, UserProfileActivity.class);
		assertEquals("u6", text(profile, R.id.profileName));

		// Selecting index 4, the last loaded row, fetches the next page, which adds u1 and alice
		// without repeating the first five.
		list.setSelection(4);
		idle();
		assertEquals("1. u6, 2. u5, 3. u4, 4. u3, 5. u2, 6. u1, 7. alice", rows(list));

		// A new view of the same fragment starts again from the first page, once.
		Fragment fragment = main.getSupportFragmentManager().findFragmentById(R.id.contentFrame);
		// Detaching and reattaching rebuilds the view on the same fragment instance; five rows,
		// not seven, show the list restarted rather than appending.
		main.getSupportFragmentManager().beginTransaction().detach(fragment).attach(fragment).commit();
		idle();
		assertEquals("1. u6, 2. u5, 3. u4, 4. u3, 5. u2", rows((ListView) main.findViewById(R.id.userRankingsList)));
	}

	@Test
	public void rankingsBySubscribersAndLocalFollowTheSpinners() throws Exception {
		signIn("alice");
		String bob = other("bob");
		String carol = other("carol");
		String dave = other("dave");
		// Only bob donates, so he leads on stars and the other three tie at zero; carol alone
		// moves to Ireland; dave ends with two subscribers (bob, carol) and carol with one (dave).
		donate("bob", bob, 1);
		call("user/myprofile/change/country", map("username", "carol", "sessionToken", carol, "country", "Ireland"));
		subscribe("bob", bob, "dave");
		subscribe("carol", carol, "dave");
		subscribe("dave", dave, "carol");
		MainActivity main = section(4);
		ListView list = (ListView) main.findViewById(R.id.userRankingsList);
		assertEquals("1. bob, 2. alice, 3. carol, 4. dave", rows(list));

		((Spinner) main.findViewById(R.id.type)).setSelection(1);
		idle();
		// Type position 1 ranks by subscribers: dave with 2, carol with 1, then the accounts with
		// none.
		assertEquals("1. dave, 2. carol, 3. alice, 4. bob", rows(list));
		assertEquals("Subscribers: 2", text(row(list, 0), R.id.userSubscribers));

		((Spinner) main.findViewById(R.id.place)).setSelection(1);
		idle();
		// Place position 1 keeps only local users, which drops carol in Ireland.
		assertEquals("1. dave, 2. alice, 3. bob", rows(list));

		// Rows still loading when the type changes again are dropped.
		List<Runnable> held = holdTasks();
		((Spinner) main.findViewById(R.id.type)).setSelection(0);
		idle();
		((Spinner) main.findViewById(R.id.type)).setSelection(1);
		idle();
		// The held work is released only after switching to type 0 and back to 1, so the rows must
		// still be the local subscribers ranking.
		run(held);
		assertEquals("1. dave, 2. alice, 3. bob", rows(list));
	}

	@Test
	public void subscriptionsTabsShowOnlyTheUsersTheAccountSubscribesTo() throws Exception {
		signIn("alice");
		String bob = other("bob");
		String carol = other("carol");
		post("bob", bob);
		post("carol", carol);
		// alice subscribes only to bob, so carol's photo must not reach the Subscriptions feed
		// although carol posted too.
		subscribe("alice", appToken(), "bob");
		MainActivity main = section(1);
		ViewPager pager = (ViewPager) main.findViewById(R.id.subscriptionsPager);
		assertEquals(View.VISIBLE, pager.getVisibility());
		assertEquals("Feed", pager.getAdapter().getPageTitle(0));
		assertEquals("Rankings", pager.getAdapter().getPageTitle(1));

		ListView feed = (ListView) pager.findViewById(R.id.photoFeedsList);
		// One feed row: bob's photo.
		assertEquals(1, feed.getAdapter().getCount());
		assertEquals("bob", text(row(feed, 0), R.id.ownerUsername));
		assertEquals("bob's photo", text(row(feed, 0), R.id.caption));
		assertEquals("1. bob", rows((ListView) pager.findViewById(R.id.userRankingsList)));
	}

	@Test
	public void listsShowTheServersMessageWhenTheSessionHasExpired() throws Exception {
		signIn("alice");
		// Replacing the stored token makes both tabs' calls fail with the session message.
		new UserService(app).updateValue("session_token", "expired");
		ViewPager pager = (ViewPager) section(1).findViewById(R.id.subscriptionsPager);
		String expired = "Your session has expired. Please log in again.";
		// Each tab shows a single message row, which rows() returns unchanged.
		assertEquals(expired, rows((ListView) pager.findViewById(R.id.photoFeedsList)));
		assertEquals(expired, rows((ListView) pager.findViewById(R.id.userRankingsList)));
	}

	@Test
	public void searchFromTheActionBarListsMatchesPagesAndOpensAProfile() throws Exception {
		signIn("alice");
		for (int i = 1; i <= 7; i++) {
			// Seven usernames match and carol does not; the query is "Bob" against lower-case
			// names, so matching is expected to ignore case.
			other("bob" + i);
		}
		other("carol");
		Intent search = new Intent(app, SearchUsersActivity.class).setAction(Intent.ACTION_SEARCH)
				.putExtra(SearchManager.QUERY, "Bob");
		SearchUsersActivity activity = start(search, SearchUsersActivity.class);
		ListView list = (ListView) activity.findViewById(R.id.searchUsersList);
		// The first page holds five of the seven matches.
		assertEquals("bob1, bob2, bob3, bob4, bob5", rows(list));

		list.performItemClick(list.getChildAt(1), 1, 1);
		assertEquals("bob2", text(next(activity, UserProfileActivity.class), R.id.profileName));

		// Selecting the last loaded row loads the remaining two.
		list.setSelection(4);
		idle();
		assertEquals("bob1, bob2, bob3, bob4, bob5, bob6, bob7", rows(list));
	}

	@Test
	public void userProfileShowsTheUserAndSubscribeAndUnsubscribeSwapTheButtons() throws Exception {
		signIn("alice");
		String bob = other("bob");
		post("bob", bob);
		donate("bob", bob, 1);
		call("user/myprofile/change/avatar", map("username", "bob", "sessionToken", bob, "avatar", jpeg(Color.RED)));
		// bob now has one photo, a donation of 1, a red avatar and one subscriber, carol.
		subscribe("carol", other("carol"), "bob");

		UserProfileActivity profile = start(new Intent(app, UserProfileActivity.class).putExtra("username", "bob"),
				UserProfileActivity.class);
		assertEquals("bob", text(profile, R.id.profileName));
		assertEquals("United Kingdom", text(profile, R.id.country));
		// One used slot out of three.
		assertEquals("Photos: 1/3", text(profile, R.id.userPhotoCount));
		assertEquals("Subscribers: 1", text(profile, R.id.userSubscribers));
		// A donation of 1 shows as 5 stars, and as the only donor bob ranks first globally.
		assertEquals("5", text(profile, R.id.starsNum));
		assertEquals("Global: 1", text(profile, R.id.internationalStarsRank));
		assertEquals("Local: 1", text(profile, R.id.localSubscribersRank));

		View photo = row((ListView) profile.findViewById(R.id.photosList), 0);
		assertEquals("bob's photo", text(photo, R.id.caption));
		// Liking from the profile sets the count to 1 and hides that photo's like button.
		photo.findViewById(R.id.likeBtn).performClick();
		idle();
		assertEquals("1", text(photo, R.id.likesNum));
		assertEquals(View.GONE, photo.findViewById(R.id.likeBtn).getVisibility());

		// Subscribing swaps the two buttons and raises the count from 1 to 2; unsubscribing undoes
		// both.
		click(profile, R.id.subscribeBtn);
		assertEquals("You are now subscribed to bob", ShadowToast.getTextOfLatestToast());
		assertEquals(View.GONE, profile.findViewById(R.id.subscribeBtn).getVisibility());
		assertEquals(View.VISIBLE, profile.findViewById(R.id.unsubscribeBtn).getVisibility());
		assertEquals("Subscribers: 2", text(profile, R.id.userSubscribers));
		click(profile, R.id.unsubscribeBtn);
		assertEquals(View.VISIBLE, profile.findViewById(R.id.subscribeBtn).getVisibility());
		assertEquals(View.GONE, profile.findViewById(R.id.unsubscribeBtn).getVisibility());
		assertEquals("Subscribers: 1", text(profile, R.id.userSubscribers));

		click(profile, R.id.profilePicture);
		View image = next(profile, FullSceenImageActivity.class).findViewById(R.id.fullScreenImage);
		// The avatar loads asynchronously; the thresholds allow for the encoded image not keeping
		// pure red exactly.
		waitFor(() -> Color.red(pixel(image)) > 200);
		assertTrue(Color.red(pixel(image)) > 200 && Color.green(pixel(image)) < 60);
	}

	@Test
	public void refusedProfileCallsShowTheServersMessage() throws Exception {
		signIn("alice");
		// A username with no account makes the profile call refuse, and the server's message is
		// shown as a toast.
		start(new Intent(app, UserProfileActivity.class).putExtra("username", "nobody"), UserProfileActivity.class);
		assertEquals("This user does not exist", ShadowToast.getTextOfLatestToast());

		UserProfileActivity own = start(new Intent(app, UserProfileActivity.class).putExtra("username", "alice"),
				UserProfileActivity.class);
		// Subscribing to one's own profile is refused, leaving buttons and count as they were.
		click(own, R.id.subscribeBtn);
		assertEquals("You cannot subscribe to yourself", ShadowToast.getTextOfLatestToast());
		assertEquals(View.VISIBLE, own.findViewById(R.id.subscribeBtn).getVisibility());
		assertEquals(View.GONE, own.findViewById(R.id.unsubscribeBtn).getVisibility());
		assertEquals("Subscribers: 0", text(own, R.id.userSubscribers));
	}
}
