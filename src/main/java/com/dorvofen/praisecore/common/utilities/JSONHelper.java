package com.dorvofen.praisecore.common.utilities;

import com.dorvofen.praisecore.common.PhunLog;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Utilities for parsing JSON objects
 *
 */
public class JSONHelper
{

	/**
	 * Get a string field from a JSON object
	 *
	 * @param obj
	 *            JSON object to retrieve field from
	 * @param name
	 *            name of the field to retrieve
	 * @param constant
	 *            default value to store if not set or null
	 * @return retrieved or default value
	 */
	public static String getString(JSONObject obj, String name, String constant)
	{
		// The default is returned when obj is null or the field is absent.
		String value = constant;
		if (obj != null)
		{
			try
			{
				value = obj.getString(name);
			} catch (JSONException e)
			{
				PhunLog.d("PRAISE_CORE",
						"JSONHelper[getString]: exception " + e.toString());
			}
		}
		return value;
	}

	public static int getInt(JSONObject obj, String name, int def)
	{
		// obj must be non-null. Only JSON errors fall back to def.
		try
		{
			def = obj.getInt(name);
		} catch (JSONException e)
		{
			PhunLog.d("PRAISE_CORE",
					"JSONHelper[getInt]: exception " + e.toString());
		}
		return def;
	}

	/**
	 * Collects one field from each object in the array. For example, [{"n":"a"},{"n":"b"}] with
	 * value "n" gives [a, b].
	 */
	public static List<String> getStringList(JSONObject json, String key,
			String value)
	{
		List<String> array = new ArrayList<String>();
		// Stops at the first bad item but keeps the items read before it, so the list can be
		// partial. It is never null.
		try
		{
			JSONArray jArray = json.getJSONArray(key);
			for (int i = 0; i < jArray.length(); i++)
			{
				JSONObject item = jArray.getJSONObject(i);
				String name = item.getString(value);
				array.add(name);
			}
		} catch (JSONException e)
		{
			PhunLog.d("PRAISE_CORE",
					"JSONHelper[getStringList]: exception " + e.toString());
		}
		return array;
	}

	/**
	 * Get a list of string fields from a JSON object where fields in the object
	 * have no identifiers or key names
	 *
	 * @param json
	 *            JSON object from which to retrieve the fields
	 * @param key
	 *            object to search for as a key
	 * @param stringToLower
	 *            whether to set all retrieved strings to lowercase
	 * @return List<String containing all user-specified fields in the JSON
	 *         object
	 */
	public static List<String> getFlatStringList(JSONObject json, String key,
			boolean stringToLower)
	{
		List<String> array = new ArrayList<String>();
		try
		{
			// Keeps values only and drops the keys.
			JSONObject jObj = json.getJSONObject(key);
			Iterator<?> iter = jObj.keys();
			while (iter.hasNext())
			{
				String categoryName = jObj.getString(iter.next()
						.toString());

				// cast to lower case if needed
				if (stringToLower)
				{
					// toLowerCase() uses the device's default locale.
					categoryName = categoryName.toLowerCase();
				}

				array.add(categoryName);
			}
		} catch (JSONException e)
		{
			PhunLog.d("PRAISE_CORE",
					"JSONHelper[getFlatStringList]: exception " + e.toString());
		}
		return array;
	}

	public static JSONObject getObject(JSONObject json, String key)
	{
		// null when the key is missing or its value is not an object.
		JSONObject obj = null;
		try
		{
			obj = json.getJSONObject(key);
		} catch (JSONException e)
		{
			PhunLog.d("PRAISE_CORE",
					"JSONHelper[getObject]: exception " + e.toString());
		}
		return obj;
	}

	public static List<String> getObjectAsStringList(JSONObject json,
			String key)
	{
		List<String> result = new ArrayList<String>();
		try
		{
			JSONObject obj = json.getJSONObject(key);
			// A missing key gives an empty list, never null.
			result = getJSONObjectValuesAsList(obj);
		} catch (JSONException e)
		{
			PhunLog.d("PRAISE_CORE",
					"JSONHelper[getJSONObjectAsStringList]: exception "
							+ e.toString());
		}
		return result;
	}

	public static Set<String> getObjectAsStringSet(JSONObject json, String key)
	{
		Set<String> result = new HashSet<String>();
		try
		{
			JSONObject obj = json.getJSONObject(key);
			result = getJSONObjectValuesAsSet(obj);
		} catch (JSONException e)
		{
			PhunLog.d("PRAISE_CORE",
					"JSONHelper[JSONException]: exception " + e.toString());
		}
		return result;
	}

	public static List<String> getJSONObjectValuesAsList(JSONObject obj)
	{
		List<String> result = new ArrayList<String>();
		JSONArray keys = obj.names();
		// names() returns null for an empty object, which is why keys is checked for null.
		for (int i = 0; keys != null && i < keys.length(); ++i)
		{
			try
			{
				// A value that cannot be read is logged and skipped, and the remaining values are
				// still added.
				String item = obj.getString((String) keys.get(i));
				result.add(item);
			} catch (JSONException e)
			{
				PhunLog.d("PRAISE_CORE",
						"JSONHelper[getJSONObjectAsStringList]: exception "
								+ e.toString());
			}
		}
		return result;
	}

	public static Set<String> getJSONObjectValuesAsSet(JSONObject obj)
	{
		// Duplicate values collapse into one entry.
		Set<String> result = new HashSet<String>();
		JSONArray keys = obj.names();
		for (int i = 0; keys != null && i < keys.length(); ++i)
		{
			try
			{
				String item = obj.getString((String) keys.get(i));
				result.add(item);
			} catch (JSONException e)
			{
				PhunLog.d("PRAISE_CORE",
						"JSONHelper[getJSONObjectAsStringSet]: exception "
								+ e.toString());
			}
		}
		return result;
	}

	public static JSONArray getJSONArray(JSONObject obj, String key)
	{
		// A missing key or a non-array value quietly returns this empty array, never null.
		JSONArray array = new JSONArray();
		try
		{
			array = obj.getJSONArray(key);
		} catch (JSONException e)
		{}
		return array;
	}

}
