package com.dorvofen.praisepocketshare;

/**
 * The networks that posts are shared to and logged in with.
 */
public class PocketShareSession {

	/**
	 * Facebook is the only network this enum names.
	 */
	public static enum PraisePocketShareNetwork {
		PRAISE_FACEBOOK
	}
}
