/*
 * Shared setup and helpers for Robolectric tests. Before each test it reads the backend URL from
 * urls.properties, starts BackendServer on that port and resets it, and makes AsyncTasks run
 * synchronously. It also discards the cached VolleySingleton and marks the EULA accepted; after
 * each test it drains the main looper. Tests seed accounts by posting JSON straight to the
 * backend, then drive activities through Robolectric. Most helpers that post to the looper end
 * with idle() so the next assertion sees their results.
 */
package com.cyvetia.photostars;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import backend.BackendServer;

import com.cyvetia.photostars.db.service.UserService;
import com.cyvetia.photostars.utils.PropertiesUtils;
import com.cyvetia.photostars.utils.SecurityUtils;
import com.cyvetia.photostars.utils.ui.VolleySingleton;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/**
 * Base of the app's tests: starts the backend stand-in at the port of urls.properties with a fresh
 * state, runs AsyncTasks on the calling thread, and offers the steps the tests share.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestSupport {

	/** The backend address of urls.properties, e.g. http://localhost:8088/api/ */
	protected static String base;
	/**
	 * Shared by call(); unknown JSON properties are ignored rather than failing.
	 */
	private static final ObjectMapper MAPPER = new ObjectMapper()
			.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);

	protected BackendServer backend;
	protected Application app;

	@Before
	public void startBackend() throws Exception {
		app = RuntimeEnvironment.getApplication();
		URL login = new URL(PropertiesUtils.getUrlsProps(app).getProperty("user.login.ask"));
		base = new URL(login, "/api/").toString();
		backend = BackendServer.start(login.getPort());
		// Runs on every test so data from an earlier test cannot leak in.
		backend.reset();
		// Runnable::run does each AsyncTask's background work on the test thread inside execute().
		// Its onPostExecute still waits on the main looper until idle().
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		// The app's Volley queue outlives a test, but not the main looper's messages it waits for.
		Field volley = VolleySingleton.class.getDeclaredField("mInstance");
		volley.setAccessible(true);
		// Stopping the queue ends its dispatcher threads. Clearing the field then makes the next
		// getInstance build a fresh queue for this test's application.
		if (volley.get(null) != null) {
			VolleySingleton.getInstance(app).getRequestQueue().stop();
			volley.set(null, null);
		}
		// commit() writes synchronously, so the flag is stored before any activity reads it.
		PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("eula_accepted", true).commit();
	}

	@After
	public void drain() {
		// Callbacks still queued at the end run inside this test rather than leaking into the
		// next.
		idle();
	}

	protected static void idle() {
		// Runs only messages due now; delayed ones need idleFor, as waitFor uses.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** From now on AsyncTasks wait in the list answered, as a slow server would keep them, until run. */
	protected static List<Runnable> holdTasks() {
		List<Runnable> held = new ArrayList<Runnable>();
		// Every AsyncTask executed from now on is added to the returned list, which stays live
		// until run() swaps the executor back.
		ShadowPausedAsyncTask.overrideExecutor(held::add);
		return held;
	}

	/** Runs the held AsyncTasks in order and delivers their results; later ones run at once again. */
	protected static void run(List<Runnable> held) {
		// Restored first so a task started by a held task runs at once. Otherwise it would be
		// appended to the list being iterated, and forEach would throw
		// ConcurrentModificationException.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		held.forEach(Runnable::run);
		idle();
	}

	/**
	 * Runs the main looper, its clock moving on, until the condition holds: Volley delivers there,
	 * its images 100 ms after they arrive.
	 */
	protected static void waitFor(BooleanSupplier condition) throws InterruptedException {
		// At most 100 rounds of 100 ms of looper time, about 10 s simulated. It returns without
		// failing if the condition never holds, so the caller must assert afterwards.
		for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			// The real sleep gives Volley's network threads time to receive responses before the
			// next round.
			Thread.sleep(10);
		}
	}

	protected static String text(View parent, int id) {
		// Throws ClassCastException when the view is not a TextView, and NullPointerException when
		// the id is not found.
		return ((TextView) parent.findViewById(id)).getText().toString();
	}

	protected static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/** The colour at the middle of the image a view shows; 0 without one. */
	protected static int pixel(View view) {
		Drawable d = ((ImageView) view).getDrawable();
		// Only a BitmapDrawable yields a bitmap; any other drawable, ImageCircular included, gives
		// 0. A 40x30 image is read at (20, 15).
		Bitmap b = d instanceof BitmapDrawable ? ((BitmapDrawable) d).getBitmap() : null;
		return b == null ? 0 : b.getPixel(b.getWidth() / 2, b.getHeight() / 2);
	}

	/** One backend call as the app makes it; answers the JSON as a map. */
	@SuppressWarnings("unchecked")
	protected static Map<String, Object> call(String route, Object body) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL(base + route).openConnection();
		c.setRequestMethod("POST");
		c.setDoOutput(true);
		try (OutputStream out = c.getOutputStream()) {
			MAPPER.writeValue(out, body);
		}
		// A status of 300 or above reads the error stream, so a failing call still returns its
		// JSON body. A non-JSON body makes readValue throw.
		InputStream in = c.getResponseCode() < 300 ? c.getInputStream() : c.getErrorStream();
		return MAPPER.readValue(in, Map.class);
	}

	/**
	 * Keys and values alternate. An odd count throws ArrayIndexOutOfBoundsException, a non-String
	 * key throws ClassCastException, and a repeated key keeps its last value.
	 */
	protected static Map<String, Object> map(Object... keyValues) {
		Map<String, Object> m = new HashMap<String, Object>();
		for (int i = 0; i < keyValues.length; i += 2) {
			m.put((String) keyValues[i], keyValues[i + 1]);
		}
		return m;
	}

	/** Creates an account on the backend; the password goes hashed, as the app sends it. */
	protected static void createAccount(String username, String password) throws Exception {
		// The email is derived from the name, so distinct names give distinct addresses. The
		// backend's answer is discarded.
		call("user/register", map("username", username, "email", username + "@example.com",
				"password", SecurityUtils.get_SHA_1_SecurePassword(password)));
	}

	/** Creates an account and stores it as the signed-in user, as a login does. */
	protected void signIn(String username) throws Exception {
		// Every account made here has the password "secret", hashed below exactly as createAccount
		// hashes it.
		createAccount(username, "secret");
		Map<String, Object> out = call("user/login/ask",
				map("username", username, "password", SecurityUtils.get_SHA_1_SecurePassword("secret")));
		UserService userService = new UserService(app);
		// logoutUser runs before addUser, so it cannot undo the session stored next.
		userService.logoutUser();
		// Values from the login answer are cast directly. A missing key passes null, and a
		// non-Boolean enableAdsSetting throws ClassCastException.
		userService.addUser(username, (String) out.get("sessionToken"), (String) out.get("country"),
				(Boolean) out.get("enableAdsSetting"));
	}

	/** Starts the launcher activity of the manifest, as Android does. */
	protected Activity launch() throws Exception {
		// Null when the manifest has no launcher activity, which would make the next line throw
		// NullPointerException.
		Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		return start(intent, (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName()));
	}

	/** The activity that the given one started last, started in turn. */
	protected static <T extends Activity> T next(Activity from, Class<T> expected) {
		// Consumes the most recently started intent. With none, the next line throws
		// NullPointerException.
		Intent intent = shadowOf(from).getNextStartedActivity();
		org.junit.Assert.assertEquals(expected.getName(), intent.getComponent().getClassName());
		return start(intent, expected);
	}

	protected static <T extends Activity> T start(Class<T> activityClass) {
		return start(new Intent(RuntimeEnvironment.getApplication(), activityClass), activityClass);
	}

	protected static <T extends Activity> T start(Intent intent, Class<T> activityClass) {
		// setup() runs create, start, postCreate, resume and visible, so the activity is on screen
		// before idle() runs its posted work.
		T activity = Robolectric.buildActivity(activityClass, intent).setup().get();
		idle();
		return activity;
	}

	protected static void type(Activity activity, int id, String text) {
		((EditText) activity.findViewById(id)).setText(text);
	}

	protected static void click(Activity activity, int id) {
		// idle() afterwards lets whatever the click posted run before the test asserts.
		activity.findViewById(id).performClick();
		idle();
	}

	/** Answers the gallery intent of the activity's last startActivityForResult with a new JPEG. */
	protected static void pickImage(Activity activity, int color) throws Exception {
		// Taken from the last startActivityForResult, so the result is matched to the request code
		// the activity used.
		Intent request = shadowOf(activity).getNextStartedActivityForResult().intent;
		File file = File.createTempFile("pick", ".jpg");
		// JPEG is lossy, so the colour read back later may differ slightly from color.
		Bitmap bitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(color);
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		shadowOf(activity).receiveResult(request, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
		idle();
	}

	/** The rows the list shows, as views of its adapter. */
	protected static View row(ListView list, int position) {
		// A null convertView builds a fresh row on each call. For an InfiniteScrollAdapter, a
		// position equal to the item count gives the message row.
		return list.getAdapter().getView(position, null, list);
	}
}
