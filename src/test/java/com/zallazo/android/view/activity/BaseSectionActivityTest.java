/*
 * Drives BaseSectionActivity against one stub server shared by the class: the root section
 * launched with no config, a deeper section opened from a row, and a PostDetailActivity opened
 * from a post. Each next activity is built from the intent the previous screen started, its rows
 * are read through the Screens helpers, and waitFor idles the main looper until the feed rows
 * appear.
 */
package com.zallazo.android.view.activity;

import static com.zallazo.android.Screens.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;
import android.widget.ListView;

import com.dorvofen.core.internal.CoreServiceDriver;
import com.dorvofen.praisecore.common.PhunWebView;
import com.zallazo.android.R;

import java.io.IOException;
import java.util.List;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.StubServer;

@RunWith(RobolectricTestRunner.class)
public class BaseSectionActivityTest {
	/**
	 * Static so one server serves every test; its gets() log accumulates across them.
	 */
	private static StubServer server;

	@BeforeClass
	public static void startServer() throws IOException {
		server = StubServer.start();
	}

	@AfterClass
	public static void stopServer() {
		server.stop();
	}

	@Test
	public void launchShowsRootRowsAndStartsSession() throws Exception {
		final BaseSectionActivity activity = launch(null).get();
		waitFor(() -> !rows(activity).isEmpty());
		assertEquals("Zallazo", activity.getTitle().toString());
		List<String> rows = rows(activity);
		assertEquals("Harbour | Latest stories about harbour.", rows.get(0));
		assertEquals("Markets | Latest stories about markets.", rows.get(1));
		// The first page of a feed is requested with index=0.
		assertTrue(server.gets().contains("/feeds/root.json?index=0"));

		// Draining the core service sends the queued session-start event to the analytics
		// endpoint.
		new CoreServiceDriver(RuntimeEnvironment.getApplication()).drain(10000);
		assertTrue(server.postsTo("/analytics/events").stream().anyMatch(b -> b.contains("\"SESSION_START\"")));
	}

	@Test
	public void rowsOpenDeeperSectionThenPost() throws Exception {
		final BaseSectionActivity root = launch(null).get();
		waitFor(() -> !rows(root).isEmpty());
		ListView list = list(root);
		// Clicking the first root row starts another BaseSectionActivity rather than a post
		// screen.
		list.performItemClick(list.getChildAt(0), 0, 0);
		Intent opened = shadowOf(root).getNextStartedActivity();
		assertEquals(BaseSectionActivity.class.getName(), opened.getComponent().getClassName());

		final BaseSectionActivity section = Robolectric.buildActivity(BaseSectionActivity.class, opened).setup().get();
		waitFor(() -> !rows(section).isEmpty());
		assertEquals("Harbour", section.getTitle().toString());
		assertTrue(server.gets().contains("/feeds/section-1.json?index=0"));
		assertEquals("Harbour story 2 | Story 2 of the harbour section.", rows(section).get(1));
		list = list(section);
		// A post row in the section opens PostDetailActivity instead, here for the second item.
		list.performItemClick(list.getChildAt(1), 1, 1);
		opened = shadowOf(section).getNextStartedActivity();
		assertEquals(PostDetailActivity.class.getName(), opened.getComponent().getClassName());

		PostDetailActivity post = Robolectric.buildActivity(PostDetailActivity.class, opened).setup().get();
		assertEquals("Harbour story 2", text(post.getWindow().getDecorView(), R.id.postDetail_title));
		// PhunWebView's first child is its WebView, which must have loaded the page for section 1,
		// post 2.
		WebView web = (WebView) ((PhunWebView) post.findViewById(R.id.postDetail_page)).getChildAt(0);
		assertEquals("http://127.0.0.1:18080/pages/post-1-2.html", shadowOf(web).getLastLoadedUrl());
	}
}
