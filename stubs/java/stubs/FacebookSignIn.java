/*
 * Stand-in for the Facebook sign-in that the comment login (PhunCommentDataController) calls: the
 * Facebook SDK can't be had here. It accepts every sign-in and sign-out at once. It is not part
 * of the product.
 */
package stubs;

import android.app.Activity;

public final class FacebookSignIn {

	private FacebookSignIn() {
	}

	/** Signs the user in; true when signed in. The stand-in always accepts. */
	public static boolean signIn(Activity activity) {
		return true;
	}

	/** Signs the user out; true when signed out. The stand-in always accepts. */
	public static boolean signOut(Activity activity) {
		return true;
	}
}
