package com.selnotec.common.config;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * <p>A {@code Configuration} is composed of key-value pairs. The namespace of the keys
 * may vary according to the configuration source.</p>
 *
 */
public abstract class Configuration implements Serializable
{
  /**
   * Instances are cached per exact URI string for the lifetime of this class, so repeated
   * getInstance calls share one object.
   */
  private static final Map<String, Configuration> CONFIGS = new ConcurrentHashMap<String, Configuration>();

  /**
   * The URI is the cache key in getInstance, is used in every error message, and is read by
   * subclasses to locate the source.
   */
  protected String uri;

  /**
   * <p>This is a {@code protected} constructor that only allows descendants to access it.
   * Clients must access {@code Configuration} instances using the static methods
   * of this class.</p>
   */
  protected Configuration(String uri)
  {
    this.uri = uri;
  }

  /**
   * <p>Retrieves the boolean value of a configuration key. If the key does not exist,
   * the corresponding configuration source does not have a default configuration and
   * {@code required} is {@code true}, a {@code ConfigurationRTException} is thrown.</p>
   *
   * @param key the configuration key.
   * @return the {@code Boolean} value of the key, or {@code null} if the key does not exist.
   * @throws ConfigurationRTException if the key is required and does not exist in the configuration source.
   */
  public final Boolean getBoolean(String key)
  {
    // Passes required true, so a missing key throws instead of yielding null.
    return getBoolean(key, true);
  }

  /**
   * <p>Retrieves the boolean value of a configuration key. If the key does not exist,
   * the corresponding configuration source does not have a default configuration and
   * {@code required} is {@code true}, a {@code ConfigurationRTException} is thrown.</p>
   *
   * @param key the configuration key.
   * @param required if {@code true}, this method signals that the key must exist in
   * the configuration source.
   * @return the {@code Boolean} value of the key, or {@code null} if the key does not exist.
   * @throws ConfigurationRTException if the key is required and does not exist in the configuration source.
   */
  public final Boolean getBoolean(String key, boolean required)
  {
    // Returns null only when required is false and neither this configuration nor its default
    // defines the key.
    String value = getString(key, required);

    if (value != null)
    {
      try
      {
        // Boolean.valueOf yields true only for "true", ignoring case. Any other text, including
        // "yes" or "1", yields false rather than an error.
        return Boolean.valueOf(value);
      }
      catch (NumberFormatException e)
      {
        throw new ConfigurationRTException("Invalid value (" + value + ") of config property: "
            + key + " defined in: " + getUri() + ". Boolean value expected.", e);
      }
    }

    return null;
  }

  /**
   * <p>Retrieves the {@code Double} value of a configuration key. If the key does not exist,
   * the corresponding configuration source does not have a default configuration and
   * {@code required} is {@code true}, a {@code ConfigurationRTException} is thrown.
   * If the retrieved string value cannot be parsed into a {@code Double} value,
   * a {@code ConfigurationRTException} is thrown.</p>
   *
   * @param key the configuration key.
   * @return the {@code Double} value of the key, or {@code null} if the key does not exist.
   * @throws ConfigurationRTException if a key value cannot be parsed into a double or the key is required
   * and does not exist in the configuration source.
   */
  public final Double getDouble(String key)
  {
    // Passes required true, so a missing key throws instead of yielding null.
    return getDouble(key, true);
  }

  /**
   * <p>Retrieves the {@code Double} value of a configuration key. If the key does not exist,
   * the corresponding configuration source does not have a default configuration and
   * {@code required} is {@code true}, a {@code ConfigurationRTException} is thrown.
   * If the retrieved string value cannot be parsed into a {@code Double} value,
   * a {@code ConfigurationRTException} is thrown.</p>
   *
   * @param key the configuration key.
   * @param required if {@code true}, this method signals that the key must exist in
   * the configuration source.
   * @return the {@code Double} value of the key, or {@code null} if the key does not exist.
   * @throws ConfigurationRTException if a key value cannot be parsed into a double or the key is required
   * and does not exist in the configuration source.
   */
  public final Double getDouble(String key, boolean required)
  {
    String value = getString(key, required);

    if (value != null)
    {
      try
      {
        // Double.valueOf ignores leading and trailing whitespace and accepts forms such as "1e3"
        // and "NaN".
        return Double.valueOf(value);
      }
      catch (NumberFormatException e)
      {
        throw new ConfigurationRTException("Invalid value (" + value + ") of config property: "
            + key + " defined in: " + getUri() + ". Double value expected.", e);
      }
    }

    return null;
  }

  /**
   * <p>Retrieves a list of {@code Double} values of the specified configuration key.
   * If the key does not exist, the corresponding configuration source does not have a default
   * configuration and {@code required} is {@code true}, a {@code ConfigurationRTException} is thrown.
   * If a retrieved string value cannot be parsed into a double value,
   * a {@code ConfigurationRTException} is thrown.</p>
   *
   * @param key the configuration key.
   * @return a list of {@code Double} values the specified configuration key is associated with, or {@code null}
   * if the key does not exist.
   * @throws ConfigurationRTException if a key value cannot be parsed into a double or the key is required
   * and does not exist in the configuration source.
   */
  public final List<Double> getDoubles(String key)
  {
    // Passes required true, so a missing key throws instead of yielding null.
    return getDoubles(key, true);
  }

  /**
   * <p>Retrieves a list of {@code Double} values of the specified configuration key.
   * If the key does not exist, the corresponding configuration source does not have a default
   * configuration and {@code required} is {@code true}, a {@code ConfigurationRTException} is thrown.
   * If a retrieved string value cannot be parsed into a {@code Double} value,
   * a {@code ConfigurationRTException} is thrown.</p>
   *
   * @param key the configuration key.
   * @param required if {@code true}, this method signals that the key must exist in
   * the configuration source.
   * @return a list of {@code Double} values the specified configuration key is associated with, or {@code null}
   * if the key does not exist.
   * @throws ConfigurationRTException if a key value cannot be parsed into a double or the key is required
   * and does not exist in the configuration source.
   */
  public final List<Double> getDoubles(String key, boolean required)
  {
    List<String> values = getStrings(key, required);

    if (values != null)
    {
      // The result keeps the order and count of the string values.
      List<Double> doubleValues = new ArrayList<Double>(values.size());

      for (String value : values)
      {
        try
        {
          // The first value that fails to parse aborts the call, so no partial list is returned.
          doubleValues.add(Double.valueOf(value));
        }
        catch (NumberFormatException e)
        {
          throw new ConfigurationRTException("Invalid value (" + value + ") of config property: "
              + key + " defined in: " + getUri() + ". Double value expected.", e);
        }
      }

      return doubleValues;
    }

    return null;
  }

  /**
   * <p>Retrieves the {@code Enum} value of a configuration key. The {@code Enum} value is constructed
   * by calling the {@code Enum.valueOf(Class<T> enumType, String name)} where the {@code enumType} is
   * {@code enumClazz} and the {@code name} is the string value associated with {@code key}.
   * If the key does not exist, the corresponding configuration source does not have a default
   * configuration and {@code required} is {@code true}, a {@code ConfigurationRTException} is thrown.
   * If the string value of the {@code key} doesn't match any of the {@code enumClazz}'s enum constant names,
   * a {@code ConfigurationRTException} is thrown.</p>
   *
   * @param enumClazz the {@code Enum}'s class.
   * @param key the configuration key.
   * @return the {@code Enum} value of the key, or {@code null} if the key does not exist.
   * @throws ConfigurationRTException if a key value cannot be parsed into a enum value or the key is required
   * and does not exist in the configuration source.
   */
  public final <T extends Enum<T>> T getEnum(Class<T> enumClazz, String key)
  {
    // Passes required true, so a missing key throws instead of yielding null.
    return getEnum(enumClazz, key, true);
  }

  /**
   * <p>Retrieves the {@code Enum} value of a configuration key. The {@code Enum} value is constructed
   * by calling the {@code Enum.valueOf(Class<T> enumType, String name)} where the {@code enumType} is
   * {@code enumClazz} and the {@code name} is the string value associated with {@code key}.
   * If the key does not exist, the corresponding configuration source does not have a default
   * configuration and {@code required} is {@code true}, a {@code ConfigurationRTException} is thrown.
   * If the string value of the {@code key} doesn't match any of the {@code enumClazz}'s enum constant names,
   * a {@code ConfigurationRTException} is thrown.</p>
   *
   * @param enumClazz the {@code Enum}'s class.
   * @param key the configuration key.
   * @param required if {@code true}, this method signals that the key must exist in
   * the configuration source.
   * @return the {@code Enum} value of the key, or {@code null} if the key does not exist.
   * @throws ConfigurationRTException if a key value cannot be parsed into a enum value or the key is required
   * and does not exist in the configuration source.
   */
  public final <T extends Enum<T>> T getEnum(Class<T> enumClazz, String key, boolean required)
  {
    String value = getString(key, required);

    if (value != null)
    {
      try
      {
        // The name must match a constant exactly, including case and without surrounding
        // whitespace.
        return Enum.valueOf(enumClazz, value);
      }
      catch (IllegalArgumentException e)
      {
        throw new ConfigurationRTException("Invalid value (" + value + ") of config property: "
            + key + " defined in: " + getUri() + ". Name of enumeration (" + enumClazz.getName() + ") value expected.");
      }
    }

    return null;
  }

  /**
   * <p>Retrieves the integer value of a configuration key. If the key does not exist,
   * the corresponding configuration source does not have a default configuration and
   * {@code required} is {@code true}, a {@code ConfigurationRTException} is thrown.
   * If the retrieved string value cannot be parsed into an integer value,
   * a {@code ConfigurationRTException} is thrown.</p>
   *
   * @param key the configuration key.
   * @return the {@code Integer} value of the key, or {@code null} if the key does not exist.
   * @throws ConfigurationRTException if a key value cannot be parsed into a integer or the key is required
   * and does not exist in the configuration source.
   */
  public final Integer getInteger(String key)
  {
    // Passes required true, so a missing key throws instead of yielding null.
    return getInteger(key, true);
  }

  /**
   * <p>Retrieves the integer value of a configuration key. If the key does not exist,
   * the corresponding configuration source does not have a default configuration and
   * {@code required} is {@code true}, a {@code ConfigurationRTException} is thrown.
   * If the retrieved string value cannot be parsed into an integer value,
   * a {@code ConfigurationRTException} is thrown.</p>
   *
   * @param key the configuration key.
   * @param required if {@code true}, this method signals that the key must exist in
   * the configuration source.
   * @return the {@code Integer} value of the key, or {@code null} if the key does not exist.
   * @throws ConfigurationRTException if a key value cannot be parsed into a integer or the key is required
   * and does not exist in the configuration source.
   */
  public final Integer getInteger(String key, boolean required)
  {
    String value = getString(key, required);

    if (value != null)
    {
      try
      {
        // Integer.valueOf does not trim, so " 5" fails. Values outside the int range also fail,
        // for example 2147483648.
        return Integer.valueOf(value);
      }
      catch (NumberFormatException e)
      {
        throw new ConfigurationRTException("Invalid value (" + value + ") of config property: "
            + key + " defined in: " + getUri() + ". Integer value expected.", e);
      }
    }

    return null;
  }

  /**
   * <p>Retrieves a list of {@code Integer} values of the specified configuration key.
   * If the key does not exist, the corresponding configuration source does not have a default
   * configuration and {@code required} is {@code true}, a {@code ConfigurationRTException} is thrown.
   * If a retrieved string value cannot be parsed into an {@code Integer} value,
   * a {@code ConfigurationRTException} is thrown.</p>
   *
   * @param key the configuration key.
   * @return a list of {@code Integer} values the specified configuration key is associated with, or {@code null}
   * if the key does not exist.
   * @throws ConfigurationRTException if a key value cannot be parsed into an integer or the key is required
   * and does not exist in the configuration source.
   */
  public final List<Integer> getIntegers(String key)
  {
    // Passes required true, so a missing key throws instead of yielding null.
    return getIntegers(key, true);
  }

  /**
   * <p>Retrieves a list of {@code Integer} values of the specified configuration key.
   * If the key does not exist, the corresponding configuration source does not have a default
   * configuration and {@code required} is {@code true}, a {@code ConfigurationRTException} is thrown.
   * If a retrieved string value cannot be parsed into an {@code Integer} value,
   * a {@code ConfigurationRTException} is thrown.</p>
   *
   * @param key the configuration key.
   * @param required if {@code true}, this method signals that the key must exist in
   * the configuration source.
   * @return a list of {@code Integer} values the specified configuration key is associated with, or {@code null}
   * if the key does not exist.
   * @throws ConfigurationRTException if a key value cannot be parsed into an integer or the key is required
   * and does not exist in the configuration source.
   */
  public final List<Integer> getIntegers(String key, boolean required)
  {
    List<String> values = getStrings(key, required);

    if (values != null)
    {
      List<Integer> intValues = new ArrayList<Integer>(values.size());

      for (String value : values)
      {
        try
        {
          // The first value that fails to parse aborts the call, so no partial list is returned.
          // Whitespace around a value makes it fail.
          intValues.add(Integer.valueOf(value));
        }
        catch (NumberFormatException e)
        {
          throw new ConfigurationRTException("Invalid value (" + value + ") of config property: "
              + key + " defined in: " + getUri() + ". List of integer values expected.", e);
        }
      }

      return intValues;
    }

    return null;
  }

  /**
   * <p>Retrieves the {@code Long} value of a configuration key. If the key does not exist,
   * the corresponding configuration source does not have a default configuration and
   * {@code required} is {@code true}, a {@code ConfigurationRTException} is thrown.
   * If the retrieved string value cannot be parsed into a long value,
   * a {@code ConfigurationRTException} is thrown.</p>
   *
   * @param key the configuration key.
   * @return the {@code Long} value of the key, or {@code null} if the key does not exist.
   * @throws ConfigurationRTException if a key value cannot be parsed into a long or the key is required
   * and does not exist in the configuration source.
   */
  public final Long getLong(String key)
  {
    // Passes required true, so a missing key throws instead of yielding null.
    return getLong(key, true);
  }

  /**
   * <p>Retrieves the {@code Long} value of a configuration key. If the key does not exist,
   * the corresponding configuration source does not have a default configuration and
   * {@code required} is {@code true}, a {@code ConfigurationRTException} is thrown.
   * If the retrieved string value cannot be parsed into a long value,
   * a {@code ConfigurationRTException} is thrown.</p>
   *
   * @param key the configuration key.
   * @param required if {@code true}, this method signals that the key must exist in
   * the configuration source.
   * @return the {@code Long} value of the key, or {@code null} if the key does not exist.
   * @throws ConfigurationRTException if a key value cannot be parsed into a long or the key is required
   * and does not exist in the configuration source.
   */
  public final Long getLong(String key, boolean required)
  {
    String value = getString(key, required);

    if (value != null)
    {
      try
      {
        // Long.valueOf does not trim. It accepts an optional leading sign but no suffix such as
        // "L".
        return Long.valueOf(value);
      }
      catch (NumberFormatException e)
      {
        throw new ConfigurationRTException("Invalid value (" + value + ") of config property: "
            + key + " defined in: " + getUri() + ". Long value expected.", e);
      }
    }

    return null;
  }

  /**
   * <p>Retrieves a list of {@code Long} values of the specified configuration key.
   * If the key does not exist, the corresponding configuration source does not have a default
   * configuration and {@code required} is {@code true}, a {@code ConfigurationRTException} is thrown.
   * If a retrieved string value cannot be parsed into a {@code Long} value,
   * a {@code ConfigurationRTException} is thrown.</p>
   *
   * @param key the configuration key.
   * @return a list of {@code Long} values the specified configuration key is associated with, or {@code null}
   * if the key does not exist.
   * @throws ConfigurationRTException if a key value cannot be parsed into a long or the key is required
   * and does not exist in the configuration source.
   */
  public final List<Long> getLongs(String key)
  {
    // Passes required true, so a missing key throws instead of yielding null.
    return getLongs(key, true);
  }

  /**
   * <p>Retrieves a list of {@code Long} values of the specified configuration key.
   * If the key does not exist, the corresponding configuration source does not have a default
   * configuration and {@code required} is {@code true}, a {@code ConfigurationRTException} is thrown.
   * If a retrieved string value cannot be parsed into a {@code Long} value,
   * a {@code ConfigurationRTException} is thrown.</p>
   *
   * @param key the configuration key.
   * @param required if {@code true}, this method signals that the key must exist in
   * the configuration source.
   * @return a list of {@code Long} values the specified configuration key is associated with, or {@code null}
   * if the key does not exist.
   * @throws ConfigurationRTException if a key value cannot be parsed into a long or the key is required
   * and does not exist in the configuration source.
   */
  public final List<Long> getLongs(String key, boolean required)
  {
    List<String> values = getStrings(key, required);

    if (values != null)
    {
      List<Long> longValues = new ArrayList<Long>(values.size());

      for (String value : values)
      {
        try
        {
          // The first value that fails to parse aborts the call, so no partial list is returned.
          longValues.add(Long.valueOf(value));
        }
        catch (NumberFormatException e)
        {
          throw new ConfigurationRTException("Invalid value (" + value + ") of config property: "
              + key + " defined in: " + getUri() + ". Long value expected.", e);
        }
      }

      return longValues;
    }

    return null;
  }

  /**
   * <p>Retrieves the string value associated with the specified {@code key}.
   * If the key does not exist and the corresponding configuration source
   * does not have a default configuration, a {@code ConfigurationRTException} is thrown.
   * If two or more string values are associated with the {@code key}, the first one is returned.</p>
   *
   * @param key the configuration key.
   * @return the {@code String} value of the configuration property or {@code null} if the key does not exist.
   * @throws ConfigurationRTException if the key does not exist in the configuration.
   */
  public final String getString(String key)
  {
    // Passes required true, so a missing key throws instead of yielding null.
    return getString(key, true);
  }

  /**
   * <p>Retrieves a list of string values associated with the specified {@code key}.
   * If the key does not exist and the corresponding configuration source
   * does not have a default configuration, a {@code ConfigurationRTException} is thrown.</p>
   *
   * @param key the configuration key.
   * @return a list of {@code String} values associated with the specified {@code key}
   * or {@code null} if the key does not exist.
   * @throws ConfigurationRTException if the key does not exist in the configuration.
   */
  public final List<String> getStrings(String key)
  {
    // Passes required true, so a missing key throws instead of yielding null.
    return getStrings(key, true);
  }

  /**
   * <p>Returns a configuration instance for the specified URI with no default
   * configuration defined.</p>
   *
   * @param uri a valid URI pointing to the configuration source. The scheme part of the URI denotes
   * the type of the configuration source.
   * @return the configuration instance for the specified URI.
   * @throws ConfigurationRTException if the configuration URI is invalid or references an unsupported configuration source type.
   */
  public static Configuration getInstance(String uri)
  {
    // Same caching as the two-argument form: with a null default, a later request for the same URI
    // still returns the first instance built.
    return getInstance(uri, null);
  }

  /**
   * <p>Returns a configuration instance for the specified URI with the specified
   * default configuration.</p>
   *
   * @param uri a valid URI pointing to the configuration source. The scheme part of the URI denotes
   * the type of the configuration source.
   * @param defaultConfiguration the default configuration. This parameter can be {@code null}
   * in order to omit default configuration.
   * @return the configuration instance for the specified URI.
   * @throws ConfigurationRTException if the configuration URI is invalid or references an unsupported configuration source type.
   */
  public static Configuration getInstance(String uri, Configuration defaultConfiguration)
  {
    // The cache is keyed by the exact URI string, so "file:a" and "file:./a" produce two separate
    // instances.
    Configuration config = CONFIGS.get(uri);

    if (config == null)
    {
      // Prefix matching is case-sensitive, so "CLASSPATH:" is rejected as unrecognized.
      if (uri.startsWith(ClasspathConfigurationImpl.URI_PREFIX))
      {
        config = new ClasspathConfigurationImpl(uri, defaultConfiguration);
      }
      else if (uri.startsWith(FilepathConfigurationImpl.URI_PREFIX))
      {
        // Construction loads the source at once. A missing or unreadable source throws here, and
        // nothing is cached for that URI.
        config = new FilepathConfigurationImpl(uri, defaultConfiguration);
      }
      else
      {
        throw new ConfigurationRTException("Unrecognized configuration URI: " + uri);
      }

      // The defaultConfiguration argument only takes effect when the instance is first created.
      // Later calls for the same URI get the cached instance whatever default they pass, and of
      // two threads building one at once, both get the instance cached first.
      Configuration cached = CONFIGS.putIfAbsent(uri, config);
      config = cached != null ? cached : config;
    }

    return config;
  }


  /**
   * <p>Returns a copy of the configuration's contents.</p>
   *
   * @return a copy of the configuration's contents.
   */
  public abstract Map<String, List<String>> contents();

  /**
   * <p>Dumps the contents of this configuration as a string.</p>
   *
   * @return the string representation of the configuration's contents.
   */
  public abstract String dump();

  /**
   * <p>Retrieves the string value associated with the specified {@code key}.
   * If the key does not exist and the corresponding configuration source
   * does not have a default configuration and {@code required} is {@code true},
   * a {@code ConfigurationRTException} is thrown.
   * If two or more string values are associated with the {@code key}, the first one is returned.</p>
   *
   * @param key the configuration key.
   * @param required if {@code true}, this method signals that the key must exist in
   * the configuration source.
   * @return the {@code String} value of the configuration property or {@code null} if the key does not exist.
   * @throws ConfigurationRTException if the key does not exist in the configuration.
   */
  public abstract String getString(String key, boolean required);

  /**
   * <p>Retrieves a list of string values associated with the specified {@code key}.
   * If the key does not exist and the corresponding configuration source
   * does not have a default configuration and {@code required} is {@code true},
   * a {@code ConfigurationRTException} is thrown.</p>
   *
   * @param key the configuration key.
   * @param required if {@code true}, this method signals that the key must exist in
   * the configuration source.
   * @return a list of {@code String} values associated with the specified {@code key}
   * or {@code null} if the key does not exist.
   * @throws ConfigurationRTException if the key does not exist in the configuration source.
   */
  public abstract List<String> getStrings(String key, boolean required);

  /**
   * <p>Returns the URI of the configuration.</p>
   *
   * @return the URI of the configuration.
   */
  public String getUri()
  {
    return uri;
  }

  /**
   * <p>Reloads the configuration from the underlying configuration source.</p>
   */
  public abstract void reload();

  /**
   * <p>Associates a single string value with the specified {@code key}, replacing any previous values.</p>
   *
   * <p>Note that this method only affects contents of the configuration in memory.</p>
   *
   * @param key the configuration key.
   * @param value the string value to associate with the {@code key}.
   */
  public abstract void setString(String key, String value);

  /**
   * <p>Associates a list of string values with the specified {@code key}.</p>
   *
   * @param key the configuration key.
   * @param values the list of string values to associate with the {@code key}.
   */
  public abstract void setStrings(String key, List<String> values);
}
