package com.selnotec.common.cache;

/**
 * The cache calls back into its policy on every add, lookup, removal and clear, and asks
 * isEntryExpired only for keys it currently holds. Keys are plain Object, so a policy keeps its
 * own per-key bookkeeping and is not tied to one cache's key type.
 */
public interface ExpirationPolicy
{
  /**
   * Informs the expiration policy that the cache has been cleared.
   */
  void cacheCleared();

  /**
   * Informs the expiration policy that an entry keyed by a given key has been added to the cache.
   *
   * @param key the key of the entry added to the cache.
   */
  void entryAdded(Object key);

  /**
   * Informs the expiration policy that an entry keyed by a given key has been found in the cache.
   *
   * @param key the key of the entry found in the cache.
   */
  void entryFound(Object key);

  /**
   * Informs the expiration policy that an entry keyed by a given key has not been found in the cache.
   *
   * @param key the key of the entry not found in the cache.
   */
  void entryNotFound(Object key);

  /**
   * Informs the expiration policy that an entry keyed by a given key has been removed from the cache.
   * Expired entries can be removed from the cache as a result.
   *
   * @param key the key of the entry removed from the cache.
   */
  void entryRemoved(Object key);

  /**
   * Returns true if an entry keyed by a given key has expired.
   *
   * @param key the key of the entry to be checked for expiration.
   * @return true if an entry keyed by a given key has expired.
   */
  boolean isEntryExpired(Object key);
}
