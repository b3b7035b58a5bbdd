package com.dorvofen.praisecore.cache;

/**
 * Listener to be notified when a pair has been removed
 *
 */
interface RemoveListener
{
	/**
	 * Called while holding the cache lock, before the entry is unlinked from the list.
	 */
	public void onRemoveItem(LruCache.LruEntry entry);
}
