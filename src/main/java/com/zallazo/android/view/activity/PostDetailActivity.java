/*
 * Shows one post picked from a section's items. The caller passes the whole item list, the
 * section's config and a position; onCreate reads them back from the intent, titles the screen
 * from the config, sets the title text from the post and loads the post's configURL into a
 * PhunWebView. This activity is the web view's listener, and page load errors are only logged.
 */
package com.zallazo.android.view.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.widget.TextView;

import com.zallazo.android.R;
import com.zallazo.android.model.ConfigItem;
import com.zallazo.android.model.ListData;
import com.dorvofen.praisecore.common.PhunWebView;

import java.util.ArrayList;
import java.util.List;

/**
 * A post: its title and its page. The screen is titled with the post's section.
 */
public class PostDetailActivity extends Activity implements PhunWebView.PhunWebViewListener {

	private static final String TAG = "PostDetailActivity";
	private static final String EXTRA_ITEMS = "com.zallazo.android.extra.ITEMS";
	private static final String EXTRA_CONFIG = "com.zallazo.android.extra.CONFIG";
	private static final String EXTRA_POSITION = "com.zallazo.android.extra.POSITION";

	/**
	 * Opens the post at position among the section's items.
	 */
	public static void startActivity(Context context, List<ListData> items, ConfigItem config, int position) {
		final Intent intent = new Intent(context, PostDetailActivity.class);
		// Copied into an ArrayList because the parcelable-list extra takes that type, so any List
		// the caller holds can be passed.
		intent.putParcelableArrayListExtra(EXTRA_ITEMS, new ArrayList<ListData>(items));
		intent.putExtra(EXTRA_CONFIG, config);
		intent.putExtra(EXTRA_POSITION, position);
		context.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_post_detail);

		final Intent intent = getIntent();
		final List<ListData> items = intent.getParcelableArrayListExtra(EXTRA_ITEMS);
		final ConfigItem config = intent.getParcelableExtra(EXTRA_CONFIG);
		// A missing position extra falls back to 0, the first item; the position has to lie within
		// the list's size.
		final ListData post = items.get(intent.getIntExtra(EXTRA_POSITION, 0));
		setTitle(config.title);

		((TextView)findViewById(R.id.postDetail_title)).setText(post.title);
		final PhunWebView page = (PhunWebView)findViewById(R.id.postDetail_page);
		page.setListener(this);
		page.loadUrl(post.configURL);
	}

	@Override
	public void onReceivedError(int errorCode, String description, String failingUrl) {
		// Logs the code, description and failing URL together, so the error is not shown to the
		// user.
		Log.w(TAG, "Page " + failingUrl + " not loaded: " + errorCode + " " + description);
	}

	@Override
	public void onPageFinished(String url) {
	}
}
