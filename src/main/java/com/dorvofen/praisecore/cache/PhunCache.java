package com.dorvofen.praisecore.cache;

import android.content.Context;
import android.content.SharedPreferences;

import com.dorvofen.praisecore.common.PhunLog;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Text cache: entries live in memory and in the preferences, each until its
 * {@link CacheObject} expires.
 */
public class PhunCache
{
	private static final String preferencesName = "PhunCache";

	private static PhunCache instance;

	private final Context context;

	private final SharedPreferences preferences;

	private final LruMap entries;

	/**
	 * Get the cache of the application
	 *
	 * @param context
	 * @return PhunCache
	 */
	public static synchronized PhunCache getInstance(Context context)
	{
		// A call with another application context replaces the cache; the old memory entries are
		// dropped, while the preferences stay.
		if (instance == null
				|| instance.context != context.getApplicationContext())
		{
			instance = new PhunCache(context.getApplicationContext());
		}
		return instance;
	}

	PhunCache(Context context)
	{
		this.context = context;
		this.preferences = context.getSharedPreferences(preferencesName,
				Context.MODE_PRIVATE);
		this.entries = new LruMap(this, 200, 0.75f, true);
	}

	/**
	 * Cache a text under a key
	 *
	 * @param key
	 * @param text
	 */
	public synchronized void put(String key, String text)
	{
		CacheObject object = new CacheObject(text);
		entries.put(key, object);
		// Written through to the preferences as the CacheObject's JSON body, so get can rebuild it
		// after a restart. apply writes asynchronously.
		preferences.edit().putString(key, object.body.toString()).apply();
	}

	/**
	 * Get the text cached under a key
	 *
	 * @param key
	 * @return the text, null if none is cached or it has expired
	 */
	public synchronized String get(String key)
	{
		CacheObject object = entries.get(key);
		if (object == null)
		{
			String stored = preferences.getString(key, null);
			if (stored != null)
			{
				try
				{
					object = new CacheObject(new JSONObject(stored));
					// A preferences hit is put in memory so later gets skip the JSON parsing. An
					// unreadable stored entry is logged and treated as missing, and stays in the
					// preferences.
					entries.put(key, object);
				} catch (JSONException e)
				{
					PhunLog.d("PRAISE_CORE",
							"PhunCache[get]: Exception - " + e.toString());
				}
			}
		}
		if (object == null)
		{
			return null;
		}
		// Expiry is checked only here, on read; an expired entry is removed from both memory and
		// preferences.
		if (object.expiryDate.getTime() < System.currentTimeMillis())
		{
			PhunLog.i("PRAISE_CORE", "PhunCache[get]: expired entry " + key);
			entries.remove(key);
			preferences.edit().remove(key).apply();
			return null;
		}
		return object.text;
	}
}
