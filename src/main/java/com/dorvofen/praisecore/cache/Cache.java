package com.dorvofen.praisecore.cache;

/**
 * Generic interface to define PraiseCore caching capabilities
 *
 * @param <K>
 *            Type of the keys used to access the cache
 * @param <V>
 *            Type of the values to be cached
 */
interface Cache<K extends Comparable, V>
{
	void put(K key, V value);

	/**
	 * In LruCache the ttl is in milliseconds, and zero or a negative value means the entry never
	 * expires.
	 */
	void putWithTtl(K key, V value, long ttl);

	V get(K key);

	EntryPair[] snapshot();

	void remove(K key);

	int size();

	boolean containsKey(K key);
}
