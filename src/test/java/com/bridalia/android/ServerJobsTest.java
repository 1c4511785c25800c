package com.bridalia.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class ServerJobsTest extends AppTest {

	@Test
	public void registrationDoneOpensTheLoginScreenWithItsPreferencesReset() {
		register("Anna", "anna@example.nl", "secret");
		clickDialog(DialogInterface.BUTTON_POSITIVE);
		Intent opened = shadowOf(app).getNextStartedActivity();
		assertEquals(WelcomeWindow.class.getName(), opened.getComponent().getClassName());
		SharedPreferences prefs = app.getSharedPreferences("MyPrefsFile", 0);
		prefs.edit().putString("username", "someone@example.nl").commit();
		start(WelcomeWindow.class, opened);
		assertFalse(prefs.contains("username"));
	}

	@Test
	public void registrationRefusesShortFieldsBadEmailsAndKnownOnes() {
		register("A", "a@example.nl", "x");
		assertTrue(ShadowToast.showedToast("First name too short"));
		assertTrue(ShadowToast.showedToast("Password too short"));
		register("Anna", "anna@", "secret");
		assertEquals("Incorrect email adress", toast());
		register("Anna", "anna@example.nl", "secret");
		register("Anna", "anna@example.nl", "other");
		assertEquals("This email address is already registered.", toast());
	}

	@Test
	public void loginFillsThePreferencesAndOpensMain() {
		register("Anna", "anna@example.nl", "secret");
		login("anna@example.nl", "secret");
		SharedPreferences prefs = app.getSharedPreferences("MyPrefsFile", 0);
		assertEquals("1", prefs.getString("id", null));
		assertEquals("anna@example.nl", prefs.getString("username", null));
		assertEquals("Anna", prefs.getString("name", null));
		assertEquals("", prefs.getString("fbid", null));
		assertEquals("#ff3366cc", prefs.getString("color", null));
		assertEquals("Main", next());
	}

	@Test
	public void loginRefusesAWrongOrEmptyPasswordAndAnUnreadableAnswer() {
		register("Anna", "anna@example.nl", "secret");
		login("anna@example.nl", "wrong");
		assertEquals("Username/password mismatch!", toast());
		login("anna@example.nl", "");
		assertEquals("Password too short!", toast());
		backend.stop(0);
		login("anna@example.nl", "secret");
		assertEquals("Login failed!", toast());
		assertNull(next());
	}

	@Test
	public void passwordsAndInvitationsGoOverTls() {
		user("Anna", "anna@example.nl");
		System.setProperty("http.proxyPort", "1"); // plain HTTP reaches nothing from here on
		invite("ben@example.nl");
		assertEquals("OutgoingRequests", next());
		register("Ben", "ben@example.nl", "secret");
		login("ben@example.nl", "secret");
		assertEquals("Main", next());
	}

	@Test
	public void aStoredUserLogsInByItself() {
		user("Anna", "anna@example.nl");
		start(WelcomeWindow.class, null);
		assertEquals("Main", next());
	}

	@Test
	public void mainShowsTheUserAndTheCountsOfHisRequests() {
		user("Ben", "ben@example.nl");
		register("Anna", "anna@example.nl", "secret");
		invite("anna@example.nl");
		user("Carl", "carl@example.nl");
		invite("anna@example.nl");
		user("Anna", "anna@example.nl");
		invite("dave@example.nl");
		Main main = main();
		assertEquals("anna@example.nl", ((TextView) main.findViewById(R.id.txt)).getText().toString());
		assertEquals(5, rows(main, R.id.main_list));
		assertEquals("Inkomende verzoeken", row(main, R.id.main_list, 2, R.id.title));
		assertEquals("2", row(main, R.id.main_list, 2, R.id.num));
		assertEquals("1", row(main, R.id.main_list, 3, R.id.num));
	}

	@Test
	public void emailInviteAnswersByHowTheTwoStand() {
		register("Ben", "ben@example.nl", "secret");
		user("Anna", "anna@example.nl");
		invite("ben@example.nl");
		assertEquals("Request sent", toast());
		assertEquals("OutgoingRequests", next());
		invite("ben@example.nl");
		assertEquals("Already in outgoing requests", toast());
		invite("nieuw@example.nl");
		assertEquals("", row(start(OutgoingRequests.class, null), R.id.outgoing_list, 1, R.id.name));
		user("Ben", "ben@example.nl");
		invite("anna@example.nl");
		assertEquals("Already in incoming requests", toast());
		invite("ben@example.nl");
		assertEquals("Self request not supported", toast());
		invite("ben@example");
		assertEquals("Invalid Email Adress", toast());
	}

	@Test
	public void incomingRequestsAreAcceptedOrDeclined() {
		register("Anna", "anna@example.nl", "secret");
		user("Ben", "ben@example.nl");
		invite("anna@example.nl");
		user("Carl", "carl@example.nl");
		invite("anna@example.nl");
		user("Anna", "anna@example.nl");
		IncomingRequests incoming = start(IncomingRequests.class, null);
		assertEquals("Ben", row(incoming, R.id.incoming_list, 0, R.id.name));
		assertEquals("carl@example.nl", row(incoming, R.id.incoming_list, 1, R.id.info));
		tap(incoming, R.id.incoming_list, 0);
		clickDialog(DialogInterface.BUTTON_POSITIVE);
		assertEquals("Request accepted!", toast());
		invite("ben@example.nl");
		assertEquals("Already connected!", toast());

		incoming = start(IncomingRequests.class, null);
		assertEquals("Carl", row(incoming, R.id.incoming_list, 0, R.id.name));
		tap(incoming, R.id.incoming_list, 0);
		clickDialog(DialogInterface.BUTTON_NEGATIVE);
		assertEquals("Geen inkomende verzoeken.", toast());
	}

	@Test
	public void outgoingRequestsAreWithdrawn() {
		register("Ben", "ben@example.nl", "secret");
		register("Carl", "carl@example.nl", "secret");
		user("Anna", "anna@example.nl");
		invite("ben@example.nl");
		invite("carl@example.nl");
		OutgoingRequests outgoing = start(OutgoingRequests.class, null);
		assertEquals("Ben", row(outgoing, R.id.outgoing_list, 0, R.id.name));
		tap(outgoing, R.id.outgoing_list, 0);
		clickDialog(DialogInterface.BUTTON_POSITIVE);
		assertEquals(1, rows(outgoing, R.id.outgoing_list));
		assertEquals("Carl", row(outgoing, R.id.outgoing_list, 0, R.id.name));
		tap(outgoing, R.id.outgoing_list, 0);
		clickDialog(DialogInterface.BUTTON_POSITIVE);
		assertEquals("Geen uitgaande verzoeken.", toast());
	}

	@Test
	public void aQuestionIsAnswered() {
		user("Anna", "anna@example.nl");
		QuestionActivity question = start(QuestionActivity.class,
				new Intent().putExtra("QUEST", "Q:Wat is je lievelingskleur?"));
		assertEquals("Wat is je lievelingskleur?",
				((TextView) question.findViewById(R.id.textView1)).getText().toString());
		type(question, R.id.emailField1, "Blauw");
		click(question, R.id.answer_button);
		assertEquals("Answer saved", toast());
		assertEquals("Main", next());
	}
}
