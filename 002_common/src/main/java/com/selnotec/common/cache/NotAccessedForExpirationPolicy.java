package com.selnotec.common.cache;

import java.util.HashMap;
import java.util.Map;

public class NotAccessedForExpirationPolicy implements ExpirationPolicy
{
  /**
   * Stores the last access time per key in milliseconds from System.currentTimeMillis.
   * maxNotAccessedFor is compared against the same clock, so it is also in milliseconds.
   */
  private Map<Object, Long> lastAccessedAtMap = new HashMap<Object, Long>();
  private long maxNotAccessedFor;

  public NotAccessedForExpirationPolicy(long maxNotAccessedFor)
  {
    this.maxNotAccessedFor = maxNotAccessedFor;
  }

  /**
   * Informs the expiration policy that the cache has been cleared.
   */
  public void cacheCleared()
  {
    lastAccessedAtMap.clear();
  }

  /**
   * Informs the expiration policy that an entry keyed by a given key has been added to the cache.
   *
   * @param key the key of the entry added to the cache.
   */
  public void entryAdded(Object key)
  {
    lastAccessedAtMap.put(key, System.currentTimeMillis());
  }

  /**
   * Informs the expiration policy that an entry keyed by a given key has been found in the cache.
   *
   * @param key the key of the entry found in the cache.
   */
  public void entryFound(Object key)
  {
    // A hit refreshes the timestamp, which makes this an idle timeout. A miss leaves it unchanged.
    lastAccessedAtMap.put(key, System.currentTimeMillis());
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
    lastAccessedAtMap.remove(key);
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
    long lastAccessedAt = lastAccessedAtMap.get(key);
    // The comparison is strict. With a limit of 1000, an entry last touched 1000 ms ago is still
    // valid, and at 1001 ms it has expired. A wall-clock jump can expire entries early or keep
    // them late.
    return now - lastAccessedAt > maxNotAccessedFor;
  }

  @Override
  public String toString()
  {
    StringBuilder sb = new StringBuilder(NotAccessedForExpirationPolicy.class.getName());

    sb.append('[');
    sb.append("maxNotAccessedFor=").append(maxNotAccessedFor);
    sb.append(']');

    return sb.toString();
  }
}
