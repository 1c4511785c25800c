/*
 * Base for the app's Robolectric tests. Before each test it starts a local HTTP backend serving
 * graph.txt, puts a tunnel in front of it, and makes the tunnel the JVM's http and https proxy
 * while trusting the backend's key store. The app's fixed server and Graph URLs therefore reach
 * the backend unchanged. The static helpers act on screens as a user would and then run the main
 * looper, and the instance helpers chain them into registration, login and invites.
 */
package com.bridalia.android;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import backend.Backend;
import com.sun.net.httpserver.HttpServer;
import java.net.ServerSocket;
import java.time.Duration;
import java.util.ArrayList;
import java.util.function.BooleanSupplier;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Runs the app against the stub backend, reached as the proxy as on a phone. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
	HttpServer backend;
	ServerSocket tunnel;
	Application app;

	@Before
	public void startBackend() throws Exception {
		backend = Backend.start(0, "stubs/backend/graph.txt");
		// Port 0 lets the system choose, so the backend's real port is read back for the tunnel.
		tunnel = Backend.tunnel(0, backend.getAddress().getPort());
		for (String scheme : new String[] { "http", "https" }) {
			System.setProperty(scheme + ".proxyHost", "127.0.0.1");
			System.setProperty(scheme + ".proxyPort", String.valueOf(tunnel.getLocalPort()));
		}
		System.setProperty("javax.net.ssl.trustStore", "target/backend.p12");
		System.setProperty("javax.net.ssl.trustStorePassword", "backend");
		app = RuntimeEnvironment.getApplication();
	}

	@After
	public void stopBackend() throws Exception {
		// Both close after each test so the next one binds fresh ports; the proxy properties stay
		// set.
		backend.stop(0);
		tunnel.close();
	}

	static <T extends Activity> T start(Class<T> type, Intent intent) {
		// setup() takes the activity through create, start, resume and visible, so its views exist
		// when it is returned.
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	static void idle(long millis) {
		// Runs the main-looper tasks due within the given time and advances the clock; idle(0)
		// runs only what is due now.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	/** Waits for what other threads do, running the main looper meanwhile. */
	static void await(BooleanSupplier done) throws InterruptedException {
		// Polls every 25 ms and fails after 400 polls, about ten seconds.
		for (int i = 0; !done.getAsBoolean(); i++) {
			assertTrue("timed out", i < 400);
			Thread.sleep(25);
			idle(0);
		}
	}

	static String row(Activity activity, int listId, int position, int textId) {
		ListView list = (ListView) activity.findViewById(listId);
		// Builds a fresh row from the adapter instead of reading a visible child, so it works for
		// off-screen positions and shows current data.
		View row = list.getAdapter().getView(position, null, list);
		return ((TextView) row.findViewById(textId)).getText().toString();
	}

	static int rows(Activity activity, int listId) {
		return ((ListView) activity.findViewById(listId)).getAdapter().getCount();
	}

	/**
	 * Passes a null view, so the list's click handling must rely on the position alone.
	 */
	static void tap(Activity activity, int listId, int position) {
		((ListView) activity.findViewById(listId)).performItemClick(null, position, position);
		idle(0);
	}

	/**
	 * Only the latest toast counts; an earlier toast in the same step is not seen.
	 */
	static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	/**
	 * No looper run follows, so only listeners that react at once to the new text take effect
	 * before the next call.
	 */
	static void type(Activity activity, int id, String text) {
		((EditText) activity.findViewById(id)).setText(text);
	}

	static void click(Activity activity, int id) {
		activity.findViewById(id).performClick();
		idle(0);
	}

	static void clickDialog(int which) {
		ShadowAlertDialog.getLatestAlertDialog().getButton(which).performClick();
		idle(0);
	}

	/** The class of the next screen the app opened, or null. */
	String next() {
		// Each call consumes one started intent, which is why callers loop on next() until it is
		// null.
		Intent intent = shadowOf(app).getNextStartedActivity();
		// For example, .InfoWindow becomes InfoWindow; an implicit intent gives its action
		// instead.
		return intent == null ? null : intent.getComponent() == null ? intent.getAction()
				: intent.getComponent().getShortClassName().substring(1);
	}

	/** What another phone would ask the server, in the app's own form. */
	static String post(String script, String... pairs) {
		ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
		// Arguments come as name and value in turn; an odd count throws on the last index.
		for (int i = 0; i < pairs.length; i += 2) {
			params.add(new BasicNameValuePair(pairs[i], pairs[i + 1]));
		}
		return new UploadRequestData().getResponse(params, "http://www.app-server.example/bridalia_app/" + script);
	}

	Registration register(String name, String email, String password) {
		Registration registration = start(Registration.class, null);
		type(registration, R.id.name, name);
		type(registration, R.id.emailField, email);
		type(registration, R.id.passwordField, password);
		// Sets the colour as the picker would, because registration refuses the untouched white.
		registration.colorChanged(0xff3366cc);
		click(registration, R.id.reg_btn);
		return registration;
	}

	/** Logs in on the login screen, as the phone's new user. */
	WelcomeWindow login(String email, String password) {
		WelcomeWindow welcome = start(WelcomeWindow.class, new Intent().putExtra("reset", "true"));
		type(welcome, R.id.emailField, email);
		type(welcome, R.id.passwordField, password);
		click(welcome, R.id.login_btn);
		// Advances the looper 500 ms so that tasks the login posts within that time run.
		idle(500);
		return welcome;
	}

	/** Registers someone through the app and logs in as that person. */
	void user(String name, String email) {
		register(name, email, "secret");
		login(email, "secret");
		// Drains the screens the login started, so later checks see only new ones.
		while (next() != null) {
		}
	}

	/** Main, past its first start (which goes on to the Facebook invite). */
	Main main() {
		// Clearing the first-time flag skips Main's first-start path.
		app.getSharedPreferences("MyPrefsFileS", 0).edit().putBoolean("my_first_time", false).commit();
		return start(Main.class, null);
	}

	EmailInvite invite(String email) {
		EmailInvite invite = start(EmailInvite.class, null);
		type(invite, R.id.emailField1, email);
		click(invite, R.id.invite_button);
		return invite;
	}
}
