/*
 * Records one servlet request as a node in a per-session history tree. The constructor captures
 * host, method, URI and query string, plus the request's own ID from the request-scoped ID stack.
 * It classifies the request as normal, forward or include from the standard servlet dispatch
 * attributes. The tracker stamps start and finish times and attaches nested dispatches as
 * sub-items. toString renders the item and all its sub-items recursively, one line each, indenting
 * every nesting level by two more spaces.
 */
package com.selnotec.common.web.filter.history;

import com.selnotec.common.CommonConst;
import com.selnotec.common.DateTimeUtils;
import com.selnotec.common.type.UnsynchStack;
import com.selnotec.common.web.WebUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

public class RequestHistoryItem
  implements Serializable
{
  private static final String FORWARD_SIGN = "F";
  private static final String INCLUDE_SIGN = "I";

  private String host;
  private String method;
  private String requestURI;
  private String queryString;

  /**
   * Milliseconds from System.currentTimeMillis, set by the tracker; zero means not yet set and
   * prints as "n/a".
   */
  private long startedAt;
  private long finishedAt;

  private Integer requestID;

  private RequestType requestType = RequestType.NORMAL;

  /**
   * Nested forward/include items, in the order they were started.
   */
  private List<RequestHistoryItem> subItems = new ArrayList<RequestHistoryItem>();


  RequestHistoryItem( HttpServletRequest request )
  {
    // The attribute name must stay equal to the tracker's REQATTR_REQUEST_ID_STACK. requestStarted
    // pushes the new ID before building the item, so peek returns this request's own ID.
    UnsynchStack<Integer> reqIDs = (UnsynchStack<Integer> )WebUtils.getRequiredRequestAttribute( "_req_hist_tracker.id_stack", request );
    requestID = reqIDs.peek();

    host = request.getServerName() + ':' + request.getServerPort();
    method = request.getMethod();

    requestURI = request.getRequestURI();

    // Include is checked first because during an include getRequestURI still reports the outer
    // request, so the included URI comes from this attribute. During a forward getRequestURI
    // already returns the target, and the forward attribute only marks the type.
    String includeURI = (String )request.getAttribute( "javax.servlet.include.request_uri" );
    if ( includeURI != null )
    {
      requestURI = includeURI;
      requestType = RequestType.INCLUDE;
    }
    else
    {
      String forwardURI = (String )request.getAttribute( "javax.servlet.forward.request_uri" );
      if ( forwardURI != null )
      {
        requestType = RequestType.FORWARD;
      }
    }

    queryString = request.getQueryString();
  }

  public void addSubItem( RequestHistoryItem subItem )
  {
    subItems.add( subItem );
  }

  public long getFinishedAt()
  {
    return finishedAt;
  }

  public void setFinishedAt( long finishedAt )
  {
    this.finishedAt = finishedAt;
  }

  public Integer getRequestID()
  {
    return requestID;
  }

  public RequestType getRequestType()
  {
    return requestType;
  }

  public String getRequestURI()
  {
    return requestURI;
  }

  public long getStartedAt()
  {
    return startedAt;
  }

  public void setStartedAt( long startedAt )
  {
    this.startedAt = startedAt;
  }

  public List<RequestHistoryItem> getSubItems()
  {
    return subItems;
  }

  public String toString()
  {
    return toString( new StringBuilder(), 0 ).toString();
  }

  private void indent( StringBuilder sb, int indent )
  {
    for ( int i = 0; i < indent; i++ )
    {
      sb.append( " " );
    }
  }

  /**
   * Appends to the one shared builder and returns it, so the whole tree forms a single string.
   * Each sub-item goes on a new line at indent + 2, so a grandchild starts with four spaces.
   */
  private StringBuilder toString( StringBuilder sb, int indent )
  {
    indent( sb, indent );

    if ( requestType == RequestType.NORMAL )
    {
      // [130ms] <id> localhost:8080 GET /page.html
      // [130ms] <id> localhost:8080 POST /page.html?param=value
      sb.append( '[' );
      // Both times must be set. For example, start 1000 and finish 1130 pass 130 to the formatter,
      // while an unfinished request, with finishedAt still 0, prints "n/a".
      if ( startedAt != 0 && finishedAt != 0 )
        sb.append( DateTimeUtils.formatDurationSSmm( finishedAt - startedAt ) );
      else
        sb.append( "n/a" );
      sb.append( ']' ).append( " " );
    }
    else
    {
      // F [130ms] <id> localhost:8080 GET /page.html
      // F [130ms] <id> localhost:8080 POST /page.html?param=value
      if ( requestType == RequestType.FORWARD )
      {
        // Non-normal lines start with a one-letter sign and a space, giving "F [" or "I [".
        sb.append( FORWARD_SIGN );
      }
      else if ( requestType == RequestType.INCLUDE )
      {
        sb.append( INCLUDE_SIGN );
      }
      sb.append( " " );
      sb.append( '[' );
      if ( startedAt != 0 && finishedAt != 0 )
        sb.append( DateTimeUtils.formatDurationSSmm( finishedAt - startedAt ) );
      else
        sb.append( "n/a" );
      sb.append( ']' ).append( " " );
    }

    // A null ID taken from the stack prints as "n/a".
    sb.append( requestID != null ? requestID.toString() : "n/a" ).append( " " );
    sb.append( host != null ? host : "n/a" ).append( " " );
    sb.append( method ).append( " " );

    sb.append( requestURI );
    if ( queryString != null )
      sb.append( '?' ).append( queryString );

    if ( !subItems.isEmpty() )
    {
      for ( RequestHistoryItem subItem : subItems )
      {
        sb.append( CommonConst.NL );
        subItem.toString( sb, indent + 2 );
      }
    }

    return sb;
  }
}
