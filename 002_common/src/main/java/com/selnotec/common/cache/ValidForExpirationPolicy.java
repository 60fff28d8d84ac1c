package com.selnotec.common.cache;

import java.util.HashMap;
import java.util.Map;

public class ValidForExpirationPolicy implements ExpirationPolicy
{
  /**
   * Stores the creation time per key in milliseconds from System.currentTimeMillis. Hits never
   * update it, so entries expire at a fixed age however often they are read.
   */
  private Map<Object, Long> createdAtMap = new HashMap<Object, Long>();
  private long maxValidFor;

  public ValidForExpirationPolicy(long maxValidFor)
  {
    this.maxValidFor = maxValidFor;
  }

  /**
   * Informs the expiration policy that the cache has been cleared.
   */
  public void cacheCleared()
  {
    createdAtMap.clear();
  }

  /**
   * Informs the expiration policy that an entry keyed by a given key has been added to the cache.
   *
   * @param key the key of the entry added to the cache.
   */
  public void entryAdded(Object key)
  {
    // Replacing a value through put restarts the entry's lifetime.
    createdAtMap.put(key, System.currentTimeMillis());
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
    createdAtMap.remove(key);
  }

  /**
   * Returns true if an entry keyed by a given key has expired.
   *
   * @param key the key of the entry to be checked for expiration.
   *
   * @return true if an entry keyed by a given key has expired.
   */
  public boolean isEntryExpired(Object key)
  {
    long now = System.currentTimeMillis();
    long createdAt = createdAtMap.get(key);
    // The comparison is strict. With maxValidFor 60000, an entry created at time t is valid until
    // t + 60000 and expired from t + 60001.
    return now - createdAt > maxValidFor;
  }

  @Override
  public String toString()
  {
    StringBuilder sb = new StringBuilder(ValidForExpirationPolicy.class.getName());

    sb.append('[');
    sb.append("maxValidFor=").append(maxValidFor);
    sb.append(']');

    return sb.toString();
  }
}
