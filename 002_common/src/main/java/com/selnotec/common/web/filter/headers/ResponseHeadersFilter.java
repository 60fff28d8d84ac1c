/*
 * Applies a configured list of header changes to every HTTP response before passing it down the
 * filter chain. setHeaderOperations parses each map key, such as "set[1] X-Frame-Options",
 * together with its value expression into a HeaderOperation, then sorts the list once. On each
 * request, doFilter walks that sorted list and evaluates each value anew, so the order of add, set
 * and remove steps on the same header decides the result. init must run before doFilter, because
 * debug logging reads the stored FilterConfig.
 */
package com.selnotec.common.web.filter.headers;

import com.selnotec.common.CommonConst;
import com.selnotec.common.web.WebException;
import com.selnotec.common.web.filter.headers.expression.HeaderExpressions;
import com.selnotec.common.web.filter.headers.expression.InvalidValueExpressionException;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Required;

/**
 * HTTP response headers modification filter.
 */
public class ResponseHeadersFilter
  implements Filter
{
  private final static Logger log = LoggerFactory.getLogger(ResponseHeadersFilter.class);

  /**
   * Kept only so doFilter can log the filter name; it stays null until init runs.
   */
  private FilterConfig cfg;

  /**
   * Filled and sorted by setHeaderOperations, and only read afterwards by doFilter.
   */
  private List<HeaderOperation> headerOperations = new ArrayList<>();


  public void destroy()
  {
    if ( log.isInfoEnabled() )
      log.info("Successfully destroyed.");
  }


  public void doFilter( ServletRequest request, ServletResponse response, FilterChain chain )
    throws IOException, ServletException
  {
    // Non-HTTP responses pass through unchanged.
    if ( response instanceof HttpServletResponse )
    {
      HttpServletRequest req = (HttpServletRequest) request;
      HttpServletResponse res = (HttpServletResponse) response;

      if ( log.isDebugEnabled() )
        log.debug("Applying {} to {}", cfg.getFilterName(), req.getRequestURI());

      // Order matters for a single header: a SET after an ADD discards the added value, while an
      // ADD after a SET keeps both values.
      for ( HeaderOperation oper : headerOperations )
      {
        switch ( oper.type )
        {
          case ADD:
            // do not prevent a header with the same name+value from being added twice
            res.addHeader( oper.name, oper.evaluate() );
            break;

          case REMOVE:
            // remove the header by setting a null value
            res.setHeader( oper.name, null );
            break;

          case SET:
            // replace any previous values for this header
            res.setHeader( oper.name, oper.evaluate() );
            break;

          default:
            if ( log.isErrorEnabled() )
              log.error( "Unexpected operation type: " + oper.type );
        }
      }
    }

    // Headers are changed before the rest of the chain runs, so later filters or the servlet can
    // still overwrite them.
    chain.doFilter( request, response );
  }


  public void init( FilterConfig filterConfig )
    throws ServletException
  {
    cfg = filterConfig;

    if ( log.isInfoEnabled() )
      log.info("Successfully initialized.");
  }


  @Required
  public void setHeaderOperations( Map<String,String> operations )
  {
    for ( Map.Entry<String,String> operation : operations.entrySet() )
    {
      String name = operation.getKey();
      String value = operation.getValue();

      try
      {
        headerOperations.add( parseHeaderOperation( name, value ) );
      }
      catch ( InvalidHeaderOperationException e )
      {
        // WebException must be unchecked here because the setter declares no checked exceptions;
        // the message carries the raw key and value.
        throw new WebException( "Invalid operation: " + name + '=' + value, e );
      }
    }

    // Sorted once at configuration time, so doFilter never has to reorder.
    sortHeaderOperations();

    if ( log.isDebugEnabled() )
    {
      StringBuilder sb = new StringBuilder();
      for ( HeaderOperation oper : headerOperations )
      {
        sb.append( oper ).append( CommonConst.NL );
      }

      if ( log.isDebugEnabled() )
        log.debug( "Will modify these headers: {}{}", CommonConst.NL, sb );
    }
  }


  /**
   * Matched by prefix and case-sensitively against the lowercase names, in ADD, REMOVE, SET order:
   * "set" and "setting" both yield SET, while "Set" fails.
   */
  private OperationType getOperationType( String cmd )
    throws InvalidHeaderOperationException
  {
    if ( cmd.startsWith( OperationType.ADD.name().toLowerCase() ) )
      return OperationType.ADD;
    else
    if ( cmd.startsWith( OperationType.REMOVE.name().toLowerCase() ) )
      return OperationType.REMOVE;
    else
    if ( cmd.startsWith( OperationType.SET.name().toLowerCase() ) )
      return OperationType.SET;

    throw new InvalidHeaderOperationException( "Missing or unknown header operation in: '" + cmd + '\'' );
  }


  private HeaderOperation parseHeaderOperation( String cmd, String value )
    throws InvalidHeaderOperationException
  {
    // the operation type may be followed by an order index in square brackets, e.g. "set[1] Name".
    // Operations are sorted by this index (compared as strings) before being applied.
    StringTokenizer st = new StringTokenizer( cmd, " []", true );

    if ( !st.hasMoreTokens() )
      throw new InvalidHeaderOperationException("Header operation may not be empty.");

    String token = st.nextToken();

    OperationType type = getOperationType( token );

    if ( !st.hasMoreTokens() )
      throw new InvalidHeaderOperationException( "Header name missing in '" + cmd + '\'' );

    token = st.nextToken();

    // An empty string means no index; sortHeaderOperations relies on this to put unindexed
    // operations first.
    String orderIndex = "";

    if ( "[".equals( token ) )
    {
      if ( !st.hasMoreTokens() )
        throw new InvalidHeaderOperationException( "Missing header order index in '" + cmd + '\'' );

      orderIndex = st.nextToken();

      if ( "]".equals(  orderIndex ) )
        throw new InvalidHeaderOperationException( "Header order index may not be empty in '" + cmd + '\'' );

      if ( !st.hasMoreTokens() )
        throw new InvalidHeaderOperationException( "Non-terminated header order index in '" + cmd + '\'' );

      token = st.nextToken();

      if ( !"]".equals( token ) )
        throw new InvalidHeaderOperationException( "Header order index terminator ']' missing in '" + cmd + '\'' );

      if ( !st.hasMoreTokens() )
        throw new InvalidHeaderOperationException( "Missing header name in '" + cmd + '\'' );

      token = st.nextToken();
    }

    // Exactly one space must separate the type, or its closing bracket, from the name; "set[1]X"
    // stops here.
    if ( !" ".equals( token ) )
      throw new InvalidHeaderOperationException( "Wrong operation type and header name separator space in '" + cmd + '\'' );

    if ( !st.hasMoreTokens() )
      throw new InvalidHeaderOperationException( "Missing header name in '" + cmd + '\'' );

    String name = st.nextToken();

    // A trailing token means a space or bracket inside the name, so "set X Y" is rejected.
    if ( st.hasMoreTokens() )
      throw new InvalidHeaderOperationException( "Invalid header name in '" + cmd + '\'' );

    try
    {
      // The value expression is parsed now, so a bad macro fails at configuration time rather than
      // on a request.
      return new HeaderOperation( type, name, value, orderIndex );
    }
    catch ( InvalidValueExpressionException e )
    {
      throw new InvalidHeaderOperationException( e );
    }
  }


  private void sortHeaderOperations()
  {
    // Unindexed operations come first, then indexed ones ordered by string comparison of the
    // index, with equal indexes ordered by header name. Because the index is compared as text,
    // "10" sorts before "2": "set A", "add[2] B" and "set[10] C" end up as A, C, B.
    headerOperations.sort(( o1, o2 ) ->
    {
      if ( "".equals( o1.orderIndex ) && !"".equals( o2.orderIndex ) )
        return -1;
      else
      if ( !"".equals( o1.orderIndex ) && "".equals( o2.orderIndex ) )
        return 1;
      else
      if ( o1.orderIndex.equals( o2.orderIndex ) )
        return o1.name.compareTo( o2.name );
      else
        return o1.orderIndex.compareTo( o2.orderIndex );
    });
  }


  private enum OperationType
  {
    ADD,

    REMOVE,

    SET
  }


  /**
   * One parsed operation; evaluate recomputes the value expression on every call, so date macros
   * reflect the time of each request.
   */
  private static class HeaderOperation
  {
    private String name;

    private String orderIndex;

    private OperationType type;

    /**
     * Parsed even for REMOVE, although doFilter never evaluates it there.
     */
    private HeaderExpressions value;


    private HeaderOperation( OperationType type, String name, String value, String orderIndex )
      throws InvalidValueExpressionException
    {
      this.type = type;
      this.name = name;
      this.value = new HeaderExpressions( value );
      this.orderIndex = orderIndex;
    }


    public String evaluate()
    {
      return this.value.evaluate();
    }


    @Override
    public String toString()
    {
      StringBuilder sb = new StringBuilder();

      // Produces a debug form such as "[SET] Name=value"; REMOVE omits the value because it is
      // never used.
      sb.append( '[').append( type ).append( ']' );
      sb.append( ' ' );
      sb.append( name );

      if ( type != OperationType.REMOVE )
      {
        sb.append( '=' );
        sb.append( value );
      }

      return sb.toString();
    }
  }
}
