package com.dorvofen.praisecore.cache;

import java.io.Serializable;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * LRU Cache. Objects are associated with a hashable key and an expiration date,
 * and are evicted in least-recently-used order.
 *
 * Collisions are resolved by overwrite.
 *
 */
class LruCache<K extends Comparable, V> implements Cache<K, V>, Serializable
{
	/**
	 * Underlying HashMap data structure
	 */
	Map<K, LruEntry> entries;

	/**
	 * Doubly-linked list to maintain LRU ordering
	 */
	LruEntry head, tail;

	/**
	 * Maximum number of entries to hold in the cache before eviction
	 */
	int maxSize;

	/**
	 * Object to synchronize cache operations over
	 */
	Object lock;

	/**
	 * Object to notify of object evictions, if any.
	 */
	RemoveListener removeListener;

	/**
	 * Sentinel nodes use the no-argument constructor. Real entries hold an absolute expiry in
	 * milliseconds.
	 */
	public static class LruEntry
	{
		public Comparable key;
		public Object value;
		public long expiry;

		public LruEntry(Comparable key, Object value, long expiry)
		{
			this.key = key;
			this.value = value;
			this.expiry = expiry;
		}

		public LruEntry()
		{}

		public LruEntry prev, next;
	}

	public LruCache(int maxSize)
	{
		this(null, maxSize);
	}

	public LruCache(RemoveListener listener, int maxSize)
	{
		// The map locks on its own monitor, and list changes lock on lock. putWithTtl holds lock
		// around both so the map and the list stay in step.
		this.entries = Collections.synchronizedMap(new HashMap<K, LruEntry>());
		this.maxSize = maxSize;

		this.lock = new Object();
		// Sentinels hold no data, so linking and unlinking never test for null neighbours.
		// head.next is the most recent entry and tail.prev the least recent.
		this.head = new LruEntry();
		this.tail = new LruEntry();
		this.head.next = tail;
		this.tail.prev = head;

		this.removeListener = listener;
	}

	@Override
	public boolean containsKey(K key)
	{
		return entries.get(key) != null;
	}

	public Collection<LruEntry> getEntries()
	{
		return entries.values();
	}

	/**
	 * Only unlinks the entry from the list, so callers must remove the map entry themselves. The
	 * listener runs under lock while the entry is still linked.
	 */
	protected void evict(LruEntry l)
	{
		synchronized (lock)
		{
			if (removeListener != null)
				removeListener.onRemoveItem(l);

			l.prev.next = l.next;
			l.next.prev = l.prev;
		}
	}

	void insertAtHead(LruEntry l)
	{
		synchronized (lock)
		{
			l.prev = head;
			l.next = head.next;
			head.next.prev = l;
			head.next = l;
		}
	}

	void moveToHead(LruEntry l)
	{
		synchronized (lock)
		{
			// Unlink, then relink after head. l must already be in the list.
			l.prev.next = l.next;
			l.next.prev = l.prev;
			l.prev = head;
			l.next = head.next;
			head.next.prev = l;
			head.next = l;
		}
	}

	/**
	 * Chronologically ordered list of all current items
	 *
	 * @return
	 */
	@SuppressWarnings("rawtypes")
	@Override
	public EntryPair[] snapshot()
	{
		@SuppressWarnings("unchecked")
		EntryPair<K, V>[] pairs = new EntryPair[maxSize];
		int i = 0;
		synchronized (lock)
		{
			LruEntry l = head.next;
			while (l != tail)
			{
				pairs[i] = new EntryPair<K, V>((K) l.key, (V) l.value);
				l = l.next;
				i++;
			}
		}

		EntryPair<K, V>[] returned = new EntryPair[i];
		System.arraycopy(pairs, 0, returned, 0, i);
		return returned;
	}

	/**
	 * Get an entry from the cache
	 *
	 * @param key
	 *            Key to access the cache
	 * @return Object value paired with the key
	 */
	@SuppressWarnings("unchecked")
	@Override
	public V get(K key)
	{
		LruEntry l = entries.get(key);
		if (l == null)
			return null;

		// Expiry is checked only on read. An expired entry stays in place until it is read,
		// overwritten, evicted or removed.
		if (System.currentTimeMillis() > l.expiry)
		{
			entries.remove(l.key);
			evict(l);
			return null;
		}

		// Skips relinking when the entry is already the most recent.
		if (l != head.next)
			moveToHead(l);

		return (V) l.value;
	}

	/**
	 * Place an entry into the cache without expiry.
	 *
	 * @param key
	 * @param value
	 */
	@Override
	public void put(K key, V value)
	{
		// -1 selects no expiry, which becomes an expiry of Long.MAX_VALUE.
		putWithTtl(key, value, -1);
	}

	/**
	 * Place an entry into the cache.
	 *
	 * @param key
	 * @param value
	 * @param ttl
	 */
	@Override
	public void putWithTtl(K key, V value, long ttl)
	{
		synchronized (lock)
		{
			LruEntry existing = entries.get(key);
			if (existing != null)
			{
				// collision: overwrite existing entry
				existing.value = value;
				// A ttl of zero or less never expires. For example, ttl 5000 at time 1000 gives
				// expiry 6000.
				existing.expiry = ttl > 0 ? System.currentTimeMillis() + ttl
						: Long.MAX_VALUE;
				moveToHead(existing);
			} else
			{
				// Makes room before inserting. With maxSize 2 and two entries, a third key evicts
				// tail.prev.
				if (entries.size() >= maxSize)
				{
					LruEntry tailPointer = tail.prev;
					entries.remove(tailPointer.key);
					evict(tailPointer);
				}

				long expiry = ttl > 0 ? System.currentTimeMillis() + ttl
						: Long.MAX_VALUE;
				LruEntry l = new LruEntry(key, value, expiry);
				insertAtHead(l);
				entries.put(key, l);
			}
		}
	}

	/**
	 * Remove an entry from the cache.
	 *
	 * @param key
	 *            key to identify which object to remove
	 */
	@Override
	public void remove(K key)
	{
		LruEntry l = entries.get(key);
		if (l != null)
		{
			entries.remove(key);
			evict(l);
		}
	}

	/**
	 * Flush the entire cache.
	 */
	public void clear()
	{
		// Every entry goes through evict, so the listener sees each one that is flushed.
		for (LruEntry l : entries.values())
		{
			evict(l);
		}
		entries.clear();
	}

	/**
	 * Get the size of the cache
	 *
	 * @return number of items currently in the cache
	 */
	@Override
	public int size()
	{
		return entries.size();
	}
}
