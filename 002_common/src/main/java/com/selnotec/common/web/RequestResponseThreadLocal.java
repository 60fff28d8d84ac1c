package com.selnotec.common.web;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.util.Assert;

/**
 * <code>RequestResponseThreadLocal</code> holds active request/response context
 * information stored using {@link ThreadLocal}s for the current thread:
 * {@link HttpServletRequest}, {@link HttpServletResponse} and {@link ServletContext}.
 */
public final class RequestResponseThreadLocal
{
//------------------------------------------------------------------------------------------------
// Class fields
//------------------------------------------------------------------------------------------------

	/** Logger. */
	private static final Logger log = LoggerFactory.getLogger( RequestResponseThreadLocal.class );
	
	/** Servlet context thread-local holder. */
	private static ThreadLocal<ServletContext> threadLocalContext = new ThreadLocal<ServletContext>();
	
	/** Servlet request thread-local holder. */
	private static ThreadLocal<HttpServletRequest> threadLocalRequest = new ThreadLocal<HttpServletRequest>();
	
	/** Servlet response thread-local holder. */
	private static ThreadLocal<HttpServletResponse> threadLocalResponse = new ThreadLocal<HttpServletResponse>();

//------------------------------------------------------------------------------------------------
// Constructors
//------------------------------------------------------------------------------------------------

	private RequestResponseThreadLocal()
	{
	}

//------------------------------------------------------------------------------------------------
// Operations
//------------------------------------------------------------------------------------------------

	/**
	 * Returns the {@link ServletContext} object stored in {@link #threadLocalContext}
	 * for the current thread.
	 * 
	 * @return The servlet context thread-local value for the current thread.
	 * @throws IllegalArgumentException if the servlet context is not set in the servlet context thread-local.
	 */
	public static ServletContext getContext()
	{
		ServletContext servletContext = threadLocalContext.get();
		
		// Spring's Assert.notNull throws IllegalArgumentException, so callers that can run outside
		// a request must check isSet() first.
		Assert.notNull( servletContext, "Servlet context thread-local not set." );
		
		// The guard avoids building the message string when debug is off.
		if ( log.isDebugEnabled() )
			log.debug( "Returning servlet context thread-local value: " + servletContext );
		
		return servletContext;
	}
	
	/**
	 * Returns the {@link HttpServletRequest} object stored in {@link #threadLocalRequest}
	 * for the current thread.
	 * 
	 * @return The request thread-local value for the current thread.
	 * @throws IllegalArgumentException if the request is not set in the request thread-local.
	 */
	public static HttpServletRequest getRequest()
	{
		HttpServletRequest request = threadLocalRequest.get();
		
		Assert.notNull( request, "Request thread-local not set." );
		
		if ( log.isDebugEnabled() )
			log.debug( "Returning request thread-local value: " + request );
		
		return request;
	}
	
	/**
	 * Returns the {@link HttpServletResponse} object stored in {@link #threadLocalResponse}
	 * for the current thread.
	 * 
	 * @return The response thread-local value for the current thread.
	 * @throws IllegalArgumentException if the response is not set in the response thread-local.
	 */
	public static HttpServletResponse getResponse()
	{
		HttpServletResponse response = threadLocalResponse.get();
		
		Assert.notNull( response, "Response thread-local not set." );
		
		if ( log.isDebugEnabled() )
			log.debug( "Returning response thread-local value: " + response );
		
		return response;
	}

	/**
	 * Returns {@code true} if all thread-locals held by this instance are set,
	 * or {@code false} if any thread-local holder value is {@code null}.
	 * @return {@code true} if all thread-locals are set, or {@code false}
	 * if any thread-local holder value is {@code null}.
	 */
	public static boolean isSet()
	{
		// True only when all three holders are set; a partial set() of nulls reports false.
		return ( threadLocalRequest.get() != null && threadLocalResponse.get() != null && threadLocalContext.get() != null );
	}

	/**
	 * Removes any mappings for the current thread
	 * from the request/response/servlet context thread-locals.
	 */
	public static void remove()
	{
		if ( log.isDebugEnabled() )
		{
			HttpServletRequest request = threadLocalRequest.get();
			HttpServletResponse response = threadLocalResponse.get();
			
			// Both values must be non-null because getServletPath() is called on the request.
			if ( request != null && response != null )
				log.debug( "Removing request/response thread-local. Request: " + request + " (" + request.getServletPath() + "), " + "response: " + response );
		}
		
		// Must run at the end of every request, usually in a finally block. Otherwise a pooled
		// thread keeps the previous request, response and context for the next task it serves.
		threadLocalRequest.remove();
		threadLocalResponse.remove();
		threadLocalContext.remove();
	}
	
	/**
	 * Sets the request context data to the current thread
	 * using thread-locals.
	 * @param request The request object to be set.
	 * @param response The response object to be set.
	 * @param servletContext The servlet context object to be set.
	 */
	public static void set( HttpServletRequest request, HttpServletResponse response, ServletContext servletContext )
	{
		if ( log.isDebugEnabled() )
		{
			log.debug( "Setting request/response thread-local. Request: " + request +
					   " (" + request.getServletPath() + "), response: " + response +
					   ", servlet context: " + servletContext );
		}
		
		// Overwrites any earlier values for this thread; nothing is saved for a later restore.
		threadLocalRequest.set( request );
		threadLocalResponse.set( response );
		threadLocalContext.set( servletContext );
	}
	
}
