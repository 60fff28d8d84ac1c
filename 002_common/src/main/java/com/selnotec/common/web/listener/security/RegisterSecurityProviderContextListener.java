/*
 * On context start, reads a provider class name and an optional position from context init
 * parameters. It instantiates the provider reflectively and registers it with
 * java.security.Security, either appended or inserted at the 1-based position. Only a registration
 * that actually took place is remembered, by provider name. As a result, contextDestroyed removes
 * only a provider this listener added, never one that was already installed.
 */
package com.selnotec.common.web.listener.security;

import com.selnotec.common.reflection.ReflectionUtils;
import com.selnotec.common.text.StringUtils;

import java.security.Provider;
import java.security.Security;

import javax.servlet.ServletContext;
import javax.servlet.ServletContextEvent;
import javax.servlet.ServletContextListener;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * A HTTP servlet context listener
 * which adds a security provider to
 * Java runtime, and removes it again
 * when the context is destroyed.
 */
public class RegisterSecurityProviderContextListener
  implements ServletContextListener
{
  private static final Logger log = LoggerFactory.getLogger( RegisterSecurityProviderContextListener.class );

  public static final String INIT_PARAM_CONFIG_IMPL = "securityProviderImpl";
  public static final String INIT_PARAM_CONFIG_POSITION = "securityProviderPosition";

  /** Name of the provider this listener registered, removed again when the context is destroyed. */
  private String registeredProviderName;

  /**
   * Removes by the remembered name and clears it, so a second call does nothing.
   */
  public void contextDestroyed( ServletContextEvent sce )
  {
    if ( registeredProviderName != null )
    {
      Security.removeProvider( registeredProviderName );
      registeredProviderName = null;
    }
  }

  public void contextInitialized( ServletContextEvent sce )
  {
    ServletContext servletCtx = sce.getServletContext();
    maybeAddSecurityProvider( servletCtx );
  }

  private void maybeAddSecurityProvider( ServletContext servletCtx )
  {
    String configImpl = servletCtx.getInitParameter( INIT_PARAM_CONFIG_IMPL );
    String configPosition = servletCtx.getInitParameter( INIT_PARAM_CONFIG_POSITION );

    log.info( "About to register security provider: {}, position: {}", configImpl, configPosition );

    Provider provider;

    try
    {
      // Any runtime failure to load or instantiate the class is logged and rethrown, so context
      // initialization fails.
      Class<Provider> providerClass = ReflectionUtils.classForName( configImpl );
      provider = ReflectionUtils.newInstance( providerClass );
    }
    catch ( RuntimeException e )
    {
      log.error( "Error creating security provider instance of type: " + configImpl, e );
      throw e;
    }

    // -1 means append to the end of the provider list.
    int position = -1;

    if ( StringUtils.isNotBlank( configPosition ) )
    {
      try
      {
        position = Integer.parseInt( configPosition );
      }
      catch ( NumberFormatException e )
      {
        log.warn( "Invalid value: {} of {} servlet context parameter. Security provider will be added to the end.", configPosition, INIT_PARAM_CONFIG_POSITION );
      }

      // Catches unparsable input, which leaves -1, as well as values such as 0 or -3.
      // Security.insertProviderAt installs at the end for any position below 1, so the logged
      // message holds. For example, "0" leads to insertProviderAt(provider, 0), which appends.
      if ( position < 1 )
      {
        log.warn( "Invalid value: {} of {} servlet context parameter. Security provider will be added to the end.", configPosition, INIT_PARAM_CONFIG_POSITION );
      }
    }

    try
    {
      int realPosition;

      if ( position == -1 )
      {
        realPosition = Security.addProvider( provider );
      }
      else
      {
        realPosition = Security.insertProviderAt( provider, position );
      }

      // Both addProvider and insertProviderAt return -1 when a provider with the same name is
      // already installed. In that case nothing is recorded for removal.
      if ( realPosition == -1 )
      {
        log.warn( "Security provider {} was not added because it is already registered.", provider.getClass().getName() );
      }
      else
      {
        // Security.removeProvider works by name, so the name is kept for contextDestroyed.
        registeredProviderName = provider.getName();
        log.warn( "Successfully registered security provider {} at position: {}.", provider.getClass().getName(), realPosition );
      }
    }
    catch ( SecurityException e )
    {
      log.error( "Error registering security provider: " + provider.getClass().getName(), e );
      throw e;
    }
  }
}
