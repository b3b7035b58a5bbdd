/*
 * Wraps a cached string together with a JSON body that carries the same text and an expiry time in
 * epoch milliseconds. When built from text, the expiry is set one minute ahead. When built from
 * such a JSON body, the text and expiry are read back from its fields.
 */
package com.dorvofen.praisecore.cache;

import android.graphics.drawable.BitmapDrawable;

import com.dorvofen.praisecore.common.PhunLog;

import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * This class wraps strings and relays dates for them
 */
class CacheObject
{
	protected BitmapDrawable bitmap;
	protected JSONObject body;
	protected String text;
	private static final int stateUnset = 0;
	private static final int stateSet = 1;
	private static final int ttlMillis = 60000;
	protected int state;
	protected Date expiryDate;

	protected CacheObject(String fromText)
	{
		PhunLog
				.i("PRAISE_CORE",
						"PhunCache[PhunCacheObject]: creating cache object from text");
		state = stateSet;
		body = buildBody(fromText);
		text = fromText;
	}

	private JSONObject buildBody(String str)
	{
		JSONObject jsonBody = new JSONObject();

		// Expiry is now plus ttlMillis: a clock at 1000 ms gives 61000 ms, and the body stores
		// this same number.
		expiryDate = new Date(); // expire in ttlMillis from now
		expiryDate.setTime(expiryDate.getTime() + ttlMillis);

		try
		{
			jsonBody.put("expiry", expiryDate.getTime());
			jsonBody.put("text", str);
		} catch (JSONException e)
		{
			PhunLog.d("PRAISE_CORE",
					"PhunCache[createBody]: Exception - " + e.toString());
		}
		return jsonBody;
	}

	public CacheObject(JSONObject json)
	{
		PhunLog
				.i("PRAISE_CORE",
						"PhunCache[PhunCacheObject]: creating cache object from JSON");
		body = json;
		state = stateSet;
		expiryDate = new Date();
		// Defaults to epoch zero, so JSON whose "text" or "expiry" cannot be read leaves a date
		// already in the past.
		expiryDate.setTime(0);

		try
		{
			text = json.getString("text");
			long exp = json.getLong("expiry");
			expiryDate.setTime(exp);
		} catch (JSONException e)
		{
			PhunLog.d("PRAISE_CORE",
					"PhunCache[PhunCacheObject]: Exception - " + e.toString());
		}
	}
}
