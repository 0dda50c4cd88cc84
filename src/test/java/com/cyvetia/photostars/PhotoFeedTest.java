/*
 * Exercises the home feed and its filter spinners, the like, dislike, view and comment buttons,
 * the overflow menu, and the comments and replies screens, with photos posted through
 * AddPhotoActivity and votes cast through the feed. signIn switches the app's account, so post()
 * and vote() leave the last named user signed in; each test therefore posts first, captures any
 * token it needs with token() straight after, and signs in the viewer last. all() scrolls a list
 * until paging stops and reads one text per row, so whole orders can be compared, and menu() reads
 * the overflow popup's titles and picks one. BackendServer.clock is set before posting when
 * publish times matter.
 */
package com.cyvetia.photostars;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import backend.BackendServer;

import com.cyvetia.photostars.db.service.UserService;
import com.cyvetia.photostars.rest.dto.photo.CommentSingleOutDTO;
import com.cyvetia.photostars.rest.dto.photo.PhotoFeedSingleOutDTO;

import java.io.File;
import java.text.SimpleDateFormat;
import java.time.Clock;
import java.time.Duration;
import java.time.Instant;
import java.time.ZoneOffset;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The home feed, the photo buttons, the overflow menu, comments and replies. */
public class PhotoFeedTest extends AppTestSupport {

	/** Signs in a new account that posts one photo per caption into its slots, through AddPhotoActivity. */
	private void post(String username, String... captions) throws Exception {
		signIn(username);
		for (int i = 0; i < captions.length; i++) {
			// Caption i goes to slot i+1; the tests post at most three captions per account.
			AddPhotoActivity add = start(new Intent(app, AddPhotoActivity.class).putExtra("slotNo", i + 1),
					AddPhotoActivity.class);
			click(add, R.id.upload);
			pickImage(add, Color.RED);
			type(add, R.id.caption, captions[i]);
			click(add, R.id.send);
		}
	}

	private MainActivity home() throws Exception {
		return next(launch(), MainActivity.class);
	}

	private static ListView list(Activity activity, int id) {
		return (ListView) activity.findViewById(id);
	}

	/** The texts (of view id) of all rows, after scrolling to the end until no more come (5 times at most). */
	private static List<String> all(ListView list, int id) {
		// n starts at -1 so the first pass always runs; each pass records the count and selects
		// the last row to fetch the next page, stopping once a pass adds nothing. Example: 5 rows,
		// select index 4, now 6; next pass selects index 5, still 6, so the loop ends.
		for (int n = -1, k = 0; k < 5 && n != list.getAdapter().getCount(); k++) {
			n = list.getAdapter().getCount();
			list.setSelection(n - 1);
			idle();
		}
		List<String> out = new ArrayList<String>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			out.add(text(row(list, i), id));
		}
		return out;
	}

	private static void tap(View row, int id) {
		row.findViewById(id).performClick();
		idle();
	}

	/** Signs in the voter and taps the button on the feed row of the caption. */
	private void vote(String voter, String caption, int button) throws Exception {
		signIn(voter);
		ListView feed = list(home(), R.id.photoFeedsList);
		// all() scrolls the feed first, so the caption's row is loaded before its index is looked
		// up.
		tap(row(feed, all(feed, R.id.caption).indexOf(caption)), button);
	}

	/** Opens the row's overflow menu and taps the item titled pick (none for null); answers the titles shown. */
	private static List<String> menu(View row, String pick) {
		tap(row, R.id.photo_overflow_menu);
		// The titles come from the latest popup window shown, whose content view is the menu's
		// ListView; pick must be one of them.
		ListView items = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		List<String> titles = new ArrayList<String>();
		for (int i = 0; i < items.getAdapter().getCount(); i++) {
			titles.add(items.getAdapter().getItem(i).toString());
		}
		if (pick != null) {
			int i = titles.indexOf(pick);
			items.performItemClick(items.getChildAt(i), i, i);
			idle();
		}
		return titles;
	}

	private static String token() {
		// The token of whichever account signed in last; tests call it right after post() to keep
		// the poster's token.
		return (String) new UserService(RuntimeEnvironment.getApplication()).getUserDetails().get("session_token");
	}

	private static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	@Test
	public void homeFeedShowsRowsPagesWithoutRepeatsAndOpensTheOwner() throws Exception {
		// Fixing the clock an hour back on a whole minute gives every photo the same publish time,
		// matching the minute-precision text built below.
		Instant at = Instant.now().truncatedTo(ChronoUnit.MINUTES).minus(Duration.ofHours(1));
		BackendServer.clock = Clock.fixed(at, ZoneOffset.UTC);
		post("ann", "a1", "a2", "a3");
		post("bob", "b1", "b2", "b3");
		signIn("viewer");
		MainActivity main = home();
		ListView feed = list(main, R.id.photoFeedsList);

		// Five of the six photos come on the first page, newest first.
		assertEquals(5, feed.getAdapter().getCount());
		View first = row(feed, 0);
		assertEquals("bob", text(first, R.id.ownerUsername));
		assertEquals("b3", text(first, R.id.caption));
		assertEquals(new SimpleDateFormat("dd/MM/yyyy HH:mm", Locale.US).format(Date.from(at)),
				text(first, R.id.publishDate));
		for (int id : new int[] { R.id.likesNum, R.id.dislikesNum, R.id.viewsNum, R.id.commentsNum }) {
			assertEquals("0", text(first, id));
		}
		// The expected order is the reverse of posting although all six share one timestamp.
		assertEquals(Arrays.asList("b3", "b2", "b1", "a3", "a2", "a1"), all(feed, R.id.caption));

		// A new view of the same fragment starts again from the first page, once.
		Fragment fragment = main.getSupportFragmentManager().findFragmentById(R.id.contentFrame);
		main.getSupportFragmentManager().beginTransaction().detach(fragment).attach(fragment).commit();
		idle();
		feed = list(main, R.id.photoFeedsList);
		assertEquals(Arrays.asList("b3", "b2", "b1", "a3", "a2", "a1"), all(feed, R.id.caption));

		// Row 4 is a2, owned by ann.
		tap(row(feed, 4), R.id.ownerUsername);
		UserProfileActivity profile = next(main, UserProfileActivity.class);
		assertEquals("ann", profile.getIntent().getStringExtra("username"));
	}

	@Test
	public void filtersStartFromSettingsAndEachReloadsInItsOrder() throws Exception {
		// o1 is dated two days back so a time filter can exclude it; the real clock is restored
		// afterwards.
		BackendServer.clock = Clock.offset(Clock.systemUTC(), Duration.ofDays(-2));
		post("old", "o1");
		BackendServer.clock = Clock.systemUTC();
		post("ann", "a1", "a2", "a3");
		post("bob", "b1", "b2");
		// token() still belongs to bob, the last poster, so only bob's photos end up in France.
		call("user/myprofile/change/country", map("username", "bob", "sessionToken", token(), "country", "France"));
		// b1 gets two likes, a2 one like and a1 one dislike, each from a separate voting account.
		vote("v1", "b1", R.id.likeBtn);
		vote("v2", "b1", R.id.likeBtn);
		vote("v1", "a2", R.id.likeBtn);
		vote("v2", "a1", R.id.dislikeBtn);
		signIn("viewer");
		// Preferences set before the home screen opens become the starting spinner positions: type
		// "1" gives 1, time "4" gives 4, place stays 0.
		PreferenceManager.getDefaultSharedPreferences(app).edit().putString("pref_home_type", "1")
				.putString("pref_home_time", "4").commit();
		MainActivity main = home();
		ListView feed = list(main, R.id.photoFeedsList);
		Spinner type = (Spinner) main.findViewById(R.id.type);
		Spinner time = (Spinner) main.findViewById(R.id.time);
		Spinner place = (Spinner) main.findViewById(R.id.place);

		assertEquals(Arrays.asList(1, 4, 0), Arrays.asList(type.getSelectedItemPosition(),
				time.getSelectedItemPosition(), place.getSelectedItemPosition()));
		// Type 1 puts b1 (two likes) and a2 (one like) first, with o1 last.
		assertEquals(Arrays.asList("b1", "a2", "b2", "a3", "a1", "o1"), all(feed, R.id.caption));

		type.setSelection(2);
		idle();
		// Type 2 puts a1, the one disliked photo, first.
		assertEquals(Arrays.asList("a1", "b2", "b1", "a3", "a2", "o1"), all(feed, R.id.caption));
		time.setSelection(0);
		idle();
		// Time 0 drops o1, the two-day-old photo.
		assertEquals(Arrays.asList("a1", "b2", "b1", "a3", "a2"), all(feed, R.id.caption));
		place.setSelection(1);
		idle();
		// Place 1 drops bob's photos, which are in France.
		assertEquals(Arrays.asList("a1", "a3", "a2"), all(feed, R.id.caption));

		// A page still loading when the filter changes again is dropped.
		List<Runnable> held = holdTasks();
		type.setSelection(0);
		idle();
		type.setSelection(2);
		idle();
		// The held work is released only after switching to type 0 and back to 2, so the list must
		// still match the previous assertion.
		run(held);
		assertEquals(Arrays.asList("a1", "a3", "a2"), all(feed, R.id.caption));
	}

	@Test
	public void photoButtonsVoteViewAndOpenComments() throws Exception {
		post("ann", "a1");
		signIn("viewer");
		MainActivity main = home();
		View row = row(list(main, R.id.photoFeedsList), 0);

		// Liking sets the count to 1 and hides only the like button; disliking then moves the vote
		// to likes 0, dislikes 1, with the buttons swapped.
		tap(row, R.id.likeBtn);
		assertEquals("1", text(row, R.id.likesNum));
		assertEquals(View.GONE, row.findViewById(R.id.likeBtn).getVisibility());
		assertEquals(View.VISIBLE, row.findViewById(R.id.dislikeBtn).getVisibility());
		tap(row, R.id.dislikeBtn);
		assertEquals("0", text(row, R.id.likesNum));
		assertEquals("1", text(row, R.id.dislikesNum));
		assertEquals(View.VISIBLE, row.findViewById(R.id.likeBtn).getVisibility());
		assertEquals(View.GONE, row.findViewById(R.id.dislikeBtn).getVisibility());

		tap(row, R.id.photoImage);
		FullSceenImageActivity full = next(main, FullSceenImageActivity.class);
		PhotoFeedSingleOutDTO item = (PhotoFeedSingleOutDTO) list(main, R.id.photoFeedsList).getAdapter().getItem(0);
		// The viewer receives the row's photo URL as its imageURL extra.
		assertEquals(item.getPhoto().getPhotoURL(), full.getIntent().getStringExtra("imageURL"));
		ImageView image = (ImageView) full.findViewById(R.id.fullScreenImage);
		waitFor(() -> image.getDrawable() != null);
		assertNotNull(image.getDrawable());

		// A fresh feed shows the view counted by opening the photo and still hides the dislike
		// button, so both were stored by the backend.
		View reloaded = row(list(home(), R.id.photoFeedsList), 0);
		assertEquals("1", text(reloaded, R.id.viewsNum));
		assertEquals(View.GONE, reloaded.findViewById(R.id.dislikeBtn).getVisibility());

		tap(row, R.id.commentBtn);
		assertEquals(item.getPhoto().getPhotoID().longValue(),
				next(main, CommentsActivity.class).getIntent().getLongExtra("photoID", 0));
	}

	@Test
	public void declinedReportAndServerErrorsAreShownAndChangeNothing() throws Exception {
		post("ann", "a1");
		// Captured right after ann posts, before signIn switches to the viewer.
		String annToken = token();
		signIn("viewer");
		View row = row(list(home(), R.id.photoFeedsList), 0);
		menu(row, "Report");
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		idle();
		// Declining the confirmation keeps Report in the menu.
		assertEquals(Arrays.asList("Bookmark", "Download", "Report"), menu(row, null));

		// With the photo deleted by ann, each action from the viewer's stale row is refused and
		// counts and buttons stay unchanged.
		call("user/myphotos/slots/delete_photo", map("username", "ann", "sessionToken", annToken, "slotNo", 1));
		tap(row, R.id.likeBtn);
		assertEquals("This photo does not exist any more", toast());
		assertEquals("0", text(row, R.id.likesNum));
		assertEquals(View.VISIBLE, row.findViewById(R.id.likeBtn).getVisibility());
		// Clearing the last toast makes sure the next one read comes from Bookmark, not from the
		// like that showed the same text.
		ShadowToast.reset();
		menu(row, "Bookmark");
		assertEquals("This photo does not exist any more", toast());
		// A refused bookmark does not flip the title to Unbookmark.
		assertEquals(Arrays.asList("Bookmark", "Download", "Report"), menu(row, null));
		menu(row, "Download");
		// Download reports its failure later, so the test waits for the toast.
		waitFor(() -> toast() != null && toast().startsWith("Could"));
		assertEquals("Could not download photo", toast());

		new UserService(app).updateValue("session_token", "expired");
		// With a replaced token, a fresh home screen shows one message row instead of photos.
		View message = row(list(home(), R.id.photoFeedsList), 0);
		assertEquals("Your session has expired. Please log in again.", ((TextView) message).getText().toString());
	}

	@Test
	public void overflowMenuBookmarksReportsAndDownloads() throws Exception {
		post("ann", "a1");
		signIn("viewer");
		MainActivity main = home();
		ListView feed = list(main, R.id.photoFeedsList);
		View row = row(feed, 0);

		// menu() answers the titles shown before the pick, so Bookmark is listed here and
		// Unbookmark on the next opening.
		assertEquals(Arrays.asList("Bookmark", "Download", "Report"), menu(row, "Bookmark"));
		assertEquals("The photo was bookmarked", toast());
		assertEquals(Arrays.asList("Unbookmark", "Download", "Report"), menu(row, null));
		// A reloaded feed still lists Unbookmark, so the bookmark was stored by the backend.
		View reloaded = row(list(home(), R.id.photoFeedsList), 0);
		assertEquals(Arrays.asList("Unbookmark", "Download", "Report"), menu(reloaded, "Unbookmark"));
		assertEquals(Arrays.asList("Bookmark", "Download", "Report"), menu(reloaded, "Report"));
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		assertEquals("Thank you. The photo was reported.", toast());
		// Once a report is confirmed, Report is no longer offered for that photo.
		assertEquals(Arrays.asList("Bookmark", "Download"), menu(reloaded, null));

		String url = ((PhotoFeedSingleOutDTO) feed.getAdapter().getItem(0)).getPhoto().getPhotoURL();
		// Expected location: the PhotoStars folder in the public Pictures directory, named after
		// the URL's last path segment.
		File file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
				"PhotoStars/" + url.substring(url.lastIndexOf('/') + 1));
		menu(row, "Download");
		// The first download finishes asynchronously.
		waitFor(() -> "Photo was downloaded successfully".equals(toast()));
		assertEquals("Photo was downloaded successfully", toast());
		assertTrue(file.length() > 0);
		// Deleting the file first checks that the second download writes it again.
		file.delete();
		menu(row, "Download"); // now from Volley's memory cache
		assertTrue(file.exists());
	}

	/** Opens the comments of the first feed row, as its comment button does. */
	private static CommentsActivity comments(MainActivity main) {
		// Uses the first row of the feed currently shown in main.
		tap(row(list(main, R.id.photoFeedsList), 0), R.id.commentBtn);
		return next(main, CommentsActivity.class);
	}

	private static void send(Activity activity, int input, String text) {
		type(activity, input, text);
		click(activity, R.id.submit);
	}

	@Test
	public void commentsPageGrowTheCountAndOpenRepliesAndProfiles() throws Exception {
		post("ann", "a1");
		signIn("viewer");
		MainActivity main = home();
		CommentsActivity comments = comments(main);
		ListView list = list(comments, R.id.commentsList);
		for (int i = 1; i <= 6; i++) {
			send(comments, R.id.commentInput, "c" + i);
			// Each send must add exactly one row and empty the input.
			assertEquals(i, list.getAdapter().getCount());
			assertEquals("", text(comments.getWindow().getDecorView(), R.id.commentInput));
		}
		main = home();
		// A fresh feed counts all six comments.
		assertEquals("6", text(row(list(main, R.id.photoFeedsList), 0), R.id.commentsNum));

		comments = comments(main);
		list = list(comments, R.id.commentsList);
		// Reopened, comments come five per page; all() loads the sixth, oldest first.
		assertEquals(5, list.getAdapter().getCount());
		assertEquals(Arrays.asList("c1", "c2", "c3", "c4", "c5", "c6"), all(list, R.id.commentText));
		View first = row(list, 0);
		// The reply link carries the comment's ID to RepliesActivity; the commenter's name opens
		// that user's profile.
		tap(first, R.id.replyLink);
		assertEquals(((CommentSingleOutDTO) list.getAdapter().getItem(0)).getCommentID().longValue(),
				next(comments, RepliesActivity.class).getIntent().getLongExtra("commentID", 0));
		tap(first, R.id.commenterUsername);
		assertEquals("viewer", next(comments, UserProfileActivity.class).getIntent().getStringExtra("username"));
	}

	@Test
	public void repliesPageAndGrowTheCommentsCount() throws Exception {
		post("ann", "a1");
		signIn("viewer");
		MainActivity main = home();
		CommentsActivity comments = comments(main);
		send(comments, R.id.commentInput, "c1");
		tap(row(list(comments, R.id.commentsList), 0), R.id.replyLink);
		RepliesActivity replies = next(comments, RepliesActivity.class);
		ListView list = list(replies, R.id.repliesList);
		for (int i = 1; i <= 6; i++) {
			send(replies, R.id.replyInput, "r" + i);
			// Each reply adds one row.
			assertEquals(i, list.getAdapter().getCount());
		}
		assertEquals("viewer", text(row(list, 0), R.id.replierUsername));

		comments = comments(main);
		View comment = row(list(comments, R.id.commentsList), 0);
		// The comment row counts six replies; reopened, replies come five per page in posting
		// order.
		assertEquals("6", text(comment, R.id.repliesNum));
		tap(comment, R.id.replyLink);
		list = list(next(comments, RepliesActivity.class), R.id.repliesList);
		assertEquals(5, list.getAdapter().getCount());
		assertEquals(Arrays.asList("r1", "r2", "r3", "r4", "r5", "r6"), all(list, R.id.replyText));
	}

	@Test
	public void commentsAndRepliesRefuseEmptyTextAndShowServerErrors() throws Exception {
		post("ann", "a1");
		String annToken = token();
		signIn("viewer");
		MainActivity main = home();
		CommentsActivity comments = comments(main);
		send(comments, R.id.commentInput, "c1");
		// The dialog count must not grow while blank or empty text is refused.
		int dialogs = ShadowDialog.getShownDialogs().size();
		send(comments, R.id.commentInput, "  ");
		assertEquals("Please write something", toast());
		tap(row(list(comments, R.id.commentsList), 0), R.id.replyLink);
		RepliesActivity replies = next(comments, RepliesActivity.class);
		send(replies, R.id.replyInput, "");
		assertEquals("Please write something", toast());
		assertEquals(dialogs, ShadowDialog.getShownDialogs().size());
		assertEquals(1, list(comments, R.id.commentsList).getAdapter().getCount());
		assertEquals(0, list(replies, R.id.repliesList).getAdapter().getCount());

		call("user/myphotos/slots/delete_photo", map("username", "ann", "sessionToken", annToken, "slotNo", 1));
		// After ann deletes the photo, a new comment is refused with the server's message, and the
		// reopened list shows that message as its only row.
		send(comments, R.id.commentInput, "c2");
		assertEquals("This photo does not exist any more", toast());
		ListView list = list(comments(main), R.id.commentsList);
		assertEquals("This photo does not exist any more", ((TextView) row(list, 0)).getText().toString());
	}
}
