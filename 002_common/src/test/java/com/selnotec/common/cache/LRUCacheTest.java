/*
 * Tests a size-bounded cache: least-recently-used eviction with removal callbacks, hit and miss
 * counts, three expiration policies, and a synchronized wrapper under concurrent reads. The
 * expiration test uses real sleeps, so its timing margins matter.
 */
package com.selnotec.common.cache;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

import static org.junit.Assert.*;

public class LRUCacheTest
{
  @Test
  public void evictsTheLeastRecentlyUsedEntryAndCountsHits()
  {
    // the policy is told of each evicted key
    List<Object> removed = new ArrayList<>();
    Cache<String, Integer> cache = new LRUCache<>( 2, new NoExpirationPolicy()
    {
      @Override
      public void entryRemoved( Object key )
      {
        removed.add( key );
      }
    } );
    cache.put( "a", 1 );
    cache.put( "b", 2 );
    // Reading a makes it the most recently used entry, so b is the one that gets evicted next.
    assertEquals( Integer.valueOf( 1 ), cache.get( "a" ) );
    cache.put( "c", 3 );

    assertFalse( cache.containsKey( "b" ) );
    assertNull( cache.get( "b" ) );
    assertEquals( Integer.valueOf( 3 ), cache.get( "c" ) );
    // The hits are the reads of a and c and the miss is the read of b; containsKey changes neither
    // count, so the ratio is 2 of 3.
    assertEquals( 2, cache.getTotalHits() );
    assertEquals( 1, cache.getTotalMisses() );
    assertEquals( 2.0 / 3, cache.getHitRatio(), 1e-9 );

    // Shrinking to one entry evicts a, which was used less recently than c, so the callback list
    // becomes b then a.
    cache.setMaxSize( 1 );
    assertEquals( 1, cache.getSize() );
    assertTrue( cache.containsKey( "c" ) );
    assertEquals( Arrays.asList( "b", "a" ), removed );
  }

  @Test
  public void expirationPolicies()
    throws Exception
  {
    Cache<String, String> never = new LRUCache<>( 10, new NoExpirationPolicy() );
    Cache<String, String> validFor = new LRUCache<>( 10, new ValidForExpirationPolicy( 500 ) );
    Cache<String, String> notAccessedFor = new LRUCache<>( 10, new NotAccessedForExpirationPolicy( 500 ) );
    for ( Cache<String, String> cache : new Cache[] { never, validFor, notAccessedFor } )
    {
      cache.put( "k", "v" );
    }

    // an access within the limit keeps a not-accessed-for entry alive, but not a valid-for one
    Thread.sleep( 250 );
    assertEquals( "v", notAccessedFor.get( "k" ) );
    assertEquals( "v", validFor.get( "k" ) );
    // At about 550 ms a valid-for entry is past its 500 ms life, but the not-accessed-for entry
    // was last read only 300 ms earlier.
    Thread.sleep( 300 );
    assertEquals( "v", notAccessedFor.get( "k" ) );
    assertNull( validFor.get( "k" ) );
    // The expired read must also remove the entry, not just hide it.
    assertEquals( 0, validFor.getSize() );
    // Now about 600 ms have passed since the last read, which is past the 500 ms idle limit.
    Thread.sleep( 600 );
    assertNull( notAccessedFor.get( "k" ) );
    assertEquals( "v", never.get( "k" ) );
  }

  @Test
  public void synchronizedCacheCountsEveryConcurrentGet()
    throws Exception
  {
    final Cache<Integer, Integer> cache = LRUCache.synchronizedCache( 100, new NotAccessedForExpirationPolicy( 60000 ) );
    for ( int i = 0; i < 100; i++ )
    {
      cache.put( i, i );
    }

    List<Thread> threads = new ArrayList<>();
    for ( int t = 0; t < 4; t++ )
    {
      threads.add( new Thread( () ->
      {
        for ( int i = 0; i < 50000; i++ )
        {
          assertEquals( Integer.valueOf( i % 100 ), cache.get( i % 100 ) );
        }
      } ) );
    }
    for ( Thread thread : threads )
    {
      thread.start();
    }
    for ( Thread thread : threads )
    {
      thread.join();
    }

    // Four threads times 50,000 reads give 200,000 hits, so no increment may be lost under
    // contention.
    assertEquals( 200000, cache.getTotalHits() );
    assertEquals( 100, cache.getSize() );
    try
    {
      // Asking an already synchronized cache for a synchronized wrapper must throw rather than
      // wrap it twice.
      cache.synchronizedCache();
      fail();
    }
    catch ( UnsupportedOperationException e )
    {
      // already synchronized
    }
  }
}
