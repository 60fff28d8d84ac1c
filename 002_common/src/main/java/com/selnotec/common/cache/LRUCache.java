package com.selnotec.common.cache;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

/**
 * <p>This class implements an LRU (Least-Recently-Used) cache.</p>
 *
 */
public class LRUCache<K, V> extends Cache<K, V>
{
  /**
   * The cache table.
   */
  private Map<K, V> cache;

  /**
   * The total number of cache hits.
   */
  private long totalHits;

  /**
   * The total number of cache misses.
   */
  private long totalMisses;

  /**
   * Class constructor. Constructs a new cache using the default max cache size and no expiration policy.
   */
  public LRUCache()
  {
    this(DEFAULT_MAX_CACHE_SIZE);
  }

  /**
   * Class constructor. Constructs a new cache with a given max size and no expiration policy.
   *
   * @param maxSize the max cache size.
   */
  public LRUCache(int maxSize)
  {
    this(maxSize, new NoExpirationPolicy());
  }

  /**
   * Class constructor. Constructs a new cache with the default max cache size and a given expiration policy.
   *
   * @param expirationPolicy the cache expiration policy.
   */
  public LRUCache(ExpirationPolicy expirationPolicy)
  {
    this(DEFAULT_MAX_CACHE_SIZE, expirationPolicy);
  }

  /**
   * Class constructor. Constructs a new cache with a given max size and expiration policy.
   *
   * @param maxSize the max cache size.
   * @param expirationPolicy the cache expiration policy.
   */
  public LRUCache(int maxSize, ExpirationPolicy expirationPolicy)
  {
    super(maxSize, expirationPolicy);

    // The third argument true selects access order, least recently accessed entry first, so get
    // and put move a key to the tail. maxSize is also the initial capacity, and the LinkedHashMap
    // constructor rejects a negative value with IllegalArgumentException.
    cache = new LinkedHashMap<K, V>(maxSize, 0.75F, true)
    {
      @Override
      public boolean removeEldestEntry(Map.Entry<K, V> eldest)
      {
        // The map calls this after each insertion and drops at most the one eldest entry. It reads
        // getMaxSize every time, so a later setMaxSize applies to later puts. The expiration
        // policy is told of each eviction, so it forgets the key.
        if (size() > getMaxSize())
        {
          expirationPolicy.entryRemoved(eldest.getKey());
          return true;
        }
        return false;
      }
    };
  }

  /**
   * Constructs and returns a synchronized cache instance.
   *
   * @param maxSize the max cache size.
   * @param expirationPolicy the cache expiration policy.
   *
   * @return a synchronized cache instance.
   */
  public static <K, V> Cache<K, V> synchronizedCache(int maxSize, ExpirationPolicy expirationPolicy)
  {
    // Builds a plain LRUCache and returns only its synchronized wrapper, so the unwrapped instance
    // is never exposed.
    return new LRUCache<K, V>(maxSize, expirationPolicy).synchronizedCache();
  }

  /**
   * Clears the cache.
   */
  public void clear()
  {
    // The counters are reset together with the table, so the hit ratio starts over after a clear.
    totalHits = 0;
    totalMisses = 0;

    cache.clear();

    expirationPolicy.cacheCleared();
  }

  /**
   * Returns <code>true</code> if the value corresponding to the given key is cached.
   *
   * @param key the cache key.
   *
   * @return <code>true</code> if the value corresponding to the given key is cached, <code>false</code> otherwise.
   */
  public boolean containsKey(K key)
  {
    return cache.containsKey(key);
  }

  /**
   * Returns the cached value corresponding to the given key.
   *
   * @param key the cache key.
   *
   * @return the cached value corresponding to the given key.
   */
  public V get(K key)
  {
    // A missing key and a key mapped to null look the same here, and both count as a miss.
    V value = cache.get(key);

    // has the cache entry expired ?
    if (value != null && expirationPolicy.isEntryExpired(key))
    {
      // remove the expired cache entry now
      remove(key);

      // set the return value to null
      value = null;
    }

    // update cache statistics and notify the expiration policy of the cache hit or miss
    if (value != null)
    {
      ++totalHits;
      expirationPolicy.entryFound(key);
    }
    else
    {
      ++totalMisses;
      expirationPolicy.entryNotFound(key);
    }

    return value;
  }

  /**
   * Returns the cache size, i.e. the number of cache entries.
   *
   * @return the cache size, i.e. the number of cache entries.
   */
  public int getSize()
  {
    return cache.size();
  }

  /**
   * Returns the total number of cache hits.
   *
   * @return the total number of cache hits.
   */
  public long getTotalHits()
  {
    return totalHits;
  }

  /**
   * Returns the total number of cache misses.
   *
   * @return the total number of cache misses.
   */
  public long getTotalMisses()
  {
    return totalMisses;
  }

  /**
   * Returns the set of keys of all the cache entries, backed by the cache table.
   *
   * @return the set of keys of all the cache entries.
   */
  public Set<K> keySet()
  {
    return cache.keySet();
  }

  /**
   * Adds a new cache entry to this cache.
   *
   * @param key  the cache key.
   * @param value the cache value.
   */
  public void put(K key, V value)
  {
    // This uses the raw map, so the lookup counts as neither hit nor miss and skips the expiration
    // check.
    V v = cache.get(key);

    if (v != null)
    {
      cache.remove(key);
    }

    cache.put(key, value);

    // Called for new and replaced entries alike, so timing policies restart the key's clock on
    // every put.
    expirationPolicy.entryAdded(key);
  }

  /**
   * Returns the cache entry corresponding to the given key and remove that entry from the cache.
   *
   * @param key the cache key .
   *
   * @return the cached entry corresponding to the given key.
   */
  public V remove(K key)
  {
    V value = cache.remove(key);

    // The policy is notified even when the key was not present.
    expirationPolicy.entryRemoved(key);

    return value;
  }

  /**
   * Sets the max cache size.
   *
   * @param maxSize the max cache size.
   */
  public void setMaxSize(int maxSize)
  {
    // The base class rejects a negative size before any entry is removed.
    super.setMaxSize(maxSize);

    int size = getSize();

    // The iterator starts at the least recently accessed entry, so the oldest size - maxSize
    // entries are dropped. For example, 10 entries with a new max of 6 lose the 4 oldest. Removal
    // goes through the iterator, and the expiration policy is told of each key.
    if (maxSize < size)
    {
      Iterator<Map.Entry<K, V>> entries = cache.entrySet().iterator();

      int i = 0;
      while (i < size - maxSize && entries.hasNext())
      {
        expirationPolicy.entryRemoved(entries.next().getKey());
        entries.remove();

        ++i;
      }
    }
  }

  @Override
  public String toString()
  {
    StringBuilder sb = new StringBuilder(getClass().getName());

    sb.append('[');
    // This prints every cached key and value.
    sb.append(cache);
    sb.append(", size=").append(getSize());
    sb.append(", max size=").append(getMaxSize());
    sb.append(", hit ratio=").append(getHitRatio());
    sb.append(", hits=").append(getTotalHits());
    sb.append(", misses=").append(getTotalMisses());
    sb.append(']');

    return sb.toString();
  }
}
