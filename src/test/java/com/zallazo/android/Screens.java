package com.zallazo.android;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.zallazo.android.model.ConfigItem;
import com.zallazo.android.view.activity.BaseSectionActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** Test support: launches sections and reads what their screens show. */
public final class Screens {

	/**
	 * Static helpers only; never instantiated.
	 */
	private Screens() {
	}

	/** Idles the main looper until the condition holds (10 s at most). */
	public static void waitFor(Callable<Boolean> condition) throws Exception {
		// At most 400 × 25 ms = 10 s. The condition is checked once more after the loop, so one
		// met on the last turn still passes.
		for (int i = 0; i < 400 && !condition.call(); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(25);
		}
		if (!condition.call()) {
			throw new AssertionError("timed out");
		}
	}

	/** Launches the section as a row would open it; the root section when config is null. */
	public static ActivityController<BaseSectionActivity> launch(ConfigItem config) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), BaseSectionActivity.class);
		if (config != null) {
			intent.putExtra("com.zallazo.android.extra.CONFIG", config);
		}
		return Robolectric.buildActivity(BaseSectionActivity.class, intent).setup();
	}

	public static ConfigItem section(String feed, int stage) {
		ConfigItem config = new ConfigItem();
		config.title = feed;
		// Points the section at the feeds folder of the local test server.
		config.configURL = "http://127.0.0.1:18080/feeds/" + feed;
		config.setCurrentNavStage(stage);
		return config;
	}

	public static ListView list(Activity activity) {
		return (ListView) activity.findViewById(android.R.id.list);
	}

	/** The visible post rows, each as "title | description". */
	public static List<String> rows(Activity activity) {
		List<String> rows = new ArrayList<String>();
		ListView list = list(activity);
		// A missing list gives an empty result rather than an exception.
		for (int i = 0; list != null && i < list.getChildCount(); i++) {
			View row = list.getChildAt(i);
			// Only rows with visible content count, so the loading footer, whose content is GONE,
			// is left out.
			if (row.findViewById(R.id.sectionList_content).getVisibility() == View.VISIBLE) {
				rows.add(text(row, R.id.txt_title) + " | " + text(row, R.id.txt_description));
			}
		}
		return rows;
	}

	public static String text(View view, int id) {
		// Expects a TextView under that id. Any other view fails the cast.
		return ((TextView) view.findViewById(id)).getText().toString();
	}
}
