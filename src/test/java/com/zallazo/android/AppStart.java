package com.zallazo.android;

import com.zallazo.android.view.activity.BaseSectionActivity;
import com.dorvofen.core.internal.CoreServiceDriver;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.StubServer;

/**
 * The app's start on the Robolectric host, run outside the tests by its main: starts the stand-in
 * server, launches the launcher as a phone would (the manifest's Application starts the SDKs),
 * waits for the first page and prints what the screen shows.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

	/**
	 * Run through JUnitCore so the Robolectric runner sets up the Android environment. The exit
	 * code is 0 only when every test passed.
	 */
	public static void main(String[] args) throws Exception {
		// up before the app starts, so the SDKs' start reaches it too
		StubServer server = StubServer.start();
		Result result = JUnitCore.runClasses(AppStart.class);
		server.stop();
		for (org.junit.runner.notification.Failure failure : result.getFailures()) {
			System.out.println(failure.getTrace());
		}
		System.exit(result.wasSuccessful() ? 0 : 1);
	}

	@Test
	public void start() throws Exception {
		// setup() drives the activity through create, start and resume.
		final BaseSectionActivity activity = Robolectric.buildActivity(BaseSectionActivity.class).setup().get();
		// Rows fill in asynchronously after setup.
		Screens.waitFor(() -> !Screens.rows(activity).isEmpty());
		System.out.println("== " + activity.getTitle());
		for (String row : Screens.rows(activity)) {
			System.out.println("  " + row);
		}
		// the host runs the SDK session's queued tasks: the stand-in prints what they post
		new CoreServiceDriver(RuntimeEnvironment.getApplication()).drain(10000);
	}
}
