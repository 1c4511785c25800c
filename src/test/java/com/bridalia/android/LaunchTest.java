/*
 * Checks that the activity the package manager gives as launcher opens on the login form: email
 * and password fields, a Login button and a Register button.
 */
package com.bridalia.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.Button;

import org.junit.Test;
import org.robolectric.Robolectric;

public class LaunchTest extends AppTest {

	@Test
	public void launcherActivityOpensWithTheLoginForm() throws Exception {
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		// The class is read from the launch intent, so the test follows any change of launcher
		// activity.
		Activity launcher = Robolectric.buildActivity(Class.forName(
				launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup().get();
		for (int id : new int[] { R.id.emailField, R.id.passwordField, R.id.login_btn, R.id.register_btn }) {
			assertTrue(launcher.findViewById(id).isShown());
		}
		assertEquals("Login", ((Button) launcher.findViewById(R.id.login_btn)).getText().toString());
		assertEquals("Register", ((Button) launcher.findViewById(R.id.register_btn)).getText().toString());
	}
}
