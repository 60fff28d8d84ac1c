/*
 * Keeps a bounded history of one session's requests, with nested dispatches as sub-items. The
 * filter calls requestStarted before each dispatch and requestFinished after it. requestStarted
 * takes a new ID from an atomic counter and pushes it onto a stack stored as a request attribute.
 * A nested forward or include of the same request therefore finds the outer ID on top and becomes
 * a sub-item of that item; a request with no stack becomes a new top-level entry in the circular
 * buffer. requestFinished pops the ID, stamps the finish time and drops the stack once it is
 * empty, so calls must pair in LIFO order.
 */
package com.selnotec.common.web.filter.history;

import com.selnotec.common.CommonConst;
import com.selnotec.common.type.CircularBuffer;
import com.selnotec.common.type.UnsynchStack;
import com.selnotec.common.web.WebException;
import com.selnotec.common.web.WebUtils;

import java.io.Serializable;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import javax.servlet.http.HttpServletRequest;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class RequestHistoryTracker
  implements Serializable
{
  private static final Logger log = LoggerFactory.getLogger( RequestHistoryTracker.class );

  protected static final String REQATTR_REQUEST_ID_STACK = "_req_hist_tracker.id_stack";

  private CircularBuffer<RequestHistoryItem> historyBuffer;

  /**
   * IDs are unique within one tracker, and so within one session; the first is 1.
   */
  private AtomicInteger lastReqID = new AtomicInteger( 0 );

  public RequestHistoryTracker( int maxLength )
  {
    // maxLength is the filter's maxHistoryLength.
    historyBuffer = new CircularBuffer<RequestHistoryItem>( maxLength );
  }

  public Iterator<RequestHistoryItem> getHistoryIterator()
  {
    return historyBuffer.iterator();
  }

  public void requestFinished( HttpServletRequest request )
  {
    long finishedAt = System.currentTimeMillis();

    UnsynchStack<Integer> reqIDs = (UnsynchStack<Integer> )WebUtils.getRequiredRequestAttribute( REQATTR_REQUEST_ID_STACK, request );
    // An empty stack means a finish had no matching start.
    if ( reqIDs.isEmpty() )
    {
      throw new WebException( "Request ID stack is empty." );
    }

    Integer reqID = reqIDs.pop();

    if ( reqID != null )
    {
      // Null when no item carries this ID, for example a nested request whose parent was not found
      // at start. The finish time is then not recorded.
      RequestHistoryItem item = lookupByRequestID( reqID );
      if ( item != null )
      {
        item.setFinishedAt( finishedAt );
      }
    }
    else
    {
      if ( log.isWarnEnabled() )
      {
        log.warn( "Null request ID in the request ID stack: {}", reqIDs );
      }
    }

    // Removing the stack after the outermost finish leaves no attribute behind. The next
    // requestStarted on this request creates a fresh stack.
    if ( reqIDs.isEmpty() )
    {
      request.removeAttribute( REQATTR_REQUEST_ID_STACK );
    }
  }

  public void requestStarted( HttpServletRequest request )
  {
    long startedAt = System.currentTimeMillis();

    Integer parentReqID = null;
    Integer reqID = getNextRequestID();

    // A plain getAttribute is used here because a missing stack is the normal case for an
    // outermost request.
    UnsynchStack<Integer> reqIDs = (UnsynchStack<Integer> )request.getAttribute( REQATTR_REQUEST_ID_STACK );

    if ( reqIDs == null )
    {
      reqIDs = new UnsynchStack<Integer>();
      request.setAttribute( REQATTR_REQUEST_ID_STACK, reqIDs );
    }
    else
    {
      // A stack that exists but is empty means start and finish calls got out of balance.
      if ( reqIDs.isEmpty() )
      {
        throw new WebException( "Request ID stack is empty." );
      }

      parentReqID = reqIDs.peek();
    }

    // The ID is pushed even when no item is recorded below, so the matching requestFinished always
    // has something to pop.
    reqIDs.push( reqID );

    // Example: /a starts with ID 5, so the stack is [5] and a top-level item is added. A forward
    // to /b gets ID 6 with parent 5, the stack becomes [5, 6], and item 6 goes under item 5.
    // Finishing /b pops 6; finishing /a pops 5 and removes the stack.
    if ( parentReqID == null )
    {
      RequestHistoryItem item = new RequestHistoryItem( request );
      item.setStartedAt( startedAt );
      historyBuffer.add( item );
    }
    else
    {
      // Discover the correct parent item.
      RequestHistoryItem parentItem = lookupByRequestID( parentReqID );
      if ( parentItem != null )
      {
        RequestHistoryItem item = new RequestHistoryItem( request );
        item.setStartedAt( startedAt );
        parentItem.addSubItem( item );
      }
    }
  }

  /**
   * With items the output is a newline, "{", a newline, then each item followed by a newline, with
   * a blank line between items, then "}". With no items it is just "{}".
   */
  public String toString()
  {
    StringBuilder sb = new StringBuilder();

    Iterator<RequestHistoryItem> i = getHistoryIterator();
    boolean hasAtLeastOne = i.hasNext();

    if ( hasAtLeastOne )
    {
      sb.append( CommonConst.NL );
      sb.append( '{' );
      sb.append( CommonConst.NL );
    }
    else
    {
      sb.append( '{' );
    }

    while ( i.hasNext() )
    {
      sb.append( i.next() ).append( CommonConst.NL );
      if ( i.hasNext() )
        sb.append( CommonConst.NL );
    }
    sb.append( '}' );

    return sb.toString();
  }

  private Integer getNextRequestID()
  {
    return lastReqID.addAndGet( 1 );
  }

  /**
   * Depth-first search that scans each list from last to first, so the most recently started
   * sub-items are checked first.
   */
  private RequestHistoryItem lookupByRequestID( Integer requestID, List<RequestHistoryItem> items )
  {
    for ( int i = items.size() - 1; i >= 0; i-- )
    {
      RequestHistoryItem item = items.get( i );
      if ( requestID.equals( item.getRequestID() ) )
        return item;

      item = lookupByRequestID( requestID, item.getSubItems() );
      if ( item != null )
        return item;

    }

    return null;
  }

  /**
   * Walks the top-level buffer in iterator order and descends depth-first into each item's
   * sub-items before moving on.
   */
  private RequestHistoryItem lookupByRequestID( Integer requestID )
  {
    Iterator<RequestHistoryItem> i = getHistoryIterator();
    while ( i.hasNext() )
    {
      RequestHistoryItem item = i.next();
      if ( requestID.equals( item.getRequestID() ) )
      {
        return item;
      }
      else
      {
        item = lookupByRequestID( requestID, item.getSubItems() );
        if ( item != null )
          return item;
      }
    }

    return null;
  }
}
