package com.selnotec.common.cache;

import java.util.Collections;
import java.util.Set;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

/**
 * <p>This class represents the base class for cache implementations.</p>
 *
 */
public abstract class Cache<K, V>
{
  /**
   * The default max cache size.
   */
  protected static final int DEFAULT_MAX_CACHE_SIZE = 50;

  /**
   * The cache expiration policy.
   */
  protected ExpirationPolicy expirationPolicy = new NoExpirationPolicy();

  /**
   * The max table size.
   */
  protected int maxSize;

  /**
   * Class constructor. Constructs a new cache with no expiration policy
   * and using the given max cache size.
   *
   * @param maxSize the max cache size.
   */
  protected Cache(int maxSize)
  {
    // The expiration policy keeps its field initializer, a NoExpirationPolicy, so entries never
    // expire. maxSize is stored without the non-negative check that setMaxSize applies.
    this.maxSize = maxSize;
  }

  /**
   * Class constructor. Constructs a new cache.
   *
   * @param maxSize the max cache size.
   * @param expirationPolicy the cache expiration policy.
   */
  protected Cache(int maxSize, ExpirationPolicy expirationPolicy)
  {
    // This constructor does no range check, unlike setMaxSize, and stores whatever policy is
    // passed.
    this.maxSize = maxSize;
    this.expirationPolicy = expirationPolicy;
  }

  /**
   * Clears the cache.
   */
  public abstract void clear();

  /**
   * Returns <code>true</code> if the value corresponding to the given key is cached.
   *
   * @param key the cache key.
   *
   * @return <code>true</code> if the value corresponding to the given key is cached, <code>false</code> otherwise.
   */
  public abstract boolean containsKey(K key);

  /**
   * Returns the cached value corresponding to the given key.
   *
   * @param key the cache key.
   *
   * @return the cached value corresponding to the given key.
   */
  public abstract V get(K key);

  /**
   * Returns the cache expiration policy.
   *
   * @return the cache expiration policy.
   */
  public ExpirationPolicy getExpirationPolicy()
  {
    return expirationPolicy;
  }

  /**
   * Returns the cache hit ratio.
   *
   * @return the cache hit ratio.
   */
  public double getHitRatio()
  {
    long totalHits = getTotalHits();
    long totalMisses = getTotalMisses();
    long totalReqs = totalHits + totalMisses;

    // For example, 3 hits and 1 miss give 3 / 4 = 0.75. Before any request the ratio is 0 rather
    // than a division by zero.
    return totalReqs > 0 ? (double) totalHits / totalReqs : 0D;
  }

  /**
   * Returns the max cache size.
   *
   * @return the max cache size.
   */
  public int getMaxSize()
  {
    return maxSize;
  }

  /**
   * Sets the max cache size.
   *
   * @param maxSize the max cache size.
   */
  public void setMaxSize(int maxSize)
  {
    // Zero is accepted here. LRUCache then holds no entries, because each put is evicted at once.
    if (maxSize < 0)
    {
      throw new IllegalArgumentException("Cache max size must be >= 0.");
    }

    this.maxSize = maxSize;
  }

  /**
   * Returns the cache size, i.e. the number of cache entries.
   *
   * @return the cache size, i.e. the number of cache entries.
   */
  public abstract int getSize();

  /**
   * Returns the total number of cache hits.
   *
   * @return the total number of cache hits.
   */
  public abstract long getTotalHits();

  /**
   * Returns the total number of cache misses.
   *
   * @return the total number of cache misses.
   */
  public abstract long getTotalMisses();

  /**
   * Returns the set of keys of all the cache entries.
   *
   * @return the set of keys of all the cache entries.
   */
  public abstract Set<K> keySet();

  /**
   * Adds a new cache entry to this cache.
   *
   * @param key the cache key.
   * @param value the cache value.
   */
  public abstract void put(K key, V value);

  /**
   * Returns the cache entry corresponding to the given key and remove that cache entry
   * from the cache.
   *
   * @param key the cache key.
   *
   * @return the cached entry corresponding to the given key.
   */
  public abstract V remove(K key);

  /**
   * Returns a synchronized wrapper for this cache instance.
   *
   * @return a synchronized wrapper for this cache instance.
   */
  public Cache<K, V> synchronizedCache()
  {
    // Every call builds a new wrapper with its own lock. Two wrappers around the same cache
    // therefore do not exclude each other, so share one wrapper instance.
    return new SynchronizedWrapper<K, V>(this);
  }

  /**
   * A synchronized cache wrapper.
   */
  private static class SynchronizedWrapper<K, V> extends Cache<K, V>
  {
    private Cache<K, V> cache;
    /**
     * containsKey and statistics take the shared read lock. get, clear, put, remove and setMaxSize take
     * the exclusive write lock, since a get changes the access order, the counters and the policy's maps.
     */
    private ReadWriteLock rwLock = new ReentrantReadWriteLock();

    SynchronizedWrapper(Cache<K, V> cache)
    {
      // These inherited fields are copied once, at construction. getMaxSize and setMaxSize
      // delegate to the wrapped cache. getExpirationPolicy and getHitRatio are inherited, and
      // getHitRatio reads hits and misses under two separate lock acquisitions.
      super(cache.maxSize, cache.expirationPolicy);
      this.cache = cache;
    }

    public void clear()
    {
      rwLock.writeLock().lock();

      try
      {
        cache.clear();
      }
      finally
      {
        rwLock.writeLock().unlock();
      }
    }

    public boolean containsKey(K key)
    {
      rwLock.readLock().lock();

      try
      {
        return cache.containsKey(key);
      }
      finally
      {
        rwLock.readLock().unlock();
      }
    }

    public V get(K key)
    {
      rwLock.writeLock().lock();

      try
      {
        return cache.get(key);
      }
      finally
      {
        rwLock.writeLock().unlock();
      }
    }

    public int getMaxSize()
    {
      rwLock.readLock().lock();

      try
      {
        return cache.getMaxSize();
      }
      finally
      {
        rwLock.readLock().unlock();
      }
    }

    public void setMaxSize(int maxSize)
    {
      rwLock.writeLock().lock();

      try
      {
        cache.setMaxSize(maxSize);
      }
      finally
      {
        rwLock.writeLock().unlock();
      }
    }

    public int getSize()
    {
      rwLock.readLock().lock();

      try
      {
        return cache.getSize();
      }
      finally
      {
        rwLock.readLock().unlock();
      }
    }

    public long getTotalHits()
    {
      rwLock.readLock().lock();

      try
      {
        return cache.getTotalHits();
      }
      finally
      {
        rwLock.readLock().unlock();
      }
    }

    public long getTotalMisses()
    {
      rwLock.readLock().lock();

      try
      {
        return cache.getTotalMisses();
      }
      finally
      {
        rwLock.readLock().unlock();
      }
    }

    public Set<K> keySet()
    {
      rwLock.readLock().lock();

      try
      {
        // Callers cannot add to or remove from the cache through the returned set.
        return Collections.unmodifiableSet(cache.keySet());
      }
      finally
      {
        rwLock.readLock().unlock();
      }
    }

    public void put(K key, V value)
    {
      rwLock.writeLock().lock();

      try
      {
        cache.put(key, value);
      }
      finally
      {
        rwLock.writeLock().unlock();
      }
    }

    public V remove(K key)
    {
      rwLock.writeLock().lock();

      try
      {
        return cache.remove(key);
      }
      finally
      {
        rwLock.writeLock().unlock();
      }
    }

    public Cache<K, V> synchronizedCache()
    {
      // Wrapping a wrapper is refused, because it would only add a second, independent lock.
      throw new UnsupportedOperationException("Cache is already synchronized.");
    }

    @Override
    public String toString()
    {
      rwLock.readLock().lock();

      try
      {
        // The lock is held because the wrapped toString reads the table and the counters together.
        return cache.toString();
      }
      finally
      {
        rwLock.readLock().unlock();
      }
    }
  }
}
