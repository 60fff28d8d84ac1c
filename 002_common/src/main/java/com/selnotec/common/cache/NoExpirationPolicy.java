package com.selnotec.common.cache;

/**
 * Every callback does nothing and nothing ever expires. Entries therefore leave an LRUCache only
 * by eviction, remove or clear. The class keeps no state.
 */
public class NoExpirationPolicy implements ExpirationPolicy
{
  /**
   * Informs the expiration policy that the cache has been cleared.
   */
  public void cacheCleared()
  {
  }

  /**
   * Informs the expiration policy that an entry keyed by a given key has been added to the cache.
   *
   * @param key the key of the entry added to the cache.
   */
  public void entryAdded(Object key)
  {
  }

  /**
   * Informs the expiration policy that an entry keyed by a given key has been found in the cache.
   *
   * @param key the key of the entry found in the cache.
   */
  public void entryFound(Object key)
  {
  }

  /**
   * Informs the expiration policy that an entry keyed by a given key has not been found in the cache.
   *
   * @param key the key of the entry not found in the cache.
   */
  public void entryNotFound(Object key)
  {
  }

  /**
   * Informs the expiration policy that an entry keyed by a given key has been removed from the cache.
   * Expired entries can be removed from the cache as a result.
   *
   * @param key the key of the entry removed from the cache.
   */
  public void entryRemoved(Object key)
  {
  }

  /**
   * Always returns false.
   *
   * @param key the key of the entry to be checked for expiration.
   *
   * @return always false.
   */
  public boolean isEntryExpired(Object key)
  {
    // Because this always returns false, LRUCache.get never drops an entry because of its age.
    return false;
  }

  @Override
  public String toString()
  {
    StringBuilder sb = new StringBuilder(NoExpirationPolicy.class.getName());

    sb.append('[');
    sb.append(']');

    return sb.toString();
  }
}
