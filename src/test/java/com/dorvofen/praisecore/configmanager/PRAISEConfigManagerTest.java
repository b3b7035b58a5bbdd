/*
 * Tests PRAISEConfigManager registration and the update dialogs it raises from the fetched config.
 * register() is a shared helper, also used by UtilitiesTest, that calls
 * PRAISEConfigManager.register and idles the main looper until the listener reports success or
 * failure. Registration succeeds only after initialize and with a server answering CONFIG_URL.
 * serve() writes a custom config into a temporary folder, serves it and registers, so each dialog
 * test sets its own minimum and newest build numbers.
 */
package com.dorvofen.praisecore.configmanager;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Looper;

import com.dorvofen.praisecore.configmanager.SocialConfig.MissingConfigException;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import stubs.StubServer;

@RunWith(RobolectricTestRunner.class)
public class PRAISEConfigManagerTest {
	/**
	 * Address the stub server answers with the praise config; UtilitiesTest initializes with it
	 * too.
	 */
	public static final String CONFIG_URL = StubServer.BASE_URL + "/praise/config.json";

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();
	private StubServer server;
	private Activity activity;

	@Before
	public void setUp() {
		activity = Robolectric.buildActivity(Activity.class).setup().get();
	}

	@After
	public void tearDown() {
		if (server != null) {
			server.stop();
		}
	}

	/** Registers and waits (bounded) for the listener: "ok" or the failure message. */
	public static String register(Activity activity) throws InterruptedException {
		// A one-element array lets the anonymous listener store the result that the loop polls.
		final String[] result = new String[1];
		PRAISEConfigManager.register(activity, new PRAISEConfigManagerListener() {
			public void onRegisterSuccess() {
				result[0] = "ok";
			}
			public void onRegisterFailure(String errorMessage) {
				result[0] = errorMessage;
			}
		});
		// Up to 500 rounds of a 10 ms sleep plus a main-looper idle, about 5 s; a listener that
		// never fires leaves null as the result.
		for (int i = 0; i < 500 && result[0] == null; i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
		return result[0];
	}

	@Test
	public void registerLoadsTheServerConfig() throws Exception {
		// Clearing the static configManager by reflection removes any initialize from an earlier
		// test, so the not-initialized failure is reached.
		Field field = PRAISEConfigManager.class.getDeclaredField("configManager");
		field.setAccessible(true);
		field.set(null, null);
		assertNull(PRAISEConfigManager.getConfigManager());
		assertEquals(UpdateDialogStrings.errorNotInitialized, register(activity));

		PRAISEConfigManager.initialize(activity, CONFIG_URL);
		assertEquals(UpdateDialogStrings.errorRegisterFailed, register(activity)); // no server yet
		server = StubServer.start();
		assertEquals("ok", register(activity));
		// ServerJsonManager and SocialConfig read the config that register loaded without being
		// handed it.
		ServerJsonManager json = new ServerJsonManager();
		assertEquals("Zallazo", json.getInformationAppName());
		assertEquals(3, json.getUpgradeDaysToRemind());
		assertEquals(Integer.valueOf(1), json.getVersionsBuildNumber());
		assertEquals("tw-consumer-key", new SocialConfig().getTwitterConsumerKey());
		// A key missing from the config throws MissingConfigException instead of returning null.
		try {
			new SocialConfig().getFacebookAppId();
			fail();
		} catch (MissingConfigException expected) {
		}
		assertNull(ShadowAlertDialog.getLatestAlertDialog()); // the app's build 1 is the newest
	}

	/**
	 * Writes a config whose feedback section sets minimumBuild and whose versions list holds
	 * newestBuild, serves it from the temporary folder and registers.
	 */
	private void serve(int minimumBuild, int newestBuild) throws Exception {
		File praise = folder.newFolder("praise");
		Files.writeString(new File(praise, "config.json").toPath(), "{\"information\": {\"name\": \"Zallazo\","
				+ " \"storeUrl\": \"market://details?id=com.zallazo.android\"}, \"feedback\": {\"minimumVersionBuildNumber\": "
				+ minimumBuild + ", \"upgradeDaysToRemindUser\": 3}, \"versions\": [{\"buildNumber\": " + newestBuild + "}]}");
		server = StubServer.start(folder.getRoot());
		PRAISEConfigManager.initialize(activity, CONFIG_URL);
		assertEquals("ok", register(activity));
	}

	@Test
	public void upgradeDialogBelowMinimumBuild() throws Exception {
		// The app's build 1 is below minimum 2, so the forced upgrade dialog appears, with the app
		// name from the config in its message.
		serve(2, 2);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Please Update Your App", shadowOf(dialog).getTitle());
		assertEquals("We've made some great improvements to Zallazo. Unfortunately your version is no longer "
				+ "supported.\n\nPlease upgrade to the new, enhanced version to continue using.",
				shadowOf(dialog).getMessage());
		assertEquals("Upgrade", dialog.getButton(AlertDialog.BUTTON_POSITIVE).getText());
		// Upgrade starts an activity whose data is the storeUrl from the config.
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("market://details?id=com.zallazo.android",
				shadowOf(activity).getNextStartedActivity().getDataString());
	}

	@Test
	public void updateDialogNotShownAgainAfterLater() throws Exception {
		// Build 1 meets minimum 1 but newest is 2, so the optional dialog with Update and Later
		// appears.
		serve(1, 2);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("A new version of Zallazo is available.", shadowOf(dialog).getMessage());
		assertEquals("Update", dialog.getButton(AlertDialog.BUTTON_POSITIVE).getText());
		assertEquals("Later", dialog.getButton(AlertDialog.BUTTON_NEGATIVE).getText());
		dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();

		assertEquals("ok", register(activity));
		// Registering again right after Later shows no new dialog: the latest is still the same
		// instance.
		assertSame(dialog, ShadowAlertDialog.getLatestAlertDialog());
		activity.getSharedPreferences("PRAISEConfigManager", 0).edit() // the 3 reminder days pass
				.putLong("updateLaterTime", System.currentTimeMillis() - 3 * 86400000L).commit();
		// With updateLaterTime 3 days (259200000 ms) back, matching upgradeDaysToRemindUser 3,
		// registering shows a new dialog.
		assertEquals("ok", register(activity));
		assertNotSame(dialog, ShadowAlertDialog.getLatestAlertDialog());
	}
}
