/*
 * Robolectric tests of the alerts flow, run through the app's GCMIntentService against a
 * StubServer: registering and unregistering the device, retrying failed posts, re-registering
 * after an app update, turning an incoming alert into a notification, posting acknowledged alerts
 * once a location is known, subscription groups, and the manifest check. setUp takes the
 * registration intent the app's launch produced, so every test starts from it. postsBefore marks
 * how many posts the shared server held when the test began, and postsTo reads only later ones.
 * gcmIntentsTaken counts the service intents nextGcmIntent has already handed out.
 */
package com.dorvofen.alerts;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import com.dorvofen.alerts.models.PwSubscription;
import com.dorvofen.core.PwCoreSession;
import com.dorvofen.core.exceptions.NoDataException;
import com.dorvofen.core.internal.CoreServiceDriver;
import com.zallazo.android.GCMIntentService;
import com.zallazo.android.view.activity.BaseSectionActivity;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLog;

import stubs.StubServer;

/**
 * Alerts through the app's own GCMIntentService: a GCM broadcast reaches
 * GCMBroadcastReceiver, whose service intent is run with Robolectric.buildService.
 */
@RunWith(RobolectricTestRunner.class)
public class PwAlertsTest {
	/**
	 * These are paths on the stub server whose posted bodies the tests read back.
	 */
	private static final String REGISTRATIONS = "/alerts/registrations";
	private static final String SUBSCRIPTIONS = "/alerts/subscriptions";

	// Up before the app starts, so the launch's own registration reaches GCM in every test.
	private static StubServer server;
	private Application app;
	private Intent launchRegistration;
	/**
	 * getAllStartedServices lists every start so far, so this index skips the GCMIntentService
	 * intents that have already been returned.
	 */
	private int gcmIntentsTaken;
	private int postsBefore;

	@BeforeClass
	public static void startServer() throws IOException {
		server = StubServer.start();
	}

	@AfterClass
	public static void stopServer() {
		server.stop();
	}

	@Before
	public void setUp() throws Exception {
		app = RuntimeEnvironment.getApplication();
		// Posts from earlier tests stay on the class-wide server, so later reads skip the first
		// postsBefore of them.
		postsBefore = server.posts().size();
		// Taken before each test body, so the launch's registration is consumed here and the
		// test's later calls get only their own intents.
		launchRegistration = nextGcmIntent();
	}

	@Test
	public void freshInstallRegistersWithGcmAndAlertsThenUnregisters() throws Exception {
		String token = launchRegistration.getStringExtra("registration_id");
		assertTrue(token.contains("884421573904")); // the sender id of gcmsettings.json
		// Once handed to the service, the token is posted to the registrations path along with an
		// empty subscription list, as the asserts below check.
		deliver(launchRegistration);

		JSONObject body = new JSONObject(postsTo(REGISTRATIONS).get(0));
		assertEquals("zallazo", body.getString("applicationId"));
		assertEquals(token, body.getString("deviceToken"));
		assertEquals(PwCoreSession.getInstance().getSessionData().getDeviceId(), body.getString("deviceId"));
		assertTrue(body.getBoolean("isOptIn"));
		assertEquals(0, new JSONObject(postsTo(SUBSCRIPTIONS).get(0)).getJSONArray("subscriptions").length());
		assertTrue(PwAlertsRegister.hasRegistered(app));
		assertNull(PwAlertsRegister.getStartCalls(app));

		// Unregistering starts another GCMIntentService command, which posts the same token with
		// isOptIn false as the second registration body.
		PwAlertsRegister.unregister(app);
		deliver(nextGcmIntent());
		body = new JSONObject(postsTo(REGISTRATIONS).get(1));
		assertEquals(token, body.getString("deviceToken"));
		assertFalse(body.getBoolean("isOptIn"));
		assertFalse(PwAlertsRegister.hasRegistered(app));
	}

	@Test
	public void failedAlertsPostIsRetriedAndAnAppUpdateReregisters() throws Exception {
		String token = launchRegistration.getStringExtra("registration_id");
		// With the server down the registration post fails; the finally block restarts the server
		// even if deliver throws, and resets postsBefore to 0 because the new server has recorded
		// nothing yet.
		server.stop();
		try {
			deliver(launchRegistration);
		} finally {
			server = StubServer.start();
			postsBefore = 0;
		}
		assertFalse(PwAlertsRegister.hasRegistered(app));

		// The next launch retries the failed registration, so exactly one registration body
		// reaches the new server.
		launch();
		deliver(nextGcmIntent());
		assertEquals(1, postsTo(REGISTRATIONS).size());
		assertTrue(PwAlertsRegister.hasRegistered(app));

		// Raising versionCode makes the next launch look like an app update, which first posts the
		// old token opted out.
		shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionCode = 2;
		launch();
		deliver(nextGcmIntent());
		JSONObject body = new JSONObject(postsTo(REGISTRATIONS).get(1));
		assertEquals(token, body.getString("deviceToken"));
		assertFalse(body.getBoolean("isOptIn"));
		// then GCM is asked for a new registration, which is posted opted in
		Intent reregistration = nextGcmIntent();
		String newToken = reregistration.getStringExtra("registration_id");
		assertNotEquals(token, newToken);
		deliver(reregistration);
		body = new JSONObject(postsTo(REGISTRATIONS).get(2));
		assertEquals(newToken, body.getString("deviceToken"));
		assertTrue(body.getBoolean("isOptIn"));
		assertTrue(PwAlertsRegister.hasRegistered(app));

		// the next update's deregistration fails, and the next launch retries it
		shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionCode = 3;
		// After the server restart, the retried opt-out of newToken is the first post the fresh
		// server sees, and the service intent taken next carries yet another token.
		launch();
		Intent unregistration = nextGcmIntent();
		server.stop();
		try {
			deliver(unregistration);
		} finally {
			server = StubServer.start();
			postsBefore = 0;
		}
		launch();
		Intent registration = nextGcmIntent();
		body = new JSONObject(postsTo(REGISTRATIONS).get(0));
		assertEquals(newToken, body.getString("deviceToken"));
		assertFalse(body.getBoolean("isOptIn"));
		assertNotEquals(newToken, registration.getStringExtra("registration_id"));
	}

	@Test
	public void incomingAlertIsNotifiedWithItsPidOrEndsInTheErrorCallback() throws Exception {
		// The alert's data is fetched from the server at /files/zallazo/events/ plus the pid plus
		// .json before the notification is built.
		deliver(alert("pid-100", "The harbour is closed."));
		assertTrue(server.gets().contains("/files/zallazo/events/pid-100.json"));
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification notification = shadowOf(nm).getAllNotifications().get(0);
		assertEquals("The harbour is closed.", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		// The notification's content intent opens BaseSectionActivity with the pid as an extra,
		// the path by which the alert is acknowledged.
		Intent open = shadowOf(notification.contentIntent).getSavedIntent();
		assertEquals(BaseSectionActivity.class.getName(), open.getComponent().getClassName());
		assertEquals("pid-100", open.getStringExtra(GCMIntentService.EXTRA_PID));
		// tapping it opens the launcher, which acknowledges the alert
		Robolectric.buildActivity(BaseSectionActivity.class, open).setup();
		// Launching with that intent calls sendPositiveClick, which leaves the pid in the
		// AlertsManager pid cache.
		assertEquals(Arrays.asList("pid-100"), Arrays.asList(AlertsManager.getPidCache(app)));

		// Cleared so that the last GCMIntentService log entries read below belong to the failing
		// alerts.
		ShadowLog.clear();
		// The server has no data for pid-404, so the fetch ends in a logged IOException and no
		// second notification appears.
		deliver(alert("pid-404", "Gone."));
		assertEquals(1, shadowOf(nm).getAllNotifications().size());
		List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("GCMIntentService");
		assertTrue(logs.get(logs.size() - 1).throwable instanceof IOException);
		// a pid whose data the server holds empty
		deliver(alert("pid-300", "Empty."));
		logs = ShadowLog.getLogsForTag("GCMIntentService");
		assertTrue(logs.get(logs.size() - 1).throwable instanceof NoDataException);
		assertEquals(1, shadowOf(nm).getAllNotifications().size());
	}

	@Test
	public void acknowledgedAlertsPostOneEventPerPidOnceLocated() throws Exception {
		CoreServiceDriver driver = new CoreServiceDriver(app);
		// Runs the launch's own CoreService work first, so the two clicks below are what the next
		// drain handles.
		driver.drain(10000); // the launch's own task first
		PwAlertsRegister.sendPositiveClick(app, "pid-100");
		PwAlertsRegister.sendPositiveClick(app, "pid-200");
		driver.drain(10000); // the task now waits for a location
		// No location is known yet, so both pids are still held in the cache.
		assertEquals(2, AlertsManager.getPidCache(app).length);

		Location location = new Location(LocationManager.GPS_PROVIDER);
		location.setLatitude(52.37);
		location.setLongitude(4.89);
		location.setAccuracy(10);
		location.setTime(System.currentTimeMillis());
		// Once the simulated location arrives, the waiting task posts one MAAS_ALERTS event per
		// cached pid with that location and then empties the cache.
		shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(location);
		driver.drain(10000);

		List<String> pids = new ArrayList<String>();
		// Other analytics events share this path, so only MAAS_ALERTS ones are collected, in the
		// order they were posted.
		for (String body : postsTo("/analytics/events")) {
			JSONObject event = new JSONObject(body);
			if (event.getString("type").equals("MAAS_ALERTS")) {
				assertEquals(52.37, event.getJSONObject("location").getDouble("latitude"), 0.001);
				pids.add(event.getString("pid"));
			}
		}
		assertEquals(Arrays.asList("pid-100", "pid-200"), pids);
		assertEquals(0, AlertsManager.getPidCache(app).length);
	}

	@Test
	public void subscriptionGroupsAreReadAndOnlySubscribedIdsSaved() throws Exception {
		// The stub server offers three groups; after the second is marked subscribed, only its id
		// is sent, as a one-element list.
		ArrayList<PwSubscription> groups = PwAlertsSubscriptions.getSubscriptionGroups(app);
		assertEquals(3, groups.size());
		assertEquals("sub-sports", groups.get(1).getId());
		assertEquals("Sports scores", groups.get(1).getName());

		groups.get(1).setSubscribed(true);
		PwAlertsSubscriptions.saveSubscriptions(app, groups);
		JSONObject body = new JSONObject(postsTo(SUBSCRIPTIONS).get(0));
		assertEquals("[\"sub-sports\"]", body.getJSONArray("subscriptions").toString());
	}

	@Test
	public void manifestCheckPassesOnTheAppAndNamesAMissingPermission() throws Exception {
		// granted at install, as a phone does with what the manifest asks for
		shadowOf(app).grantPermissions(app.getPackageManager()
				.getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions);
		// The check passes once every requested permission is granted.
		PwAlertsModule.validateManifestAlertsSetup(app);

		// Denying the app's C2D_MESSAGE permission makes the check throw with a message naming it;
		// fail() catches the case where it passes anyway.
		shadowOf(app).denyPermissions("com.zallazo.android.permission.C2D_MESSAGE");
		try {
			PwAlertsModule.validateManifestAlertsSetup(app);
			fail();
		} catch (IllegalStateException e) {
			assertTrue(e.getMessage().contains("does not use permission com.zallazo.android.permission.C2D_MESSAGE"));
		}
	}

	/** The next launch of the app. */
	private void launch() {
		// Starts the core session again with the alerts module, as a new launch of the app would.
		PwCoreSession.getInstance().start(app, "zallazo", PwAlertsModule.getInstance());
	}

	/** Sends a push message as the push service does and returns the service intent it led to. */
	private Intent alert(String pid, String text) throws InterruptedException {
		// The pid and the text travel as the data.pid and data.alert extras of a RECEIVE broadcast
		// aimed at the app's own package.
		Intent intent = new Intent("com.google.android.c2dm.intent.RECEIVE");
		intent.setPackage(app.getPackageName());
		intent.putExtra("data.pid", pid);
		intent.putExtra("data.alert", text);
		app.sendBroadcast(intent);
		return nextGcmIntent();
	}

	/** Waits (bounded) for the next intent GCMBroadcastReceiver started GCMIntentService with. */
	private Intent nextGcmIntent() throws InterruptedException {
		// Polls up to 500 times at 20 ms, about 10 seconds, idling the main looper each round so
		// queued broadcasts reach GCMBroadcastReceiver.
		for (int i = 0; i < 500; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			List<Intent> gcm = new ArrayList<Intent>();
			for (Intent intent : shadowOf(app).getAllStartedServices()) {
				if (GCMIntentService.class.getName().equals(intent.getComponent().getClassName())) {
					gcm.add(intent);
				}
			}
			// The list holds every GCMIntentService start so far, so a new one exists only when
			// its size is larger than the count already taken.
			if (gcm.size() > gcmIntentsTaken) {
				return gcm.get(gcmIntentsTaken++);
			}
			Thread.sleep(20);
		}
		throw new AssertionError("GCMIntentService was not started");
	}

	/** Runs the service with the intent and waits (bounded) until it has handled it. */
	private void deliver(Intent intent) throws InterruptedException {
		// Each call builds a fresh service instance, so start id 1 is used every time.
		ServiceController<GCMIntentService> controller = Robolectric.buildService(GCMIntentService.class, intent)
				.create().startCommand(0, 1);
		// Waits up to about 10 seconds for the service to stop itself, the sign it has handled the
		// intent; destroying it and idling then let its main-thread callbacks run.
		for (int i = 0; i < 500 && !shadowOf(controller.get()).isStoppedBySelf(); i++) {
			Thread.sleep(20);
		}
		controller.destroy();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The bodies posted to the path since this test began. */
	private List<String> postsTo(String path) {
		List<String> bodies = new ArrayList<String>();
		List<StubServer.Post> posts = server.posts();
		// Skips the posts recorded before the test began; with postsBefore at 0 after a server
		// restart, all of the new server's posts are read.
		for (StubServer.Post post : posts.subList(postsBefore, posts.size())) {
			if (post.path.equals(path)) {
				bodies.add(post.body);
			}
		}
		return bodies;
	}
}
