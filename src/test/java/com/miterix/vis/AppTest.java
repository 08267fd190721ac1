package com.miterix.vis;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import com.sun.net.httpserver.HttpServer;

import standin.SchoolServer;

/** Runs the app under Robolectric against the stand-in school server, as a user would. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

	/**
	 * Started once and shared by all tests; reset before each one.
	 */
	static SchoolServer server;

	@Before
	public void startStandIn() throws Exception {
		if (server == null) {
			server = SchoolServer.start();
		} else {
			server.reset();
		}
		// The app's plain-HTTP requests go through this proxy, so SchoolServer answers whatever
		// host a URL names.
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(server.port()));
	}

	/** Runs the main looper until the condition holds (AsyncTasks finish on a background thread). */
	static void waitFor(String what, BooleanSupplier condition) {
		// 500 rounds of 20 ms give about 10 s before failing.
		for (int i = 0; i < 500; i++) {
			// Runs posted callbacks such as onPostExecute; without it results never reach the
			// views.
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
		fail("timed out waiting for " + what);
	}

	/** Forgets the sign-in, as a new install of the app would. */
	static void newInstall() {
		// The preference files the screens read the sign-in from.
		for (String prefs : new String[] { "LoginData", "CC" }) {
			RuntimeEnvironment.getApplication().getSharedPreferences(prefs, Context.MODE_PRIVATE)
					.edit().clear().commit();
		}
	}

	static <T extends Activity> T launch(Class<T> activity) {
		return Robolectric.buildActivity(activity).setup().get();
	}

	/** Opens the activity that the given one started last, as Android would. */
	static Activity next(Activity from) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertNotNull("no activity started", intent);
		try {
			Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName())
					.asSubclass(Activity.class);
			return Robolectric.buildActivity(cls, intent).setup().get();
		} catch (ClassNotFoundException e) {
			throw new RuntimeException(e);
		}
	}

	/** Fills the sign-in screen and presses Login; school is "Borsad", "Khambhat" or null. */
	static void fillSignIn(Activity login, String username, String password, String school) {
		((EditText) login.findViewById(R.id.txt_unm)).setText(username);
		((EditText) login.findViewById(R.id.txt_password)).setText(password);
		if (school != null) {
			((RadioButton) login.findViewById(
					school.equals("Borsad") ? R.id.rb_borsad : R.id.rb_khambhat)).setChecked(true);
		}
		login.findViewById(R.id.btn_login).performClick();
	}

	/** Signs in on the given launcher entry and returns the screen it opens. */
	static Activity signIn(Class<? extends Activity> entry, String username, String password) {
		Activity login = launch(entry);
		// Only LoginNew shows the school choice; it signs in on Borsad.
		fillSignIn(login, username, password, entry == LoginNew.class ? "Borsad" : null);
		// peek, not get, so next() can still take the intent.
		waitFor("sign-in", () -> shadowOf(login).peekNextStartedActivity() != null);
		return next(login);
	}

	/** Lets the requests that the shown screens started finish, as a user waits for a screen to load. */
	static void settle() {
		ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
		// a task being handed to the pool isn't counted yet, so the app must be seen idle twice, 20 ms apart
		for (int i = 0, quiet = 0; i < 500; i++) {
			boolean idle = pool.getActiveCount() == 0 && pool.getQueue().isEmpty()
					&& shadowOf(Looper.getMainLooper()).isIdle();
			quiet = idle ? quiet + 1 : 0;
			if (quiet == 2) {
				return;
			}
			shadowOf(Looper.getMainLooper()).idle();
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
		fail("timed out waiting for the screen's requests");
	}

	/** Picks a menu item of MainActivity, once the shown screen has loaded, and returns the view of its screen. */
	static View open(Activity main, String title) {
		// Lets the previous screen's replies be handled before switching.
		settle();
		return show(main, title);
	}

	/** Picks a menu item at once, while the shown screen may still be loading, and returns the view of its screen. */
	static View show(Activity main, String title) {
		ListView menu = (ListView) main.findViewById(R.id.list_slidermenu);
		for (int i = 0; i < menu.getAdapter().getCount(); i++) {
			if (menu.getAdapter().getItem(i).equals(title)) {
				// A null view is passed; the listener uses only the position.
				menu.performItemClick(null, i, i);
				shadowOf(Looper.getMainLooper()).idle();
				// The fragment transaction is committed asynchronously; the idle above runs it so
				// the fragment is found.
				return main.getFragmentManager().findFragmentById(R.id.frame_container).getView();
			}
		}
		throw new AssertionError("no menu item " + title);
	}

	/** Opens a screen and leaves it for the next one before the screen's requests have run, as a user who doesn't wait. */
	static View leaveWhileLoading(Activity main, String title, String next) {
		return leaveAfter(main, next, () -> show(main, title));
	}

	/** Starts a request with the action, opens the next screen before the request has run, then lets it finish. */
	static View leaveAfter(Activity main, String next, Runnable action) {
		settle();
		// AsyncTask.execute uses the serial executor, so app tasks started with execute() queue
		// behind this one until countDown.
		CountDownLatch hold = new CountDownLatch(1);
		AsyncTask.execute(() -> {
			try {
				hold.await();
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		});
		action.run();
		View screen = show(main, next);
		hold.countDown();
		settle();
		return screen;
	}

	static HttpServer other;
	/**
	 * Written on the test thread, read on the server's handler thread.
	 */
	static volatile String reply;

	/**
	 * Lets the running requests finish, then has a local server answer every later request: with the JSON given,
	 * as a school server could send it, or with 503 for null, as when the school's server is down.
	 */
	static void serverAnswers(String json) throws IOException {
		settle();
		reply = json;
		if (other == null) {
			// Port 0 takes any free port; the server is made once and kept, only reply changes.
			other = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
			other.createContext("/", ex -> {
				String body = reply;
				if (body == null) {
					// A length of -1 means no body.
					ex.sendResponseHeaders(503, -1);
				} else {
					byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
					ex.sendResponseHeaders(200, bytes.length);
					ex.getResponseBody().write(bytes);
				}
				ex.close();
			});
			other.start();
		}
		// Later requests go here until networkUp points back at SchoolServer.
		System.setProperty("http.proxyPort", String.valueOf(other.getAddress().getPort()));
	}

	/** Lets the running requests finish, then makes every later one fail, as when the school's server is down. */
	static void networkDown() throws IOException {
		serverAnswers(null);
	}

	/** Lets the running requests finish, then points the app at the stand-in again. */
	static void networkUp() {
		settle();
		System.setProperty("http.proxyPort", String.valueOf(server.port()));
	}

	/** Every text that the view shows, rows of lists and spinners included, one a line. */
	static String texts(View view) {
		StringBuilder out = new StringBuilder();
		collect(view, out);
		return out.toString();
	}

	private static void collect(View view, StringBuilder out) {
		// Hidden and gone views, with everything inside them, are left out, so texts shows what a
		// user sees.
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		// Empty TextViews add no line.
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			out.append(((TextView) view).getText()).append('\n');
		} else if (view instanceof AdapterView) {
			AdapterView<?> list = (AdapterView<?>) view;
			Adapter adapter = list.getAdapter();
			for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
				// Rows are built from the adapter, not read from laid-out children, so rows off
				// screen count too.
				collect(adapter.getView(i, null, list), out);
			}
		} else if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				collect(((ViewGroup) view).getChildAt(i), out);
			}
		}
	}

	static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	static void click(View root, int id) {
		root.findViewById(id).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}
}
