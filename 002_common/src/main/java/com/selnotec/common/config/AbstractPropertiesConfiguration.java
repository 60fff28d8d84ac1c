/*
 * Keeps properties read from a stream as lists of strings and layers them over an optional default
 * configuration. The constructor calls reload, which each subclass implements by opening its
 * source and handing the stream to load. Lookups use this configuration's own values first and ask
 * the default only for keys missing here. contents merges both maps, and dump prints that merged
 * view sorted by key. The setters change only the values held in memory.
 */
package com.selnotec.common.config;

import com.selnotec.common.CommonConst;
import com.selnotec.common.MultiValueProperties;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

/**
 * <p>This class implements common {@code Configuration} methods based on
 * properties read from the supplied source.</p>
 *
 */
abstract class AbstractPropertiesConfiguration extends Configuration
{
  private final static char MULTI_VALUE_SEPARATOR_CHAR = ',';

  private Configuration defaultConfiguration;
  private MultiValueProperties props = new MultiValueProperties(MULTI_VALUE_SEPARATOR_CHAR);

  protected AbstractPropertiesConfiguration(String uri, Configuration defaultConfiguration)
  {
    super(uri);

    this.defaultConfiguration = defaultConfiguration;

    // props already exists from its field initializer at this point, so a subclass reload can call
    // load during construction.
    reload();
  }

  @Override
  public Map<String, List<String>> contents()
  {
    Map<String, List<String>> contentsCopy = new HashMap<String, List<String>>();

    if (defaultConfiguration != null)
    {
      contentsCopy.putAll(defaultConfiguration.contents());
    }

    // Own entries are added after the default's, so they replace them key by key: a default a=[1]
    // with own a=[2] gives a=[2].
    contentsCopy.putAll(props);

    return contentsCopy;
  }

  @Override
  public String dump()
  {
    Map<String, List<String>> contents = contents();

    // A TreeSet orders the keys alphabetically, so the dump is stable whatever the hash order of
    // contents.
    Set<String> sortedKeys = new TreeSet<String>(contents.keySet());

    StringBuilder sb = new StringBuilder();

    for (String key : sortedKeys)
    {
      sb.append(key).append(" = ").append(contents.get(key)).append(CommonConst.NL);
    }

    return sb.toString();
  }

  @Override
  public String getString(String key, boolean required)
  {
    List<String> values = props.get(key);

    if (values == null && defaultConfiguration != null)
    {
      // The default is asked with required false, so a missing key falls through to this
      // configuration's own required check and its URI in the message.
      values = defaultConfiguration.getStrings(key, false);
    }

    if (values == null && required)
    {
      throw new ConfigurationRTException("Required configuration property: " + key + " not defined in: " + getUri());
    }

    // Of several values only the first is returned, so a=x,y yields x.
    return values != null? values.get(0) : null;
  }

  @Override
  public List<String> getStrings(String key, boolean required)
  {
    List<String> values = props.get(key);

    if (values == null && defaultConfiguration != null)
    {
      values = defaultConfiguration.getStrings(key, false);
    }

    if (values == null && required)
    {
      throw new ConfigurationRTException("Required configuration property: " + key + " not defined in: " + getUri());
    }

    return values;
  }

  @Override
  public void setString(String key, String value)
  {
    List<String> values = props.get(key);

    if (values != null)
    {
      // An existing list is cleared and refilled, so the key ends up with exactly the one new
      // value.
      values.clear();
    }
    else
    {
      values = new ArrayList<String>(1);
    }

    values.add(value);

    props.put(key, values);
  }

  @Override
  public void setStrings(String key, List<String> values)
  {
    props.put(key, values);
  }

//------------------------------------------------------------------------------
//
// PROTECTED METHODS

  /**
   * <p>Reads configuration from the supplied input stream.</p>
   *
   * @param ins the input stream to read configuration properties from.
   */
  protected void load(InputStream ins)
  {
    try
    {
      props.load(ins);
    }
    catch (IOException e)
    {
      // The checked IOException is rethrown unchecked, so the reload implementations need not
      // declare it.
      throw new ConfigurationRTException("Unable to load configuration.", e);
    }
  }
}
