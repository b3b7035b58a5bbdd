package com.zallazo.android.ctrl;

import com.zallazo.android.ZallazoApplication;
import com.zallazo.android.ctrl.parsers.SectionParser;
import com.zallazo.android.model.SectionData;
import com.dorvofen.praisecore.cache.PhunCache;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Keeps the first page of each section's feed in praisecore's PhunCache, under the feed's URL,
 * with the time it was fetched.
 */
public class Cacher {

	private interface EntryKeys {
		public static final String FETCHED_AT = "fetchedAt";
		public static final String FEED = "feed";
	}

	/**
	 * @return the cached first page of the feed at url, or null when none is cached or it has
	 *         expired
	 */
	public static SectionData getCachedSection(String url) {
		// The key is the feed URL without the index parameter, as DataController caches it.
		final String text = PhunCache.getInstance(ZallazoApplication.getContext()).get(url);
		if (text == null) {
			return null;
		}
		
		try {
			final JSONObject entry = new JSONObject(text);
			// Keeps the original fetch time rather than the read time, so the data's age survives
			// the cache. The raw feed is parsed again on each read.
			return SectionParser.parse(entry.getString(EntryKeys.FEED), entry.getLong(EntryKeys.FETCHED_AT));
		} catch (JSONException e) {
			// An entry of another shape counts as a miss, the same as none cached.
			return null;
		}
	}

	/**
	 * Caches the first page of the feed at url, as served.
	 */
	public static void cacheSection(String url, String feed, long fetchedAt) {
		try {
			final JSONObject entry = new JSONObject();
			entry.put(EntryKeys.FETCHED_AT, fetchedAt);
			entry.put(EntryKeys.FEED, feed);
			// Stores the feed text as served, not the parsed data.
			PhunCache.getInstance(ZallazoApplication.getContext()).put(url, entry.toString());
		} catch (JSONException e) {
			// Only a non-finite number makes put fail; fetchedAt is a long.
		}
	}
}
