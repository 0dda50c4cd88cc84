/*
 * Robolectric tests of the feedback section. Each test signs in, launches the app, follows it to
 * the main screen and picks drawer row 6. It then types into the feedback field and presses send.
 * Results are read from the latest toast, from the field's text and, through reflection, from the
 * feedback list the backend object holds in its store.
 */
package com.cyvetia.photostars;

import static org.junit.Assert.assertEquals;

import android.widget.EditText;
import android.widget.ListView;

import java.lang.reflect.Field;
import java.util.Arrays;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class FeedbackFragmentTest extends AppTestSupport {

	private MainActivity openFeedback() throws Exception {
		signIn("alice");
		MainActivity main = next(launch(), MainActivity.class);
		ListView drawer = (ListView) main.findViewById(R.id.drawerList);
		// Row 6 of the drawer is the feedback section, and the position is passed as both position
		// and id.
		drawer.performItemClick(row(drawer, 6), 6, 6);
		idle();
		return main;
	}

	private static String input(MainActivity main) {
		return ((EditText) main.findViewById(R.id.feedbackInput)).getText().toString();
	}

	/** The feedback the backend stand-in keeps (it has no route to read it back). */
	private Object received() throws Exception {
		// Reflection reaches the private store field and then its feedback field. Renaming either
		// field in the backend class makes this lookup throw NoSuchFieldException.
		Field store = backend.getClass().getDeclaredField("store");
		store.setAccessible(true);
		Field feedback = store.getType().getDeclaredField("feedback");
		feedback.setAccessible(true);
		return feedback.get(store.get(backend));
	}

	@Test
	public void sentFeedbackReachesTheServerAndTheFieldEmpties() throws Exception {
		MainActivity main = openFeedback();
		type(main, R.id.feedbackInput, " Nice app ");
		click(main, R.id.sendBtn);
		assertEquals("Thank you for your feedback!", ShadowToast.getTextOfLatestToast());
		assertEquals("", input(main));
		// The stored entry joins the username and the trimmed text, so the spaces typed around the
		// text are gone.
		assertEquals(Arrays.asList("alice: Nice app"), received());
	}

	@Test
	public void blankTextIsRefusedAndAServerErrorKeepsTheText() throws Exception {
		MainActivity main = openFeedback();
		backend.reset(); // the session is gone, so anything sent now is refused by the server
		type(main, R.id.feedbackInput, "   ");
		click(main, R.id.sendBtn);
		assertEquals("Please write something", ShadowToast.getTextOfLatestToast());

		// Only after the blank text is refused does a request go out, and the server's refusal
		// must leave the typed text in the field.
		type(main, R.id.feedbackInput, "Hi");
		click(main, R.id.sendBtn);
		assertEquals("Your session has expired. Please log in again.", ShadowToast.getTextOfLatestToast());
		assertEquals("Hi", input(main));
	}
}
