package com.zallazo.android.view.fragment;

import android.app.AlertDialog;
import android.support.v4.app.Fragment;

/**
 * Base of the app's fragments.
 */
public class BaseFragment extends Fragment {

	/**
	 * Shows the message in a dialog with an OK button.
	 */
	protected void showErrorDialog(String message) {
		// Call only while attached, since the builder takes the activity as its context.
		new AlertDialog.Builder(getActivity())
				.setMessage(message)
				.setPositiveButton(android.R.string.ok, null)
				.show();
	}
}
