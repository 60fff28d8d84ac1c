/*
 * Servlet filter that binds the current request, response and servlet context to the thread for
 * the length of the request, and unbinds them afterwards.
 */
package com.selnotec.common.web.stripes.convert;

import java.io.IOException;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import com.selnotec.common.web.RequestResponseThreadLocal;

/**
 * The application's filter that binds each request to its thread.
 */
public class ThreadLocalTestFilter implements Filter
{
  private FilterConfig config;

  @Override
  public void init( FilterConfig filterConfig )
  {
    // Kept for its servlet context, which doFilter binds with each request.
    config = filterConfig;
  }

  @Override
  public void doFilter( ServletRequest request, ServletResponse response, FilterChain chain )
    throws IOException, ServletException
  {
    RequestResponseThreadLocal.set( (HttpServletRequest) request, (HttpServletResponse) response, config.getServletContext() );
    try
    {
      chain.doFilter( request, response );
    }
    finally
    {
      // Removal in finally runs even when the chain throws, so the binding does not outlive the
      // request on a reused thread.
      RequestResponseThreadLocal.remove();
    }
  }

  @Override
  public void destroy()
  {
  }
}
