package com.dorvofen.comments.ctrl;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import java.util.EventListener;

import stubs.FacebookSignIn;

/**
 * Comment login: signs in and out through Facebook and keeps the logged-in state in the
 * preferences.
 */
public class PhunCommentDataController {
	private final static String PREFS_COMMENTS = "com.dorvofen.comments";
	private final static String PREFS_COMMENTS_LOGGED_IN = "com.dorvofen.comments.logged_in";

	private static PhunCommentDataController instance;

	private Context context;

	public static synchronized PhunCommentDataController getInstance() {
		if (instance == null) {
			instance = new PhunCommentDataController();
		}
		return instance;
	}

	/**
	 * Gives the controller the application's context, whose preferences keep the login state.
	 * Call it when the application starts.
	 * 
	 * @param context The context of your application.
	 */
	public static void initialize(Context context) {
		// Keeps the application context rather than the given one, so the singleton does not hold
		// on to an Activity passed here.
		getInstance().context = context.getApplicationContext();
	}

	private PhunCommentDataController() {
	}

	/**
	 * @return whether the user is logged in to comment
	 */
	public boolean isLoggedIn() {
		// False until a login has succeeded, and again after a successful logout.
		return getPreferences().getBoolean(PREFS_COMMENTS_LOGGED_IN, false);
	}

	/**
	 * Signs the user in through Facebook; the listener hears how it ended.
	 */
	public void login(Activity activity, OnCommentLoginListener listener) {
		// The flag is stored only after a successful sign-in; a failed sign-in leaves the stored
		// state as it was.
		if (FacebookSignIn.signIn(activity)) {
			// apply writes to disk in the background, but isLoggedIn sees the new value at once.
			getPreferences().edit().putBoolean(PREFS_COMMENTS_LOGGED_IN, true).apply();
			listener.onCommentLogin();
		} else {
			listener.onCommentLoginFailed();
		}
	}

	/**
	 * Signs the user out of Facebook; the listener hears how it ended.
	 */
	public void logout(Activity activity, OnCommentLogoutListener listener) {
		if (FacebookSignIn.signOut(activity)) {
			// A failed sign-out leaves the user stored as logged in.
			getPreferences().edit().putBoolean(PREFS_COMMENTS_LOGGED_IN, false).apply();
			listener.onCommentLogout();
		} else {
			listener.onCommentLougoutFailed();
		}
	}

	/**
	 * context stays null until initialize has run, so isLoggedIn, login and logout all need
	 * initialize first.
	 */
	private SharedPreferences getPreferences() {
		return context.getSharedPreferences(PREFS_COMMENTS, Context.MODE_PRIVATE);
	}

	public static interface OnCommentLoginListener extends EventListener {
		void onCommentLogin();
		void onCommentLoginFailed();
	}

	public static interface OnCommentLogoutListener extends EventListener {
		void onCommentLogout();
		void onCommentLougoutFailed();
	}
}
