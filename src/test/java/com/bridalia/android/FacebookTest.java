/*
 * Tests the Facebook flows against the backend's Graph answers. Main's first start signs in and
 * opens the friend list with pictures. The friend search and friend requests work, and the info
 * screen's connect and disconnect survive restarts.
 */
package com.bridalia.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class FacebookTest extends AppTest {

	Intent awaitFriendsList() throws InterruptedException {
		Intent[] opened = new Intent[1];
		// The intent comes from work on another thread, so await polls for it; the array lets the
		// lambda keep what it found.
		await(() -> (opened[0] = shadowOf(app).getNextStartedActivity()) != null);
		assertEquals(FriendsList.class.getName(), opened[0].getComponent().getClassName());
		return opened[0];
	}

	/** Main's first start goes on to sign in and to the friends from the Graph stand-in. */
	FriendsList friends() throws InterruptedException {
		start(Main.class, null);
		// Starts FriendsList with the very intent Main sent, so it gets the same extras.
		return start(FriendsList.class, awaitFriendsList());
	}

	@Test
	public void mainsFirstStartLinksFacebookAndListsTheFriendsWithPictures() throws Exception {
		user("Anna", "anna@example.nl");
		FriendsList friends = friends();
		ListView list = (ListView) friends.findViewById(R.id.friends_list);
		// Three rows, one for each friend the backend returns.
		assertEquals(3, list.getAdapter().getCount());
		View row = list.getAdapter().getView(2, null, list);
		assertEquals("Lucas Visser", row(friends, R.id.friends_list, 2, R.id.name));
		ImageView picture = (ImageView) row.findViewById(R.id.profile_pic);
		// Pictures load on ImageLoader's workers, so the test waits until the main-thread handler
		// has set one.
		await(() -> picture.getDrawable() != null);

		// A second login checks that the Facebook id was stored and that Main's first row now
		// leads to the friend list.
		login("anna@example.nl", "secret");
		while (next() != null) {
		}
		assertEquals("100001", app.getSharedPreferences("MyPrefsFile", 0).getString("fbid", null));
		tap(main(), R.id.main_list, 0);
		awaitFriendsList();
	}

	@Test
	public void mainsFirstStartGoesOnWhenFacebookDoesNotAnswer() throws Exception {
		user("Anna", "anna@example.nl");
		// With the backend down, Main must still start, with its Facebook id left null.
		backend.stop(0);
		assertNull(start(Main.class, null).myFbId);
	}

	@Test
	public void friendsAreSearchedAndInvitedUnlessAskedOrConnected() throws Exception {
		user("Anna", "anna@example.nl");
		FriendsList friends = friends();
		type(friends, R.id.searchField, "EMMA");
		// Search ignores case: EMMA finds Emma Bakker.
		assertEquals(1, rows(friends, R.id.friends_list));
		assertEquals("Emma Bakker", row(friends, R.id.friends_list, 0, R.id.name));
		type(friends, R.id.searchField, "");
		assertEquals(3, rows(friends, R.id.friends_list));

		tap(friends, R.id.friends_list, 0);
		assertEquals("Request send", toast());
		assertEquals("OutgoingRequests", next());
		OutgoingRequests outgoing = start(OutgoingRequests.class, null);
		assertEquals("Daan Jansen", row(outgoing, R.id.outgoing_list, 0, R.id.name));
		tap(friends, R.id.friends_list, 0);
		assertEquals("Already in outgoing requests", toast());

		// Daan registers, and his Facebook id is linked to him: the request is his now
		register("Daan", "daan@example.nl", "secret");
		// Links Facebook id 100002 to Daan's email through the server script, as another phone
		// would.
		post("checkFbEmail.php", "facebookID", "100002", "email", "daan@example.nl");
		user("Daan", "daan@example.nl");
		tap(start(IncomingRequests.class, null), R.id.incoming_list, 0);
		clickDialog(DialogInterface.BUTTON_POSITIVE);
		user("Anna", "anna@example.nl");
		while (next() != null) {
		}
		// Counting toasts shows that the tap gives only the connected message and sends no new
		// request.
		int toasts = ShadowToast.shownToastCount();
		tap(friends, R.id.friends_list, 0);
		assertEquals("Already connected!", toast());
		assertEquals("no app request follows", toasts + 1, ShadowToast.shownToastCount());
	}

	@Test
	public void infoWindowConnectsAndDisconnectsAcrossRestarts() throws Exception {
		user("Anna", "anna@example.nl");
		main();
		InfoWindow info = start(InfoWindow.class, null);
		Button button = (Button) info.findViewById(R.id.fb_btn);
		assertEquals("Connect", button.getText().toString());
		click(info, R.id.fb_btn);
		assertEquals("Disconnect", button.getText().toString());
		main();
		assertTrue(Utility.mFacebook.isSessionValid());

		info = start(InfoWindow.class, null);
		Button second = (Button) info.findViewById(R.id.fb_btn);
		assertEquals("Disconnect", second.getText().toString());
		click(info, R.id.fb_btn);
		// The label only flips after work that is not done yet when click returns, hence the
		// await.
		await(() -> second.getText().toString().equals("Connect"));
		SharedPreferences prefs = app.getSharedPreferences("MyPrefsFile", 0);
		// The stored state becomes "0", and the next main() must then find no valid session.
		assertEquals("0", prefs.getString("fbstate", null));
		main();
		assertFalse(Utility.mFacebook.isSessionValid());
	}
}
