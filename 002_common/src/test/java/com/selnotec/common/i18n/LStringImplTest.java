package com.selnotec.common.i18n;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.junit.Test;

import static com.selnotec.common.i18n.ManagedLString.Operation.*;
import static org.junit.Assert.*;

/**
 * Tests a multilingual string that records, for each locale, whether it was inserted, updated or
 * removed since the last reset, and a read-only view of such a string. The change map is kept
 * relative to the values stored at reset, so setting a value back to what it was leaves no entry.
 */
public class LStringImplTest
{
  @Test
  public void tracksChangesSinceTheLastReset()
  {
    LStringImpl<Long> str = new LStringImpl<>();
    str.set( Locale.ENGLISH, "Hello" );
    str.set( Locale.GERMAN, "Hallo" );
    assertEquals( INSERT, str.getChanges().get( Locale.ENGLISH ) );
    str.resetChanges();
    // Right after a reset there are no changes, so the check passes.
    str.checkReset();

    str.set( Locale.ENGLISH, "Hi" );
    // Setting the stored value again records no change.
    str.set( Locale.GERMAN, "Hallo" );
    str.set( Locale.FRENCH, "Salut" );
    // A value inserted and then cleared within one round leaves no entry.
    str.clear( Locale.FRENCH );
    assertEquals( UPDATE, str.getChanges().get( Locale.ENGLISH ) );
    assertFalse( str.getChanges().containsKey( Locale.GERMAN ) );
    assertFalse( str.getChanges().containsKey( Locale.FRENCH ) );
    // The check fails while changes are pending.
    assertThrows( IllegalStateException.class, str::checkReset );

    str.resetChanges();
    Map<Locale, String> strings = new HashMap<>();
    strings.put( Locale.ENGLISH, "Hi" );
    strings.put( Locale.ITALIAN, "Ciao" );
    // The update replaces the whole content: German is not in the map, so it is removed, Italian
    // is new, and English is unchanged, which leaves two changes.
    str.update( strings );
    assertEquals( "Ciao", str.get( Locale.ITALIAN ) );
    assertFalse( str.has( Locale.GERMAN ) );
    assertEquals( REMOVE, str.getChanges().get( Locale.GERMAN ) );
    assertEquals( INSERT, str.getChanges().get( Locale.ITALIAN ) );
    assertEquals( 2, str.getChanges().size() );
    // a stored value cleared and set again is an update
    str.set( Locale.GERMAN, "Servus" );
    assertEquals( UPDATE, str.getChanges().get( Locale.GERMAN ) );

    LString copy = str.clone();
    // The clone starts equal, but later sets on it leave the original unchanged.
    assertEquals( str, copy );
    copy.set( Locale.ENGLISH, "Yo" );
    assertEquals( "Hi", str.get( Locale.ENGLISH ) );
  }

  @Test
  public void unmodifiableViewRefusesChanges()
  {
    LStringImpl<Long> str = new LStringImpl<>();
    str.set( Locale.ENGLISH, "Hello" );
    // The view reads through to the wrapped string.
    UnmodifiableLStringImpl<Long> view = new UnmodifiableLStringImpl<>( str );

    assertEquals( "Hello", view.get( Locale.ENGLISH ) );
    assertThrows( UnsupportedOperationException.class, () -> view.set( Locale.GERMAN, "Hallo" ) );
    assertThrows( UnsupportedOperationException.class, () -> view.update( new HashMap<>() ) );
    // The map returned by getAll refuses changes too, so the view cannot be changed through it.
    assertThrows( UnsupportedOperationException.class, () -> view.getAll().put( Locale.GERMAN, "Hallo" ) );
  }
}
