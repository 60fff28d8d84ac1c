package com.selnotec.common.config;

import com.selnotec.common.io.IOUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URI;

/**
 * <p>This class implements the {@code Configuration} interface for a Java properties
 * resource available on the local file system.</p>
 *
 */
class FilepathConfigurationImpl extends AbstractPropertiesConfiguration
{
  protected static final String URI_PREFIX = "file:";

  protected FilepathConfigurationImpl(String uri, Configuration defaultConfiguration)
  {
    super(uri, defaultConfiguration);
  }

  @Override
  public void reload()
  {
    InputStream ins = null;

    File resourceFile = getResourceFile();

    try
    {
      // A missing file raises FileNotFoundException, an IOException, which is rethrown as
      // ConfigurationRTException naming the file.
      ins = new FileInputStream(resourceFile);

      load(ins);
    }
    catch (IOException e)
    {
      throw new ConfigurationRTException("Error reading configuration from file: " + resourceFile, e);
    }
    finally
    {
      IOUtils.close(ins);
    }
  }

//------------------------------------------------------------------------------
//
// PRIVATE METHODS

  private File getResourceFile()
  {
    // URI.create throws IllegalArgumentException for malformed text. getPath decodes percent
    // escapes, so "file:/opt/my%20app/conf.properties" opens "/opt/my app/conf.properties". A
    // relative "file:conf/app.properties" has no path part, and its scheme-specific part is read.
    URI uri = URI.create(getUri());

    return new File(uri.isOpaque() ? uri.getSchemeSpecificPart() : uri.getPath());
  }
}
