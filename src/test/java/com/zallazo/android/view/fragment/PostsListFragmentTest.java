/*
 * Tests the posts list shown inside BaseSectionActivity: section pages cached through Cacher, the
 * empty and offline states, and paging when the list is scrolled to its end. A class-wide stub
 * server logs every GET, and tests compare that log before and after an action to tell whether a
 * fetch happened. Connectivity is switched by setting the shadow ConnectivityManager's active
 * network to null and back. The paging test also stops and restarts the server so that one page
 * request fails.
 */
package com.zallazo.android.view.fragment;

import static com.zallazo.android.Screens.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.zallazo.android.R;
import com.zallazo.android.ctrl.Cacher;
import com.zallazo.android.model.ListData;
import com.zallazo.android.view.activity.BaseSectionActivity;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import stubs.StubServer;

@RunWith(RobolectricTestRunner.class)
public class PostsListFragmentTest {
	/**
	 * The root feed's first-page request as the server logs it; counting it tells whether a launch
	 * fetched.
	 */
	private static final String ROOT_PAGE = "/feeds/root.json?index=0";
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
	public void cachedPageShownAndRowsKeptOnRecreate() throws Exception {
		final BaseSectionActivity first = launch(null).get();
		waitFor(() -> !rows(first).isEmpty());
		List<String> shown = rows(first);
		// Fetches so far, compared after the cached launches.
		int fetches = Collections.frequency(server.gets(), ROOT_PAGE);

		// a second launch within the cache time shows the cached page as it starts, without a fetch
		ActivityController<BaseSectionActivity> second = launch(null);
		// No waitFor here: rows must be present right after setup, which only the cache can
		// supply.
		assertEquals(shown, rows(second.get()));
		second.recreate();
		assertEquals(shown, rows(second.get()));
		// Neither the second launch nor its recreation fetched the root page again.
		assertEquals(fetches, Collections.frequency(server.gets(), ROOT_PAGE));

		// a page cached before the freshness period is shown too, then refreshed
		String feed = new String(Files.readAllBytes(Paths.get("stubs/data/feeds/root.json")), "UTF-8");
		// Backdated by 40000 ms, the entry is past the freshness period, yet its rows show at once
		// and a new fetch follows.
		Cacher.cacheSection(StubServer.BASE_URL + "/feeds/root.json", feed, System.currentTimeMillis() - 40000);
		assertEquals(shown, rows(launch(null).get()));
		assertTrue(Collections.frequency(server.gets(), ROOT_PAGE) > fetches);
	}

	@Test
	public void emptySectionSaysNoResultsAndOfflineShowsDialog() throws Exception {
		final BaseSectionActivity empty = launch(section("empty.json", 0)).get();
		final View noResults = empty.findViewById(R.id.postList_noResults);
		// empty.json has no items, so the no-results view becomes visible.
		waitFor(() -> noResults.getVisibility() == View.VISIBLE);
		assertEquals(empty.getString(R.string.no_results_found), text(empty.getWindow().getDecorView(), R.id.postList_noResults));

		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		// With no active network the launch shows the no-network dialog and sends nothing, as the
		// unchanged GET count shows.
		shadowOf(cm).setActiveNetworkInfo(null);
		int requests = server.gets().size();
		BaseSectionActivity offline = launch(section("section-2.json", 0)).get();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		assertEquals(offline.getString(R.string.no_network_connection), shadowOf(dialog).getMessage().toString());
		assertEquals(requests, server.gets().size());
	}

	@Test
	public void scrollingToTheEndAppendsTheNextPageWithoutRepeats() throws Exception {
		final BaseSectionActivity activity = launch(section("repeats.json", 0)).get();
		final ListView list = list(activity);
		// The first page of repeats.json has five items, and the adapter adds a footer row after
		// them.
		waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
		final ListAdapter adapter = list.getAdapter();
		// five items and the footer, which is not enabled
		assertEquals(6, adapter.getCount());
		// The footer at position 5 is disabled and shows only the more-results view, so it cannot
		// be opened as a post.
		assertFalse(adapter.isEnabled(5));
		assertTrue(adapter.isEnabled(4));
		View footer = adapter.getView(5, null, list);
		assertEquals(View.VISIBLE, footer.findViewById(R.id.sectionList_moreResults).getVisibility());
		assertEquals(View.GONE, footer.findViewById(R.id.sectionList_content).getVisibility());
		// Before scrolling, the next page starting at index 5 has not been requested.
		assertFalse(server.gets().contains("/feeds/repeats.json?index=5"));

		// reaching the end offline sends nothing, and a page that fails comes to nothing; both
		// leave the next page to be asked for again
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo online = cm.getActiveNetworkInfo();
		shadowOf(cm).setActiveNetworkInfo(null);
		// Selecting position 4, the last item, reaches the end of the list; offline this shows the
		// dialog instead of a request.
		list.setSelection(4);
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
		shadowOf(cm).setActiveNetworkInfo(online);
		// With the server stopped the next page request fails, and progress and dimming must be
		// hidden again afterwards.
		server.stop();
		final View progress = activity.findViewById(R.id.section_progress);
		final View dimming = activity.findViewById(R.id.dimmingView);
		try {
			// Scrolling back to 0 and then to 4 triggers the end-of-list load again.
			list.setSelection(0);
			shadowOf(Looper.getMainLooper()).idle();
			list.setSelection(4);
			shadowOf(Looper.getMainLooper()).idle();
			waitFor(() -> progress.getVisibility() == View.GONE && dimming.getVisibility() == View.GONE);
		} finally {
			// Restarted in finally so the rest of the test and the class teardown still have a
			// server.
			server = StubServer.start();
		}
		// Online with the server running, the same scroll asks for index=5 once more.
		list.setSelection(0);
		shadowOf(Looper.getMainLooper()).idle();
		list.setSelection(4);
		// the sixth item arrives, the repeated one left out, and the footer goes
		waitFor(() -> adapter.isEnabled(5));
		assertTrue(server.gets().contains("/feeds/repeats.json?index=5"));
		List<String> titles = new ArrayList<String>();
		for (int i = 0; i < adapter.getCount(); i++) {
			titles.add(((ListData) adapter.getItem(i)).title);
		}
		// Six items in all means the footer is gone and the repeated entry was not added; titles
		// keep feed order.
		assertEquals(6, adapter.getCount());
		assertEquals("[Ferry news, Bridge news, Tunnel news, Canal news, Pier news, Lighthouse news]", titles.toString());
	}
}
