package com.selnotec.common;

import com.selnotec.common.ex.BaseException;

/**
 * Thrown when a {@link PropertiesBasedAbstractFactory} cannot be configured or cannot create an instance.
 */
public class PropertiesBasedAbstractFactoryException
  extends BaseException
{
  public PropertiesBasedAbstractFactoryException( String message )
  {
    super( message );
  }


  public PropertiesBasedAbstractFactoryException( String message, Throwable cause )
  {
    super( message, cause );
  }


  public PropertiesBasedAbstractFactoryException( Throwable cause )
  {
    super( cause );
  }
}
