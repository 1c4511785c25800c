/*
 * Tests what works without the server. It covers the registration colour picker and its saved
 * preference, the refusal of white, keeping a picked background photo, the repeating alarm and its
 * wake lock, and Main's buttons and rows that lead to the wallpaper chooser or the info screen. It
 * also checks that each screen tells the user when there is no network.
 */
package com.bridalia.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.PowerManager;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.SeekBar;

import com.bridalia.android.ColorPicker.ColorPickerDialog;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.ShadowToneGenerator;

public class LocalJobsTest extends AppTest {

	/**
	 * The chooser is opened by an implicit intent, so next() reports this action.
	 */
	static final String CHOOSER = "android.service.wallpaper.LIVE_WALLPAPER_CHOOSER";

	static int colour(View view) {
		// Assumes a plain colour background, as setBackgroundColor sets.
		return ((ColorDrawable) view.getBackground()).getColor();
	}

	ColorPickerDialog openPicker(Registration registration) {
		click(registration, R.id.color_button);
		// Relies on the click having opened this picker as the newest dialog.
		return (ColorPickerDialog) ShadowAlertDialog.getLatestAlertDialog();
	}

	@Test
	public void colourPickerSetsTheChosenColourAndCancelKeepsIt() {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
		// The stored colour seeds the picker: alpha 0x80, red 0x11, green 0x22, blue 0x33.
		prefs.edit().putInt("dialog", 0x80112233).commit();
		Registration registration = start(Registration.class, null);
		ColorPickerDialog picker = openPicker(registration);
		SeekBar alpha = (SeekBar) picker.findViewById(R.id.alpha_bar);
		SeekBar red = (SeekBar) picker.findViewById(R.id.red_bar);
		// Registration shows the alpha bar, so the translucency is kept.
		assertEquals(View.VISIBLE, alpha.getVisibility());
		assertEquals(0x80, alpha.getProgress());
		// Red 0xff turns 0x80112233 into 0x80ff2233, and the seek bar listener repaints the
		// preview.
		red.setProgress(0xff);
		assertEquals(0x80ff2233, colour(picker.findViewById(R.id.color_preview)));
		clickDialog(DialogInterface.BUTTON_POSITIVE);
		assertEquals(0x80ff2233, colour(registration.findViewById(R.id.color_button)));
		assertEquals(0x80ff2233, prefs.getInt("dialog", 0));
		assertEquals(0x80ff2233, registration.myColor);

		picker = openPicker(registration);
		((SeekBar) picker.findViewById(R.id.red_bar)).setProgress(0);
		// Cancel drops the red change, so the button and the preference keep the earlier colour.
		clickDialog(DialogInterface.BUTTON_NEGATIVE);
		assertEquals(0x80ff2233, colour(registration.findViewById(R.id.color_button)));
		assertEquals(0x80ff2233, prefs.getInt("dialog", 0));
	}

	@Test
	public void registrationLeftAtWhiteHasNoColour() {
		Registration registration = start(Registration.class, null);
		type(registration, R.id.name, "Anna");
		type(registration, R.id.emailField, "anna@example.nl");
		type(registration, R.id.passwordField, "secret");
		click(registration, R.id.reg_btn);
		assertEquals("No color selected", toast());
	}

	@Test
	public void thePickedBackgroundPhotoIsKept() {
		InfoWindow info = start(InfoWindow.class, null);
		click(info, R.id.getWallpaper);
		// The pick request is captured instead of reaching a gallery, and its result is fed back
		// directly.
		Intent pick = shadowOf(info).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		assertEquals("image/*", pick.getType());
		Uri photo = Uri.parse("content://media/external/images/media/7");
		shadowOf(info).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(photo));
		// Only the photo's URI is kept, as a string.
		assertEquals(photo.toString(),
				app.getSharedPreferences("MyPrefsFile", 0).getString("bitmapstring", null));
	}

	@Test
	public void theAlarmRingsEveryFiveSecondsUntilCancelled() {
		Alarm alarm = new Alarm();
		int[] rung = new int[1];
		alarm.SetAlarm(app, () -> rung[0]++);
		ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(AlarmManager.class));
		ShadowAlarmManager.ScheduledAlarm scheduled = alarms.peekNextScheduledAlarm();
		// 5000 ms is the five-second repeat.
		assertEquals(5000, scheduled.interval);
		alarms.fireAlarm(scheduled);
		idle(0);
		PowerManager.WakeLock lock = ShadowPowerManager.getLatestWakeLock();
		// The receiver took the wake lock once and released it by the time the looper went idle,
		// after playing one tone.
		assertEquals(1, shadowOf(lock).getTimesHeld());
		assertFalse(lock.isHeld());
		assertEquals(1, ShadowToneGenerator.getPlayedTones().size());
		assertEquals("the receiver the system made calls the listener", 1, rung[0]);
		alarm.CancelAlarm(app);
		assertNull(alarms.peekNextScheduledAlarm());
	}

	@Test
	public void mainsButtonsOpenTheWallpaperChooserAndTheInfoWindow() {
		click(main(), R.id.set_btn);
		assertEquals("Selecteer 'Bridalia' uit de lijst om te starten", toast());
		// main() gives a fresh Main for each check, and both the set button and row 4 lead to the
		// chooser.
		assertEquals(CHOOSER, next());
		tap(main(), R.id.main_list, 4);
		assertEquals(CHOOSER, next());
		click(main(), R.id.info_button);
		assertEquals("InfoWindow", next());
	}

	@Test
	public void offlineTheAppSaysSoInsteadOfAskingTheServer() {
		// A null active network makes CheckOnline report offline on every screen.
		shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
		Main main = main();
		AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Internet Connection Error", shadowOf(alert).getTitle().toString());
		// The offline alert uses AlertDialogManager's failure icon, meaning status false was
		// passed.
		assertEquals(R.drawable.no, shadowOf(alert).getIconId());
		// All five rows check the network before doing anything.
		for (int position = 0; position < 5; position++) {
			tap(main, R.id.main_list, position);
			assertEquals("No network connection", toast());
		}
		register("Anna", "anna@example.nl", "secret");
		assertEquals("No network connection!", toast());
		login("anna@example.nl", "secret");
		assertEquals("No network connection!", toast());
		assertNull(next());
	}
}
