package com.selnotec.common.i18n;

import com.selnotec.common.CommonUtils;
import com.selnotec.common.ex.CloneRTException;
import com.selnotec.common.type.enums.IntEnum;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Default implementation of <code>LString</code> interface.
 */
public class LStringImpl<K extends Serializable> implements ManagedLString<K>
{
    /** Map of changes. */
    private Map<Locale,Operation> changes = new HashMap<Locale,Operation>();

    /** Key of <code>ManagedLString</code> entry. */
    private K key;

    /** Map of locale - string value translations. */
    private Map<Locale,String> strings = new HashMap<Locale,String>();

    @Override
    public void checkReset()
    {
        if ( !changes.isEmpty() )
        {
            throw new IllegalStateException( "Localized string: " + this + " is not in reset state: " + changes );
        }
    }

    @Override
    public void clear( Locale loc )
    {
        String oldStr = strings.get( loc );

        // The change is recorded before removal because valueChanged() needs the old value.
        valueChanged( loc, oldStr, null );
        strings.remove( loc );
    }

    @Override
    public void clearAll()
    {
        // Each removal is reported before the map is emptied in one step.
        for ( Map.Entry<Locale,String > entry : strings.entrySet() )
        {
            valueChanged( entry.getKey(), entry.getValue(), null );
        }

        strings.clear();
    }

    @Override
    public LString clone()
    {
        try
        {
            LStringImpl<?> clone = ( LStringImpl<?> ) super.clone();

            // Both maps are copied so that the clone tracks changes independently. The casts rely
            // on both fields always holding HashMap instances.
            clone.strings = (Map<Locale, String>) (( HashMap<Locale,String> ) strings).clone();
            clone.changes = (Map<Locale, Operation>) (( HashMap<Locale,Operation> ) changes).clone();

            return clone;
        }
        catch ( CloneNotSupportedException e )
        {
            throw new CloneRTException( e );
        }
    }

    /**
     * Compares this <code>LStringImpl</code> instance with another object.
     *
     * @param obj the reference object with which to compare.
     *
     * @return <code>true</code> if this <code>LStringImpl</code> object is the same as the obj argument;
     *         <code>false</code> otherwise.
     */
    @Override
    public boolean equals(Object obj)
    {
        if ( obj instanceof LStringImpl )
        {
            if ( this == obj )
            {
                return true;
            }

            LStringImpl<?> other = ( LStringImpl<?> ) obj;

            if ( CommonUtils.safeEquals( key, other.key ) )
            {
                // Pending changes take part in equality, so equal translations with different
                // change histories are not equal.
                return changes.equals( other.changes ) && strings.equals( other.strings );
            }
        }

        return false;
    }

    @Override
    public String get( Locale loc )
    {
        return strings.get( loc );
    }

    @Override
    public Map<Locale,String > getAll()
    {
        return Collections.unmodifiableMap( strings );
    }

    @Override
    public void setAll( Map<Locale, String> strings )
    {
        // This throws IllegalStateException unless the change map is empty.
        checkReset();

        update( strings );
    }

    @Override
    public void setAll( LString str )
    {
        setAll( str.getAll() );
    }

    /**
     * Returns the current map of changes.
     *
     * @return Map of changes.
     */
    @Override
    public Map<Locale, Operation> getChanges()
    {
        return Collections.unmodifiableMap( changes );
    }

    /**
     * Returns the <code>ManagedLString</code> associated key.
     *
     * @return <code>ManagedLString</code> associated key.
     */
    @Override
    public K getKey()
    {
        return key;
    }

    /**
     * Sets the <code>ManagedLString</code> associated key.
     *
     * @param key New associated key to set.
     */
    @Override
    public void setKey( K key )
    {
        this.key = key;
    }

    @Override
    public boolean has( Locale loc )
    {
        return strings.containsKey( loc );
    }

    @Override
    public boolean hasAny()
    {
        return !strings.isEmpty();
    }

    @Override
    public boolean hasNone()
    {
        return strings.isEmpty();
    }

    @Override
    public int hashCode()
    {
        int hash = CommonUtils.safeHashCode( key );

        // The hash combines the same three fields that equals() compares, so the two stay
        // consistent.
        hash *= strings.hashCode();
        hash += changes.hashCode();

        return hash;
    }

    /**
     * Clears the set of changes.
     */
    @Override
    public void resetChanges()
    {
        changes.clear();
    }

    @Override
    public void set( Locale loc, String str )
    {
        // A null translation is treated as removal.
        if ( str == null )
        {
            clear( loc );
            return;
        }

        String oldStr = strings.get( loc );

        valueChanged( loc, oldStr, str );

        strings.put( loc, str );
    }

    @Override
    public String toString()
    {
        StringBuilder sb = new StringBuilder( LStringImpl.class.getName() ).append( "[key=" );
        if ( key instanceof IntEnum )
        {
            sb.append( key );
            sb.append( '(' ).append( ( ( IntEnum ) key ).getValue() ).append( ')' );
        }
        else
        {
            sb.append( key );
        }
        sb.append( ", values=" ).append( strings.toString() );
        sb.append( ", changes=" ).append( changes ).append( ']' );

        return sb.toString();
    }

    @Override
    public void update( Map<Locale, String> strings )
    {
        if ( this.strings.isEmpty() && strings.isEmpty() )
        {
            return;
        }

        // Iterates over a copy of the locales, since clear() removes from this.strings.
        for ( Locale loc : new ArrayList<Locale>( this.strings.keySet() ) )
        {
            if ( !strings.containsKey( loc ) )
            {
                clear( loc );
            }
        }

        // Entries with null values go through set() and therefore become removals.
        for ( Map.Entry<Locale,String> entry : strings.entrySet() )
        {
            set( entry.getKey(), entry.getValue() );
        }
    }

    @Override
    public void update( LString str )
    {
        update( str.getAll() );
    }

    @Override
    public void valueChanged( Locale loc, String oldValue, String newValue )
    {
        // Net effect since the last reset: INSERT then remove drops the entry, and REMOVE then set
        // becomes UPDATE, as the stored value still exists. UPDATE then remove becomes REMOVE, and
        // INSERT then update stays INSERT.
        if ( newValue == null )
        {
            if ( oldValue == null )
            {
                return;
            }

            // removing a value inserted since the last reset cancels the insert
            if ( changes.get( loc ) == Operation.INSERT )
            {
                changes.remove( loc );
            }
            else
            {
                changes.put( loc, Operation.REMOVE );
            }
        }
        else if ( oldValue == null )
        {
            changes.put( loc, changes.get( loc ) == Operation.REMOVE ? Operation.UPDATE : Operation.INSERT );
        }
        else
        {
            // do not change if the object has been already inserted
            if ( changes.get( loc ) == Operation.INSERT )
            {
                return;
            }

            // record an update only if the value really differs
            if ( oldValue.length() != newValue.length() || oldValue.hashCode() != newValue.hashCode() || !oldValue.equals( newValue ) )
            {
                changes.put( loc, Operation.UPDATE );
            }
        }
    }
}
