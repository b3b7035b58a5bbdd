package com.dorvofen.praisecore.cache;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A very simple LRU cache built using LinkedHashMap
 */
class LruMap extends LinkedHashMap<String, CacheObject>
{

	final PhunCache cache;

	LruMap(PhunCache cache, int maxSize, float loadFactor, boolean accessOrder)
	{
		// With accessOrder true, get moves an entry to the end, so the eldest is the least
		// recently used. With false, insertion order is used.
		super(maxSize, loadFactor, accessOrder);
		this.cache = cache;
	}

	/**
	 * Decide whether the eldest entry should be removed from the cache
	 *
	 * @param eldest
	 * @return True once the cache holds more than 200 entries, false otherwise
	 */
	@Override
	protected boolean removeEldestEntry(Map.Entry<String, CacheObject> eldest)
	{
		// The bound is fixed at 200 entries. maxSize only sets the initial capacity.
		return size() > 200;
	}

}
