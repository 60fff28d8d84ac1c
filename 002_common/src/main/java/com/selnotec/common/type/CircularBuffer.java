package com.selnotec.common.type;

import java.io.Serializable;
import java.util.Iterator;
import java.util.NoSuchElementException;

/**
 * {@code CircularBuffer} is a statically sized buffer of objects
 * of a given type. When the buffer is filled up to its declared
 * capacity, the newly added elements overwrite the oldest elements
 * in the buffer.
 * <p>
 * Implementation is thread-safe.
 */
public class CircularBuffer<E extends Serializable>
    implements Serializable
{
    /**
     * Thread safety comes from the synchronized methods. Iterators work on a snapshot taken under
     * the lock.
     */
    private static final int DEFAULT_SIZE = 20;
    private int elementCount;
    private int nextSlot = 0;
    private E[] buffer;

    /**
     * Creates a new instance of {@code CircularBuffer}
     * with a default size of 20.
     */
    public CircularBuffer()
    {
        this( DEFAULT_SIZE );
    }

    /**
     * Creates a new instance of {@code CircularBuffer}
     * with a given number of element slots.
     *
     * @param size the buffer size.
     */
    @SuppressWarnings( "unchecked" )
    public CircularBuffer( int size )
    {
        elementCount = 0;
        // A generic array cannot be created directly, so a Serializable[] is cast. The size must
        // be at least 1, or the first add() fails on its index.
        buffer = ( E[] ) new Serializable[ size ];
    }

    /**
     * Adds a new object to the buffer.
     *
     * @param obj the object to be added to the buffer.
     */
    public synchronized void add( E obj )
    {
        // nextSlot is used and then wrapped. With size 3, writes go to slots 0, 1, 2, 0, ...
        buffer[ nextSlot++ ] = obj;

        // Counts up to the capacity and then stays there while older entries are overwritten.
        if ( elementCount < buffer.length )
            elementCount++;

        nextSlot %= buffer.length;
    }

    /**
     * Returns the maximum capacity of this buffer.
     *
     * @return  the maximum capacity of this buffer.
     */
    public synchronized int getSize()
    {
        return buffer.length;
    }

    /**
     * Returns an iterator over the objects in this buffer. The objects
     * are iterated in newest-first order.
     *
     * @return an iterator over the objects in this buffer.
     */
    public synchronized Iterator<E> iterator()
    {
        E[] bufferCopy = buffer.clone();
        // end is the slot written last. A nextSlot of 0 means the last write went to the final
        // slot.
        int end = ( nextSlot > 0 ? nextSlot - 1 : buffer.length - 1 );
        return new CircularBufferIterator<E>( bufferCopy, end, elementCount );
    }

//------------------------------------------------------------------------------------------------
// Helper types
//------------------------------------------------------------------------------------------------

    /**
     * Implementation of the {@code Iterator} interface over
     * {@code CircularBuffer}.
     */
    private static final class CircularBufferIterator<E>
        implements Iterator<E>
    {
        private E[] buffer;

        private int i;
        private int count;

        private CircularBufferIterator( E[] buffer, int end, int size )
        {
            this.buffer = buffer;
            i = end;
            count = size;
        }

        /**
         * Returns {@code true} if the iteration has more elements.
         * (In other words, returns {@code true} if {@link #next()}
         * would return an element rather than throwing an exception).
         * @return {@code true} if the iterator has more elements.
         */
        public boolean hasNext()
        {
            return ( count > 0 );
        }

        /**
         * Returns the next element in the iteration.
         * @return the next element in the iteration.
         * @throws NoSuchElementException if the iteration has no more elements.
         */
        public E next()
        {
            if ( count == 0 )
                throw new NoSuchElementException();

            E obj = buffer[ i ];

            // Walks backwards and wraps from 0 to the top. Example: size 3 after adding a, b, c, d
            // gives [d, b, c] with end 0, so the order is d, c, b.
            i = ( i > 0 ? i - 1 : buffer.length - 1 );
            count--;

            return obj;
        }

        /**
         * Not supported by this iterator.
         *
         * @throws UnsupportedOperationException always.
         */
        public void remove()
        {
            throw new UnsupportedOperationException(
                "Remove operation not supported on circular buffer iterator." );
        }
    }
}
