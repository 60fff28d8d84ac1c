package com.selnotec.common.type;

import java.util.ArrayList;
import java.util.EmptyStackException;

/**
 * An unsynchronised last-in, first-out stack.
 *
 * @param <E> the element type
 */
public class UnsynchStack<E>
{
  private final ArrayList<E> items = new ArrayList<>();

  public void push( E item )
  {
    items.add( item );
  }

  /**
   * @throws EmptyStackException thrown if the stack is empty
   */
  public E pop()
  {
    E item = peek();
    items.remove( items.size() - 1 );
    return item;
  }

  /**
   * @throws EmptyStackException thrown if the stack is empty
   */
  public E peek()
  {
    if ( items.isEmpty() )
    {
      throw new EmptyStackException();
    }
    return items.get( items.size() - 1 );
  }

  public boolean isEmpty()
  {
    return items.isEmpty();
  }

  @Override
  public String toString()
  {
    return items.toString();
  }
}
