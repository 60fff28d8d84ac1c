package com.selnotec.common;

import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Properties;
import java.util.regex.Pattern;

/**
 * Properties whose values are lists: each value in {@code .properties} syntax is split on a separator into trimmed values.
 */
public class MultiValueProperties
  extends HashMap<String, List<String>>
{
  private static final long serialVersionUID = 1L;

  private final char separator;

  /**
   * Constructor.
   *
   * @param separator the separator of the values of a key
   */
  public MultiValueProperties( char separator )
  {
    this.separator = separator;
  }

  /**
   * Loads properties from a reader; a key loaded again replaces its list.
   */
  public void load( Reader reader )
    throws IOException
  {
    Properties props = new Properties();
    props.load( reader );
    putAll( props );
  }

  /**
   * Loads properties from a stream in ISO 8859-1 with Unicode escapes; a key loaded again replaces its list.
   */
  public void load( InputStream ins )
    throws IOException
  {
    Properties props = new Properties();
    props.load( ins );
    putAll( props );
  }

  private void putAll( Properties props )
  {
    for ( String key : props.stringPropertyNames() )
    {
      List<String> values = new ArrayList<>();
      for ( String value : props.getProperty( key ).split( Pattern.quote( String.valueOf( separator ) ) ) )
      {
        values.add( value.trim() );
      }
      put( key, values );
    }
  }
}
