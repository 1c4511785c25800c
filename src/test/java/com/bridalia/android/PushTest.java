/*
 * Tests push messaging end to end. Main asks the push service for a registration, and the
 * delivered registration reaches the server. Pushed messages refresh counts and lists or open
 * screens. Intents go to GCMIntentService by hand, as the system would deliver them.
 */
package com.bridalia.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.google.android.gcm.GCMRegistrar;

import org.junit.Test;
import org.robolectric.Robolectric;

public class PushTest extends AppTest {

	/** The push service's part, as the phone does it: the intent goes to GCMIntentService. */
	static void deliver(Intent intent) {
		// handleIntent runs the service's work on the calling thread, so the server call ends
		// before deliver returns.
		Robolectric.buildIntentService(GCMIntentService.class, intent).create().handleIntent();
		idle(0);
	}

	static void push(String message) {
		deliver(new Intent("com.google.android.c2dm.intent.RECEIVE").putExtra("message", message));
	}

	@Test
	public void mainRegistersThePhoneWithTheServerOnce() throws Exception {
		user("Anna", "anna@example.nl");
		main();
		Intent registration = shadowOf(app).getNextStartedService();
		assertEquals("com.google.android.c2dm.intent.REGISTRATION", registration.getAction());
		deliver(registration);
		assertFalse(GCMRegistrar.getRegistrationId(app).isEmpty());
		assertTrue(GCMRegistrar.isRegisteredOnServer(app));
		// Once registered on both sides, a new Main starts no registration.
		main();
		assertNull(shadowOf(app).getNextStartedService());

		// Clearing only the server flag makes Main register with the server again, on another
		// thread, hence await.
		GCMRegistrar.setRegisteredOnServer(app, false);
		main();
		await(() -> GCMRegistrar.isRegisteredOnServer(app));
	}

	@Test
	public void pushedRequestsRefreshMainAndTheOpenLists() throws Exception {
		register("Ben", "ben@example.nl", "secret");
		register("Carl", "carl@example.nl", "secret");
		user("Anna", "anna@example.nl");
		Main main = main();
		IncomingRequests incoming = start(IncomingRequests.class, null);
		OutgoingRequests outgoing = start(OutgoingRequests.class, null);
		// Row 2 of Main's list counts incoming requests and row 3 outgoing ones.
		assertEquals("0", row(main, R.id.main_list, 2, R.id.num));

		// The server records the request as another phone would, and the push then makes the app
		// refresh.
		post("emailInvitation2.php", "id", "1", "to", "anna@example.nl");
		push("Incoming request from Ben");
		assertEquals("1", row(main, R.id.main_list, 2, R.id.num));
		assertEquals(1, rows(incoming, R.id.incoming_list));

		post("emailInvitation2.php", "id", "3", "to", "carl@example.nl");
		push("Outgoing request to Carl");
		assertEquals("1", row(main, R.id.main_list, 3, R.id.num));
		assertEquals(1, rows(outgoing, R.id.outgoing_list));
	}

	@Test
	public void pushedAcceptancesAndQuestionsOpenTheirScreens() {
		user("Anna", "anna@example.nl");
		main();
		push("Outgoing request accepted by Ben");
		// An acceptance opens the wallpaper chooser; a Q: message opens QuestionActivity with the
		// full text in QUEST.
		assertEquals("android.service.wallpaper.LIVE_WALLPAPER_CHOOSER", next());
		main();
		push("Q:Hoe gaat het?");
		Intent question = shadowOf(app).getNextStartedActivity();
		assertEquals(QuestionActivity.class.getName(), question.getComponent().getClassName());
		assertEquals("Q:Hoe gaat het?", question.getStringExtra("QUEST"));
	}
}
