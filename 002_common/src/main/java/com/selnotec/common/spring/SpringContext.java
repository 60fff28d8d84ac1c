package com.selnotec.common.spring;

import org.springframework.web.context.ContextLoader;
import org.springframework.web.context.WebApplicationContext;

/**
 * The Spring web application context that Spring's {@code ContextLoaderListener} made current.
 */
public class SpringContext
{
  private final WebApplicationContext context;

  private SpringContext( WebApplicationContext context )
  {
    this.context = context;
  }

  /**
   * @return the current context; {@code null} if there is none
   */
  public static SpringContext getCurrent()
  {
    WebApplicationContext context = ContextLoader.getCurrentWebApplicationContext();
    return context != null ? new SpringContext( context ) : null;
  }

  /**
   * Returns the bean of the specified name and type.
   */
  public <T> T getBean( String name, Class<T> type )
  {
    return context.getBean( name, type );
  }
}
