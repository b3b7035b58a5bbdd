/*
 * Adds SettingsFragment into the window's content view and acts as its NetworkLoginCallback,
 * turning each network login or logout into a short Toast whose text is formatted with that
 * network.
 */
package com.zallazo.android.view.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.widget.Toast;

import com.zallazo.android.R;
import com.zallazo.android.view.fragment.SettingsFragment;
import com.dorvofen.praisepocketshare.PocketShareSession;

/**
 * Hosts the settings screen and tells of each network login and logout with a short Toast.
 */
public class SettingsActivity extends FragmentActivity implements SettingsFragment.NetworkLoginCallback {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Only on a first creation: after a recreate the FragmentManager restores the fragment
		// itself, and adding it again would stack a second copy.
		if (savedInstanceState == null) {
			getSupportFragmentManager().beginTransaction()
					.add(android.R.id.content, SettingsFragment.getInstance())
					.commit();
		}
	}

	@Override
	public void onNetworkLogin(PocketShareSession.PraisePocketShareNetwork network) {
		Toast.makeText(this, getString(R.string.settings_loggedIn, network), Toast.LENGTH_SHORT).show();
	}

	@Override
	public void onNetworkLogout(PocketShareSession.PraisePocketShareNetwork network) {
		Toast.makeText(this, getString(R.string.settings_loggedOut, network), Toast.LENGTH_SHORT).show();
	}
}
