/*
 * Tests a factory that maps keys to implementation classes listed in a properties resource and
 * creates a new instance for each request. It covers lookup relative to a class, lookup by an
 * absolute classpath path, unknown keys, a key listing two classes and a missing resource.
 */
package com.selnotec.common;

import java.util.ArrayList;
import java.util.TreeMap;

import org.junit.Test;

import static org.junit.Assert.*;

public class PropertiesBasedAbstractFactoryTest
{
  @Test
  public void createsTheClassRegisteredUnderAKey()
    throws Exception
  {
    // Passing a class makes the resource name resolve relative to that class's package.
    PropertiesBasedAbstractFactory<Object> factory =
        new PropertiesBasedAbstractFactory<>( "factory.properties", PropertiesBasedAbstractFactoryTest.class );

    assertTrue( factory.create( "list" ) instanceof ArrayList );
    assertTrue( factory.create( "map" ) instanceof TreeMap );
    // Each create call must return a new instance rather than a cached one.
    assertNotSame( factory.create( "list" ), factory.create( "list" ) );
    // An unknown key yields null rather than an exception.
    assertNull( factory.create( "unknown" ) );

    // the absolute classpath lookup reads the same resource
    assertTrue( new PropertiesBasedAbstractFactory<Object>( "com/selnotec/common/factory.properties" ).create( "map" ) instanceof TreeMap );
  }

  @Test
  public void refusesAKeyListingTwoClassesAndAMissingResource()
  {
    try
    {
      new PropertiesBasedAbstractFactory<Object>( "factory_two_classes.properties", PropertiesBasedAbstractFactoryTest.class );
      fail();
    }
    catch ( PropertiesBasedAbstractFactoryException e )
    {
      // Only the message text is checked, so that text must stay stable.
      assertTrue( e.getMessage().contains( "Multiple implementation classes" ) );
    }

    try
    {
      new PropertiesBasedAbstractFactory<Object>( "no_such.properties" );
      fail();
    }
    catch ( PropertiesBasedAbstractFactoryException e )
    {
      // A missing resource is wrapped, and the original FileNotFoundException is kept as the
      // cause.
      assertTrue( e.getCause() instanceof java.io.FileNotFoundException );
    }
  }
}
