/*
 * Checks that the settings login button toggles between Login and Logout with a toast for each
 * change, and that after recreate the label and the next click follow the kept login state rather
 * than starting over.
 */
package com.zallazo.android.view.activity;

import static org.junit.Assert.*;

import android.widget.Button;

import com.zallazo.android.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {

	@Test
	public void buttonLogsInThenOut() {
		ActivityController<SettingsActivity> controller = Robolectric.buildActivity(SettingsActivity.class).setup();
		Button button = (Button) controller.get().findViewById(R.id.settings_facebookBtn);
		assertEquals("Login", button.getText().toString());

		// One click logs in: the label flips and a toast reports the provider.
		button.performClick();
		assertEquals("Logout", button.getText().toString());
		assertEquals("Logged in (PRAISE_FACEBOOK)", ShadowToast.getTextOfLatestToast());

		// the label follows the kept login state on a new screen
		controller.recreate();
		button = (Button) controller.get().findViewById(R.id.settings_facebookBtn);
		assertEquals("Logout", button.getText().toString());
		// The click on the recreated screen logs out, so the kept state also decides the action.
		button.performClick();
		assertEquals("Login", button.getText().toString());
		assertEquals("Logged out (PRAISE_FACEBOOK)", ShadowToast.getTextOfLatestToast());
	}
}
