/*
 * Shows one section's posts in a PostsListFragment and toggles a progress view from that
 * fragment's fetch-start and fetch-end callbacks. The section comes from the launching intent's
 * extra; without it, the activity builds the root section from string resources. Only on a first
 * creation, with no saved state, does the root screen register for the PRAISE configuration, and
 * does an intent carrying an alert's pid report a positive click for it, so a recreate repeats
 * neither. A menu entry opens SettingsActivity.
 */
package com.zallazo.android.view.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import com.zallazo.android.GCMIntentService;
import com.zallazo.android.R;
import com.zallazo.android.model.ConfigItem;
import com.zallazo.android.view.fragment.PostsListFragment;
import com.dorvofen.alerts.PwAlertsRegister;
import com.dorvofen.praisecore.configmanager.PRAISEConfigManager;
import com.dorvofen.praisecore.configmanager.PRAISEConfigManagerListener;

/**
 * The launcher, and the screen of every section: the section's posts list, with a busy indicator
 * while a page is fetched. Opened without a section it shows the root section from the settings.
 */
public class BaseSectionActivity extends FragmentActivity implements
		PostsListFragment.OnPostListDataFectchListener, PRAISEConfigManagerListener {

	private static final String TAG = "BaseSectionActivity";
	private static final String EXTRA_CONFIG = "com.zallazo.android.extra.CONFIG";
	private static final String LIST_FRAGMENT_TAG = "postsList";
	private static final int MENU_SETTINGS = 1;
	// The root section's rows open deeper sections, whose rows open posts.
	private static final int ROOT_NAV_STAGE = 1;

	/**
	 * Other screens open a deeper section through this; the ConfigItem travels as a parcelable
	 * extra and onCreate reads it back under the same key.
	 */
	public static void startActivity(Context context, ConfigItem config) {
		final Intent intent = new Intent(context, BaseSectionActivity.class);
		intent.putExtra(EXTRA_CONFIG, config);
		context.startActivity(intent);
	}

	private View mProgress;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_section);
		mProgress = findViewById(R.id.section_progress);

		ConfigItem config = getIntent().getParcelableExtra(EXTRA_CONFIG);
		// A missing extra is what marks the launcher start, and it also decides below whether the
		// config registration runs.
		final boolean isRoot = (config == null);
		if (isRoot) {
			config = getRootSection();
		}
		setTitle(config.title);

		final FragmentManager fm = getSupportFragmentManager();
		// Looked up by tag so that a fragment the FragmentManager restored after a recreate is
		// reused, instead of a second one being added on top of it.
		final PostsListFragment frag = (PostsListFragment)fm.findFragmentByTag(LIST_FRAGMENT_TAG);
		if (frag == null) {
			fm.beginTransaction()
					.add(R.id.section_content, PostsListFragment.getFragment(config, this), LIST_FRAGMENT_TAG)
					.commit();
		} else {
			// A fragment restored after a recreate has lost its listener.
			frag.setOnPostListDataFectchListener(this);
		}

		// Null saved state means a fresh start rather than a recreate, so the registration and the
		// alert acknowledgement each happen once per opening.
		if (savedInstanceState == null) {
			if (isRoot) {
				PRAISEConfigManager.register(this, this);
			}
			// Opened from an alert's notification: the alert was acted on.
			final String pid = getIntent().getStringExtra(GCMIntentService.EXTRA_PID);
			if (pid != null) {
				PwAlertsRegister.sendPositiveClick(this, pid);
			}
		}
	}

	/**
	 * Section and title both come from the same string resource, and the nav stage is
	 * ROOT_NAV_STAGE.
	 */
	private ConfigItem getRootSection() {
		final ConfigItem config = new ConfigItem();
		config.section = getString(R.string.root_section_title);
		config.title = getString(R.string.root_section_title);
		config.configURL = getString(R.string.root_feed_url);
		config.setCurrentNavStage(ROOT_NAV_STAGE);
		return config;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		menu.add(Menu.NONE, MENU_SETTINGS, Menu.NONE, R.string.settings);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == MENU_SETTINGS) {
			startActivity(new Intent(this, SettingsActivity.class));
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * The list fragment calls these around each page fetch; mProgress is found in onCreate before
	 * the fragment is added, so it is set by the time they run.
	 */
	@Override
	public void onPostFetchStart() {
		mProgress.setVisibility(View.VISIBLE);
	}

	@Override
	public void onPostFetchEnd() {
		mProgress.setVisibility(View.GONE);
	}

	@Override
	public void onRegisterSuccess() {
	}

	@Override
	public void onRegisterFailure(String errorMessage) {
		Log.w(TAG, "PRAISE config not loaded: " + errorMessage);
	}
}
