/*
 * Loads properties for a "classpath:" URI: it strips that prefix to get a resource path, opens the
 * resource through CommonUtils and feeds the stream to the inherited load. reload runs from the
 * base constructor and can be called again; the finally block closes the stream whether loading
 * succeeds or fails.
 */
package com.selnotec.common.config;

import com.selnotec.common.CommonUtils;
import com.selnotec.common.io.IOUtils;

import java.io.IOException;
import java.io.InputStream;

/**
 * <p>This class implements the {@code Configuration} interface for a Java properties
 * resource available on the classpath.</p>
 *
 */
class ClasspathConfigurationImpl extends AbstractPropertiesConfiguration
{
  protected static final String URI_PREFIX = "classpath:";

  protected ClasspathConfigurationImpl(String uri, Configuration defaultConfiguration)
  {
    super(uri, defaultConfiguration);
  }

  @Override
  public void reload()
  {
    InputStream ins = null;

    String resourcePath = getResourcePath();

    try
    {
      ins = CommonUtils.getResourceAsStream(resourcePath);

      load(ins);
    }
    catch (IOException e)
    {
      throw new ConfigurationRTException("Error reading configuration from classpath resource: " + resourcePath, e);
    }
    finally
    {
      IOUtils.close(ins);
    }
  }

//------------------------------------------------------------------------------
//
// PRIVATE METHODS

  private String getResourcePath()
  {
    // For example, "classpath:conf/app.properties" becomes "conf/app.properties".
    return getUri().substring(URI_PREFIX.length());
  }
}
