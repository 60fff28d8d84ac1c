package com.selnotec.common;

import com.selnotec.common.io.IOUtils;

import java.io.IOException;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Creates an instance of a concrete class identified by a key given properties configuration.
 *
 * Fully-qualified class names (FQCNs) and their associated keys are defined in a simple properties-based configuration
 * resource. The project defines various areas, each of which corresponds to a concrete key. For each area several interface
 * implementations exist.
 *
 * You can change the implementation used for a particular area via a simple properties-based configuration.
 */
public class PropertiesBasedAbstractFactory<K>
{
  /**
   * Key-to-class map.
   */
  private Map<String, Class<K>> keyToClassMap;

  /**
   * Constructor.
   *
   * @param configResource the path to the factory properties-based configuration resource;
   *                       this method calls {@code this(configResource, null)}
   *
   * @throws com.selnotec.common.PropertiesBasedAbstractFactoryException thrown if the configuration resource cannot be read
   *                                                                       or if the factory could not be properly initialized
   */
  public PropertiesBasedAbstractFactory( String configResource )
    throws PropertiesBasedAbstractFactoryException
  {
    this( configResource, null );
  }

  /**
   * Constructor.
   *
   * @param configResource the path to the factory properties-based configuration resource
   * @param callingClass   the calling class of this factory; this class is used to obtain
   *                       the location of the configuration properties file
   *
   * @throws com.selnotec.common.PropertiesBasedAbstractFactoryException thrown if the configuration resource cannot be read
   *                                                                       or if the factory could not be properly initialized
   */
  public PropertiesBasedAbstractFactory( String configResource, Class<?> callingClass )
    throws PropertiesBasedAbstractFactoryException
  {
    // With ',' as the separator, a line such as "a=x,y" yields two values for key "a", which
    // initKeyToClassMap then rejects.
    MultiValueProperties props = new MultiValueProperties( ',' );
    Reader reader = null;

    try
    {
      // A null callingClass selects the lookup that takes no class argument.
      if ( callingClass == null )
      {
        reader = CommonUtils.getResourceAsReader( configResource, StandardCharsets.UTF_8 );
      }
      else
      {
        reader = CommonUtils.getResourceAsReader( configResource, callingClass, StandardCharsets.UTF_8 );
      }

      props.load( reader );
      initKeyToClassMap( props );
    }
    catch ( IOException e )
    {
      // Only read errors are wrapped here. Factory exceptions from initKeyToClassMap propagate
      // unchanged.
      throw new PropertiesBasedAbstractFactoryException( "Error reading configuration resource.", e );
    }
    finally
    {
      // Runs after both success and failure, so the reader is released even when the mapping step
      // throws.
      IOUtils.close( reader );
    }
  }

  /**
   * Returns the factory configured instance. If the factory has no configured concrete implementation for the requested
   * key, {@code null} is returned.
   *
   * @param key the class key
   *
   * @return the factory configured instance; {@code null} if the factory has no configured instantiatable implementation
   *         class for the requested key
   *
   * @throws PropertiesBasedAbstractFactoryException thrown if there was an error instantiating an instance of a configured
   *                                                 concrete class
   */
  public K create( String key )
    throws PropertiesBasedAbstractFactoryException
  {
    Class<K> clazz = keyToClassMap.get( key );
    if ( clazz != null )
    {
      try
      {
        // Each call builds a new instance and needs a no-argument constructor the factory can
        // access. An exception thrown by that constructor itself is not caught here.
        return clazz.newInstance();
      }
      catch ( InstantiationException | IllegalAccessException e )
      {
        throw new PropertiesBasedAbstractFactoryException( e );
      }
    }

    // An unknown key gives null rather than an exception. Only a configured class that fails to
    // instantiate throws.
    return null;
  }

//---------------------------------------------< private methods >----------------------------------------------------

  /**
   * Adds a single key-to-FQCN mapping to the internal {@code keyToClassMap}.
   *
   * @param key       the key
   * @param className the FQCN of the concrete class
   *
   * @throws PropertiesBasedAbstractFactoryException thrown if the specified class cannot be found
   */
  private void addSingle( String key, String className )
    throws PropertiesBasedAbstractFactoryException
  {
    keyToClassMap.put( key, getClass( className ) );
  }

  /**
   * Gets the instance of the class for the specified fully-qualified class name.
   *
   * @param className the FQCN
   *
   * @return the instance of the class for the specified fully-qualified class name; never {@code null}
   *
   * @throws PropertiesBasedAbstractFactoryException thrown if the specified class cannot be found
   */
  private Class<K> getClass( String className )
    throws PropertiesBasedAbstractFactoryException
  {
    try
    {
      // The context class loader of the constructing thread is used, not the loader of
      // callingClass. The cast is unchecked, so nothing here verifies that the loaded class
      // implements K.
      return (Class<K>) Thread.currentThread().getContextClassLoader().loadClass( className );
    }
    catch ( ClassNotFoundException e )
    {
      throw new PropertiesBasedAbstractFactoryException( "Configured class " + className + " not found.", e );
    }
  }

  /**
   * Initializes the key-to-class map.
   *
   * @param props the properties that define the factory configuration
   *
   * @throws PropertiesBasedAbstractFactoryException thrown if some of the specified configured implementation
   *                                                 classes cannot be found
   */
  private void initKeyToClassMap( MultiValueProperties props )
    throws PropertiesBasedAbstractFactoryException
  {
    // Sized to the number of keys, since each key adds exactly one entry.
    keyToClassMap = new HashMap<>( props.size() );

    for ( Map.Entry<String, List<String>> entry : props.entrySet() )
    {
      String key = entry.getKey();

      List<String> values = entry.getValue();
      // Every key must map to exactly one class. The first key that breaks this, or whose class
      // cannot be loaded, aborts the constructor, so no partly filled factory is ever returned.
      if ( values == null || values.isEmpty() )
      {
        throw new PropertiesBasedAbstractFactoryException( "No implementation class specified for key: " + key );
      }

      if ( values.size() > 1 )
      {
        throw new PropertiesBasedAbstractFactoryException( "Multiple implementation classes per key (" + key + ") not supported: " + values );
      }

      addSingle( key, values.get( 0 ) );
    }
  }
}
