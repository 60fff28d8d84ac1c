/*
 * Presents a read-only view of another LString. The query methods get, getAll, has, hasAny,
 * hasNone and getKey pass through to the wrapped instance. Every method that would change
 * translations, the key or the change log throws UnsupportedOperationException. The
 * change-tracking methods checkReset, getChanges, resetChanges and valueChanged throw as well.
 * Only a reference is held, so later edits made directly on the wrapped object show through this
 * view.
 */
package com.selnotec.common.i18n;

import com.selnotec.common.ex.CloneRTException;

import java.io.Serializable;
import java.util.Collections;
import java.util.Locale;
import java.util.Map;

/**
 * Unmodifiable implementation of {@link LString} and {@link ManagedLString} interfaces.
 * This implementation throws an {@link UnsupportedOperationException} whenever a
 * <code>LString</code> update operation is done.
 */
public class UnmodifiableLStringImpl<K extends Serializable> implements ManagedLString<K> 
{
    /**
     * The wrapped string is shared, not copied, and no shown method reassigns it after
     * construction.
     */
    private LString lstr;

    /**
     * Creates a new <code>UnmodifiableLStringImpl</code> instance.
     *
     * @param lstr String the unmodifiable <code>LString</code> implementation will be created from.
     */
    public UnmodifiableLStringImpl( LString lstr )
    {
        // There is no null check here, so a null argument only fails later, when a read method
        // dereferences it.
        this.lstr = lstr;                                
    }

    /**
     * This throws even when the wrapped object has no pending changes, since this view never
     * reports a reset state.
     */
    @Override
    public void checkReset()
    {
        throw new UnsupportedOperationException( "This is unmodifiable " + LString.class.getName() + " implementation." );
    }

    @Override
    public void clear( Locale locale )
    {
        throw new UnsupportedOperationException( "This is unmodifiable " + LString.class.getName() + " implementation." );
    }

    @Override
    public void clearAll()
    {
        throw new UnsupportedOperationException( "This is unmodifiable " + LString.class.getName() + " implementation." );
    }

    @Override
    public LString clone()
    {
        try
        {
            // Object.clone succeeds because LString extends Cloneable; the copy is shallow and
            // shares the same wrapped lstr.
            return ( LString ) super.clone();
        }
        catch ( CloneNotSupportedException e )
        {
            throw new CloneRTException( e );
        }
    }

    @Override
    public String get( Locale locale )
    {
        return lstr.get( locale );
    }

    @Override
    public Map<Locale,String> getAll()
    {
        // Wrapping again keeps the returned map unchangeable even if the wrapped implementation
        // hands out a modifiable map.
        return Collections.unmodifiableMap( lstr.getAll() );
    }

    @Override
    public void setAll( Map<Locale, String> map )
    {
        throw new UnsupportedOperationException( "This is unmodifiable " + LString.class.getName() + " implementation." );
    }

    @Override
    public void setAll( LString lstring )
    {
        throw new UnsupportedOperationException( "This is unmodifiable " + LString.class.getName() + " implementation." );
    }

    @Override
    public Map<Locale,Operation> getChanges()
    {
        // This throws rather than delegating, so the wrapped object's change log cannot be read
        // through this view.
        throw new UnsupportedOperationException( "This is unmodifiable " + LString.class.getName() + " implementation." );
    }

    @Override
    public K getKey()
    {
        // The wrapped object is cast here, so a wrapped plain LString that is not a ManagedLString
        // makes this call throw ClassCastException.
        return (( ManagedLString<K> ) lstr).getKey();
    }

    @Override
    public void setKey( K key )
    {
        throw new UnsupportedOperationException( "This is unmodifiable " + LString.class.getName() + " implementation." );
    }

    @Override
    public boolean has( Locale locale )
    {
        return lstr.has( locale );
    }

    @Override
    public boolean hasAny()
    {
        return lstr.hasAny();
    }

    @Override
    public boolean hasNone()
    {
        return lstr.hasNone();
    }

    @Override
    public void resetChanges()
    {
        throw new UnsupportedOperationException( "This is unmodifiable " + LString.class.getName() + " implementation." );
    }

    @Override
    public void set( Locale locale, String translation )
    {
        throw new UnsupportedOperationException( "This is unmodifiable " + LString.class.getName() + " implementation." );
    }

    @Override
    public String toString()
    {
        // The wrapped object's own toString is nested inside the brackets.
        StringBuilder sb = new StringBuilder( UnmodifiableLStringImpl.class.getName() ).append( "[lstr=" ).append( lstr ).append( ']' );
        
        return sb.toString();
    }

    @Override
    public void update( Map<Locale, String> map )
    {
        throw new UnsupportedOperationException( "This is unmodifiable " + LString.class.getName() + " implementation." );
    }

    @Override
    public void update( LString lstring )
    {
        throw new UnsupportedOperationException( "This is unmodifiable " + LString.class.getName() + " implementation." );
    }

    @Override
    public void valueChanged( Locale locale, String oldValue, String newValue )
    {
        throw new UnsupportedOperationException( "This is unmodifiable " + LString.class.getName() + " implementation." );
    }
}
