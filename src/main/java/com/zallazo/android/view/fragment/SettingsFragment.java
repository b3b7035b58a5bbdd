/*
 * Shows one button that logs the user in or out of the comment service and keeps its label in step
 * with the login state. A click asks PhunCommentDataController to log in or out, with this
 * fragment as the listener. The success callbacks update the label and report the Facebook network
 * to the host activity, which onAttach requires to implement NetworkLoginCallback.
 */
package com.zallazo.android.view.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.zallazo.android.R;
import com.dorvofen.comments.ctrl.PhunCommentDataController;
import com.dorvofen.praisepocketshare.PocketShareSession;

import java.util.EventListener;

public class SettingsFragment extends Fragment implements
		View.OnClickListener, PhunCommentDataController.OnCommentLoginListener, PhunCommentDataController.OnCommentLogoutListener {

	/**
	 * Button labels written directly as strings rather than string resources.
	 */
	private static interface ButtonTitles {
		public static final String LOGIN = "Login";
		public static final String LOGOUT = "Logout";
	}
	
	public static interface NetworkLoginCallback extends EventListener {
		public void onNetworkLogin(PocketShareSession.PraisePocketShareNetwork network);
		public void onNetworkLogout(PocketShareSession.PraisePocketShareNetwork network);
	}
	
	public static SettingsFragment getInstance() {
		return new SettingsFragment();
	}
	
	private NetworkLoginCallback mCallback;
	private Button mFacebookBtn;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		final View v = inflater.inflate(R.layout.frag_settings, container, false);
		mFacebookBtn = (Button)v.findViewById(R.id.settings_facebookBtn);
		mFacebookBtn.setOnClickListener(this);
		updateTitle();
		return v;
	}
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Fails attachment at once, with a message naming the activity, when the host lacks the
		// callback.
		try {
			mCallback = (NetworkLoginCallback)activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString()
					+ " must implement NetworkLoginCallback");
		}
	}
	
	/**
	 * Must run after mFacebookBtn is found, so onCreateView calls it only after the lookup.
	 */
	private void updateTitle() {
		final boolean loggedIn = PhunCommentDataController.getInstance().isLoggedIn();
		mFacebookBtn.setText(loggedIn ? ButtonTitles.LOGOUT : ButtonTitles.LOGIN);
	}
	
	@Override
	public void onClick(View v) {
		final PhunCommentDataController controller = PhunCommentDataController.getInstance();
		final boolean loggedIn = controller.isLoggedIn();
		// Chooses by the login state at click time; the label changes only once the matching
		// callback arrives.
		if (loggedIn) {
			controller.logout(getActivity(), this);
		} else {
			controller.login(getActivity(), this);
		}
	}
	
	
	@Override
	public void onCommentLogin() {
		mFacebookBtn.setText(ButtonTitles.LOGOUT);
		if (mCallback != null) {
			mCallback.onNetworkLogin(PocketShareSession.PraisePocketShareNetwork.PRAISE_FACEBOOK);
		}
	}
	
	/**
	 * A failed attempt leaves the label and the host activity unchanged.
	 */
	@Override
	public void onCommentLoginFailed() {
	}
	
	@Override
	public void onCommentLogout() {
		mFacebookBtn.setText(ButtonTitles.LOGIN);
		if (mCallback != null) {
			mCallback.onNetworkLogout(PocketShareSession.PraisePocketShareNetwork.PRAISE_FACEBOOK);
		}
	}
	
	@Override
	public void onCommentLougoutFailed() {
	}

}
