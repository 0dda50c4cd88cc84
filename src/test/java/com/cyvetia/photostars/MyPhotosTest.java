/*
 * Tests the My Photos section. Its list has a header row, one row per slot, and a footer giving
 * the stars needed for the next slot. Photos are added through AddPhotoActivity, which returns to
 * MainActivity opened on My Photos. A new photo shows a countdown, and only after a day are its
 * edit, change and delete buttons shown. BackendServer.clock is moved back to make photos look
 * older; being static, it keeps that value until it is set back to the system clock.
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
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import backend.BackendServer;

import com.cyvetia.photostars.db.service.UserService;

import java.io.File;
import java.time.Clock;
import java.time.Duration;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBitmapFactory;
import org.robolectric.shadows.ShadowToast;

/** My Photos, its slots and footer, and adding, changing, editing and deleting a photo. */
public class MyPhotosTest extends AppTestSupport {

	/** The slot rows of My Photos: 0 is the header, the last the footer. */
	private static ListView slots(MainActivity main) {
		return (ListView) main.findViewById(R.id.slotsList);
	}

	private static boolean shown(View view, int id) {
		return view.findViewById(id).getVisibility() == View.VISIBLE;
	}

	private static void tap(View row, int id) {
		row.findViewById(id).performClick();
		idle();
	}

	private static void confirm() {
		// Presses the positive button of the latest dialog, which is the confirmation a change or
		// delete asks for.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
	}

	/** Picks an image in AddPhotoActivity, types the caption and sends; answers My Photos as the app opens it next. */
	private static MainActivity send(AddPhotoActivity add, String caption) throws Exception {
		// The upload click opens the picker, and pickImage answers it with a blue image.
		click(add, R.id.upload);
		pickImage(add, Color.BLUE);
		type(add, R.id.caption, caption);
		click(add, R.id.send);
		return next(add, MainActivity.class);
	}

	private MainActivity myPhotos() {
		return start(new Intent(app, MainActivity.class).putExtra("number", 2), MainActivity.class);
	}

	/** Photos "p1" and "p2" in slots 1 and 2 of the signed-in user, posted through My Photos a day and an hour ago. */
	private MainActivity postedYesterday() throws Exception {
		// Posting with the clock 25 hours back makes both photos more than a day old once the
		// clock is restored.
		BackendServer.clock = Clock.offset(Clock.systemUTC(), Duration.ofHours(-25));
		MainActivity main = myPhotos();
		for (int i = 1; i <= 2; i++) {
			// Each send returns a new MainActivity, so the next slot row is read from that new
			// activity.
			tap(row(slots(main), i), R.id.addPhotoBtn);
			main = send(next(main, AddPhotoActivity.class), "p" + i);
		}
		BackendServer.clock = Clock.systemUTC();
		return myPhotos();
	}

	@Test
	public void myPhotosAddsAPhotoFromTheGalleryWithACountdown() throws Exception {
		signIn("me");
		MainActivity main = next(launch(), MainActivity.class);
		((ListView) main.findViewById(R.id.drawerList)).performItemClick(null, 2, 2);
		idle();
		ListView slots = slots(main);
		// Five rows: the header, three free slots and the footer.
		assertEquals(5, slots.getAdapter().getCount());
		for (int i = 1; i <= 3; i++) {
			assertTrue(shown(row(slots, i), R.id.addPhoto));
			assertFalse(shown(row(slots, i), R.id.slot));
		}
		assertEquals("You need to collect 10 Stars to unlock another photo. You currently have 0",
				text(row(slots, 4), R.id.nextSlotLimit));

		tap(row(slots, 2), R.id.addPhotoBtn);
		AddPhotoActivity add = next(main, AddPhotoActivity.class);
		type(add, R.id.caption, "sunset");
		// Sending with no image picked is refused with a toast and the form stays open.
		click(add, R.id.send);
		assertEquals("Please select a photo", ShadowToast.getTextOfLatestToast());
		click(add, R.id.upload);
		pickImage(add, Color.GREEN);
		// A file that is no image decodes to null, as on a device.
		ShadowBitmapFactory.setAllowInvalidImageData(false);
		click(add, R.id.upload);
		// Answers the picker request with that temp file, so the app receives a file it cannot
		// decode.
		shadowOf(add).receiveResult(shadowOf(add).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
				new Intent().setData(Uri.fromFile(File.createTempFile("broken", ".jpg"))));
		idle();
		assertEquals("Oops something is wrong with this photo. Maybe it's too big. Try another one.",
				ShadowToast.getTextOfLatestToast());
		// The failed pick clears the preview instead of keeping the green image chosen before it.
		assertNull(((ImageView) add.findViewById(R.id.photoPreview)).getDrawable());
		MainActivity after = send(add, "sunset");
		assertEquals("Your photo was added", ShadowToast.getTextOfLatestToast());
		// The returned main screen carries number 2, so it opens on My Photos.
		assertEquals(2, after.getIntent().getIntExtra("number", 0));

		View slot = row(slots(after), 2);
		idle();
		assertTrue(shown(slot, R.id.slot));
		assertEquals("sunset", text(slot, R.id.caption));
		assertTrue(shown(slot, R.id.countDownTimer));
		assertFalse(shown(slot, R.id.slotButtons));
		// A photo just posted has 24 hours left, so the countdown reads 23h and some minutes.
		assertTrue(text(slot, R.id.countDownTimer), text(slot, R.id.countDownTimer).matches("Time remaining: 23h \\d\\dm"));
		assertTrue(shown(row(slots(after), 1), R.id.addPhoto));

		tap(row(slots, 2), R.id.addPhotoBtn);
		add = next(main, AddPhotoActivity.class);
		click(add, R.id.upload);
		pickImage(add, Color.GREEN);
		click(add, R.id.send);
		// Slot 2 is taken now, so a second send to it is refused and the form stays open.
		assertEquals("This slot already has a photo", ShadowToast.getTextOfLatestToast());
		assertFalse(add.isFinishing());

		// A row reused for another slot shows only that slot's countdown: here not the 30 s one it showed first.
		BackendServer.clock = Clock.offset(Clock.systemUTC(), Duration.ofSeconds(30 - 86400));
		tap(row(slots(after), 1), R.id.addPhotoBtn);
		ListView list = slots(send(next(after, AddPhotoActivity.class), "dusk"));
		// getView fills slot 1's row with slot 2. After 40 seconds, a timer still bound to slot 1
		// would have run out, so the row must still read 23h.
		View reused = list.getAdapter().getView(2, row(list, 1), list);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(40));
		assertTrue(text(reused, R.id.countDownTimer), text(reused, R.id.countDownTimer).matches("Time remaining: 23h \\d\\dm"));
	}

	@Test
	public void leavingMyPhotosBeforeTheSlotsArriveDropsTheirRequest() throws Exception {
		signIn("me");
		// An expired token makes the slots request fail. The activity is destroyed before the held
		// tasks run.
		new UserService(app).updateValue("session_token", "expired");
		List<Runnable> held = holdTasks();
		Robolectric.buildActivity(MainActivity.class, new Intent(app, MainActivity.class).putExtra("number", 2))
				.setup().pause().stop().destroy();
		// Running the held tasks after destroy shows no toast, so the dropped reply never reaches
		// the screen.
		run(held);
		assertNull(ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void afterADayTheSlotEditsChangesAndDeletesItsPhoto() throws Exception {
		signIn("me");
		MainActivity main = postedYesterday();
		View slot = row(slots(main), 1);
		// After a day the slot shows its buttons instead of the countdown.
		assertTrue(shown(slot, R.id.slotButtons));
		assertFalse(shown(slot, R.id.countDownTimer));

		tap(slot, R.id.editPhoto);
		AddPhotoActivity edit = next(main, AddPhotoActivity.class);
		assertEquals("p1", text(edit.getWindow().getDecorView(), R.id.caption));
		// Editing keeps the image: the upload button is hidden and only the caption is sent.
		assertFalse(shown(edit.getWindow().getDecorView(), R.id.upload));
		type(edit, R.id.caption, "older");
		click(edit, R.id.send);
		assertEquals("Your caption was changed", ShadowToast.getTextOfLatestToast());
		main = next(edit, MainActivity.class);
		slot = row(slots(main), 1);
		assertEquals("older", text(slot, R.id.caption));

		tap(slot, R.id.changePhoto);
		// Changing asks for confirmation first, and the new photo starts a fresh countdown.
		confirm();
		main = send(next(main, AddPhotoActivity.class), "new");
		assertEquals("Your photo was changed", ShadowToast.getTextOfLatestToast());
		slot = row(slots(main), 1);
		assertEquals("new", text(slot, R.id.caption));
		assertTrue(shown(slot, R.id.countDownTimer));

		tap(row(slots(main), 2), R.id.deletePhoto);
		confirm();
		assertEquals("Your photo was deleted", ShadowToast.getTextOfLatestToast());
		// Deleting frees slot 2, which shows the add button again.
		assertTrue(shown(row(slots(next(main, MainActivity.class)), 2), R.id.addPhoto));
	}
}
