package com.dorvofen.praisecore.cache;

/**
 * Pairs a key with a value: metadata
 */
class EntryPair<K extends Comparable, V> implements Comparable
{
	public K key;
	public V value;

	public EntryPair(K key, V value)
	{
		this.key = key;
		this.value = value;
	}

	/**
	 * Test key-value pairs for equivelancy. Both keys must be equivelant and
	 * both values must be equivelant, as both may be non-Comparable type
	 */
	@Override
	public boolean equals(Object obj)
	{
		if (obj instanceof EntryPair<?, ?>)
		{
			EntryPair<K, V> pair = (EntryPair<K, V>) obj;
			// Keys and values must be non-null, because equals, hashCode and compareToPair all
			// dereference both.
			return key.equals(pair.key) && value.equals(pair.value);
		} else
			return false;
	}

	/**
	 * Compare key-value pairs
	 */
	@Override
	public int compareTo(Object arg)
	{
		return compareToPair((EntryPair<K, V>) arg);
	}

	public int compareToPair(EntryPair<K, V> pair)
	{
		int result = key.compareTo(pair.key);
		// Values break a key tie only when the other value is Comparable. Otherwise equal keys
		// compare as 0, even if equals is false.
		if (result == 0 && pair.value instanceof Comparable)
		{
			@SuppressWarnings(
					{ "unchecked", "rawtypes" })
			Comparable<V> cVal = (Comparable) value;
			result = cVal.compareTo(pair.value);
		}
		return result;
	}

	@Override
	public int hashCode()
	{
		// XOR of both hashes, so pairs that are equal get equal hashes.
		return key.hashCode() ^ value.hashCode();
	}

	@Override
	public String toString()
	{
		return key + ": " + value;
	}
}
