package com.selnotec.common.type;

import java.util.BitSet;
import java.util.stream.IntStream;

/**
 * A <code>UnmodifiableBitSet</code> wrapper for a delegate <code>java.util.BitSet</code> object.
 */
public class UnmodifiableBitSet extends BitSet
{

    /**
     * All reads go to this delegate, so changes its owner makes are visible through the wrapper.
     * The bit state inherited from BitSet stays empty and unused.
     */
    private BitSet bitSet;

    public UnmodifiableBitSet( final BitSet bitSet )
    {
        // The delegate must be non-null, or every read method throws NullPointerException.
        super();
        this.bitSet = bitSet;
    }

    /**
     * Not supported, this bit set is read-only.
     *
     * @param set A bit set.
     * @throws UnsupportedOperationException always.
     */
    public void and( final BitSet set )
    {
        // Every mutator throws instead of forwarding, so neither the delegate nor the inherited
        // state can change through this object.
        throw new UnsupportedOperationException( "Only read-only operations allowed." );
    }

    /**
     * Not supported, this bit set is read-only.
     *
     * @param set the <code>BitSet</code> with which to mask this <code>BitSet</code>.
     * @throws UnsupportedOperationException always.
     */
    public void andNot( final BitSet set )
    {
        throw new UnsupportedOperationException( "Only read-only operations allowed." );
    }

    /**
     * Returns the number of bits set to <code>true</code> in this <code>BitSet</code>.
     *
     * @return the number of bits set to <code>true</code> in this <code>BitSet</code>.
     */
    public int cardinality()
    {
        return bitSet.cardinality();
    }

    /**
     * Not supported, this bit set is read-only.
     *
     * @param bitIndex a bit index.
     * @throws UnsupportedOperationException always.
     */
    public void clear( final int bitIndex )
    {
        throw new UnsupportedOperationException( "Only read-only operations allowed." );
    }

    /**
     * Not supported, this bit set is read-only.
     *
     * @param fromIndex index of the first bit to be cleared.
     * @param toIndex   index after the last bit to be cleared.
     * @throws UnsupportedOperationException always.
     */
    public void clear( final int fromIndex, final int toIndex )
    {
        throw new UnsupportedOperationException( "Only read-only operations allowed." );
    }

    /**
     * Not supported, this bit set is read-only.
     *
     * @throws UnsupportedOperationException always.
     */
    public void clear()
    {
        throw new UnsupportedOperationException( "Only read-only operations allowed." );
    }

    /**
     * Cloning this <code>BitSet</code> produces a new <code>BitSet</code> that is equal to it. The clone of the bit set
     * is another bit set that has exactly the same bits set to <code>true</code> as this bit set and the same current
     * size.
     *
     * @return the clone of this bit set.
     */
    public Object clone()
    {
        // The delegate is cloned as well, so the copy no longer follows later changes to the
        // original delegate.
        final UnmodifiableBitSet copy = (UnmodifiableBitSet) super.clone();
        copy.bitSet = (BitSet) bitSet.clone();
        return copy;
    }

    /**
     * Compares this object against the specified object.
     *
     * @param obj the object to compare with.
     * @return <code>true</code> if the objects are the same; <code>false</code> otherwise.
     */
    public boolean equals( final Object obj )
    {
        // compare against the wrapped bit set of another read-only wrapper
        if ( obj instanceof UnmodifiableBitSet )
            return bitSet.equals( ( (UnmodifiableBitSet) obj ).bitSet );

        // A plain BitSet with the same bits compares as equal here.
        return bitSet.equals( obj );
    }

    /**
     * Not supported, this bit set is read-only.
     *
     * @param bitIndex the index of the bit to flip.
     * @throws UnsupportedOperationException always.
     */
    public void flip( final int bitIndex )
    {
        throw new UnsupportedOperationException( "Only read-only operations allowed." );
    }

    /**
     * Not supported, this bit set is read-only.
     *
     * @param fromIndex index of the first bit to flip.
     * @param toIndex   index after the last bit to flip.
     * @throws UnsupportedOperationException always.
     */
    public void flip( final int fromIndex, final int toIndex )
    {
        throw new UnsupportedOperationException( "Only read-only operations allowed." );
    }

    /**
     * Returns the value of the bit with the specified index.
     *
     * @param bitIndex the bit index.
     * @return the value of the bit with the specified index.
     */
    public boolean get( final int bitIndex )
    {
        // Negative indexes are rejected by the delegate, which throws IndexOutOfBoundsException.
        return bitSet.get( bitIndex );
    }

    /**
     * Returns a new <code>BitSet</code> composed of the bits from <code>fromIndex</code> (inclusive) to
     * <code>toIndex</code> (exclusive).
     *
     * @param fromIndex the index of the beginning bit.
     * @param toIndex   the index of the ending bit.
     * @return a new <code>BitSet</code> from a range of this <code>BitSet</code>.
     */
    public BitSet get( final int fromIndex, final int toIndex )
    {
        // Returns a new BitSet that the caller may modify without affecting the delegate.
        return bitSet.get( fromIndex, toIndex );
    }

    /**
     * Returns the hash code for this bit set. The hash code depends only on which bits are set within this
     * <code>BitSet</code>.
     *
     * @return the hash code for this bit set.
     */
    public int hashCode()
    {
        // Delegates to the same object as equals(), so equal wrappers hash alike.
        return bitSet.hashCode();
    }

    /**
     * Returns <code>true</code> if the specified <code>BitSet</code> has any bits set to <code>true</code> that are
     * also set to <code>true</code> in this <code>BitSet</code>.
     *
     * @param set the <code>BitSet</code> to intersect with.
     * @return boolean indicating whether this bit set intersects the specified <code>BitSet</code>.
     */
    public boolean intersects( final BitSet set )
    {
        return bitSet.intersects( set );
    }

    /**
     * Returns <code>true</code> if this <code>BitSet</code> contains no bits that are set to <code>true</code>.
     *
     * @return boolean indicating whether this <code>BitSet</code> is empty.
     */
    public boolean isEmpty()
    {
        return bitSet.isEmpty();
    }

    /**
     * Returns the "logical size" of the <code>BitSet</code>: the index of the highest set bit in the <code>BitSet</code>
     * plus one.
     *
     * @return the logical size of this <code>BitSet</code>.
     */
    public int length()
    {
        return bitSet.length();
    }

    /**
     * Returns the index of the first bit that is set to <code>false</code> that occurs on or after the specified
     * starting index.
     *
     * @param fromIndex the index to start checking from (inclusive).
     * @return the index of the next clear bit.
     */
    public int nextClearBit( final int fromIndex )
    {
        return bitSet.nextClearBit( fromIndex );
    }

    /**
     * Returns the index of the first bit that is set to <code>true</code> that occurs on or after the specified
     * starting index.
     *
     * @param fromIndex the index to start checking from (inclusive).
     * @return the index of the next set bit.
     */
    public int nextSetBit( final int fromIndex )
    {
        return bitSet.nextSetBit( fromIndex );
    }

    /**
     * Not supported, this bit set is read-only.
     *
     * @param set a bit set.
     * @throws UnsupportedOperationException always.
     */
    public void or( final BitSet set )
    {
        throw new UnsupportedOperationException( "Only read-only operations allowed." );
    }

    /**
     * Returns the index of the nearest bit that is set to <code>false</code> that occurs on or before the specified
     * starting index.
     *
     * @param fromIndex the index to start checking from (inclusive).
     * @return the index of the previous clear bit, or -1 if there is no such bit.
     */
    public int previousClearBit( final int fromIndex )
    {
        return bitSet.previousClearBit( fromIndex );
    }

    /**
     * Returns the index of the nearest bit that is set to <code>true</code> that occurs on or before the specified
     * starting index.
     *
     * @param fromIndex the index to start checking from (inclusive).
     * @return the index of the previous set bit, or -1 if there is no such bit.
     */
    public int previousSetBit( final int fromIndex )
    {
        return bitSet.previousSetBit( fromIndex );
    }

    /**
     * Not supported, this bit set is read-only.
     *
     * @param bitIndex a bit index.
     * @throws UnsupportedOperationException always.
     */
    public void set( final int bitIndex )
    {
        throw new UnsupportedOperationException( "Only read-only operations allowed." );
    }

    /**
     * Not supported, this bit set is read-only.
     *
     * @param bitIndex a bit index.
     * @param value    a boolean value to set.
     * @throws UnsupportedOperationException always.
     */
    public void set( final int bitIndex, final boolean value )
    {
        throw new UnsupportedOperationException( "Only read-only operations allowed." );
    }

    /**
     * Not supported, this bit set is read-only.
     *
     * @param fromIndex index of the first bit to be set.
     * @param toIndex   index after the last bit to be set.
     * @throws UnsupportedOperationException always.
     */
    public void set( final int fromIndex, final int toIndex )
    {
        throw new UnsupportedOperationException( "Only read-only operations allowed." );
    }

    /**
     * Not supported, this bit set is read-only.
     *
     * @param fromIndex index of the first bit to be set.
     * @param toIndex   index after the last bit to be set.
     * @param value     value to set the selected bits to.
     * @throws UnsupportedOperationException always.
     */
    public void set( final int fromIndex, final int toIndex, final boolean value )
    {
        throw new UnsupportedOperationException( "Only read-only operations allowed." );
    }

    /**
     * Returns the number of bits of space actually in use by this <code>BitSet</code> to represent bit values. The
     * maximum element in the set is the size - 1st element.
     *
     * @return the number of bits currently in this bit set.
     */
    public int size()
    {
        // This is the number of bits allocated by the delegate, not the number of bits set.
        return bitSet.size();
    }

    /**
     * Returns a stream of indices for which this <code>BitSet</code> contains a bit in the set state.
     *
     * @return a stream of integers representing set indices.
     */
    public IntStream stream()
    {
        return bitSet.stream();
    }

    /**
     * Returns a new byte array containing all the bits in this bit set.
     *
     * @return a byte array containing a little-endian representation of all the bits in this bit set.
     */
    public byte[] toByteArray()
    {
        return bitSet.toByteArray();
    }

    /**
     * Returns a new long array containing all the bits in this bit set.
     *
     * @return a long array containing a little-endian representation of all the bits in this bit set.
     */
    public long[] toLongArray()
    {
        return bitSet.toLongArray();
    }

    /**
     * Returns a string representation of this bit set.
     *
     * @return a string representation of this bit set.
     */
    public String toString()
    {
        return bitSet.toString();
    }

    /**
     * Not supported, this bit set is read-only.
     *
     * @param set a bit set.
     * @throws UnsupportedOperationException always.
     */
    public void xor( final BitSet set )
    {
        throw new UnsupportedOperationException( "Only read-only operations allowed." );
    }
}
