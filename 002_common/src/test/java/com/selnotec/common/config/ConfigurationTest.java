/*
 * Tests configuration loading from classpath and file sources, with instances cached by location
 * and an optional fallback configuration. It checks typed getters, list splitting and the error
 * thrown for missing keys, bad values and sources that cannot be read.
 */
package com.selnotec.common.config;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.concurrent.TimeUnit;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import static org.junit.Assert.*;

public class ConfigurationTest
{
  @Rule
  public TemporaryFolder tmp = new TemporaryFolder();

  @Test
  public void typedValuesFromTheClasspathWithADefaultConfiguration()
  {
    // A second configuration can be passed as the fallback when the later instance is created.
    Configuration defaults = Configuration.getInstance( "classpath:com/selnotec/common/config/defaults.properties" );
    Configuration config = Configuration.getInstance( "classpath:com/selnotec/common/config/app.properties", defaults );

    // A repeated location returns the cached instance, even when it is asked for without the
    // fallback.
    assertSame( config, Configuration.getInstance( "classpath:com/selnotec/common/config/app.properties" ) );
    assertEquals( "app", config.getString( "name" ) );
    assertEquals( Integer.valueOf( 8080 ), config.getInteger( "port" ) );
    assertEquals( 0.5, config.getDouble( "ratio" ), 0 );
    // A list value is split and each element is converted to Long.
    assertEquals( Arrays.asList( 1L, 2L, 3L ), config.getLongs( "ids" ) );
    assertTrue( config.getBoolean( "enabled" ) );
    assertEquals( TimeUnit.SECONDS, config.getEnum( TimeUnit.class, "unit" ) );
    assertEquals( Integer.valueOf( 30 ), config.getInteger( "timeout" ) );
    // With false, a missing key yields null, while the one-argument form throws.
    assertNull( config.getString( "missing", false ) );
    // The dump shows each key as key = [values].
    assertTrue( config.dump().contains( "timeout = [30]" ) );
  }

  @Test
  public void fileSourceAndErrors()
    throws Exception
  {
    File file = tmp.newFile( "conf.properties" );
    Files.write( file.toPath(), "greeting = hello, world\nblank =\n".getBytes( StandardCharsets.UTF_8 ) );

    Configuration config = Configuration.getInstance( "file:" + file.getAbsolutePath() );
    // A comma-separated value is split and the space after the comma is trimmed.
    assertEquals( Arrays.asList( "hello", "world" ), config.getStrings( "greeting" ) );
    // A key with nothing after the equals sign holds an empty string, not null.
    assertEquals( "", config.getString( "blank", false ) );

    // A leading slash after the classpath prefix is accepted too.
    Configuration app = Configuration.getInstance( "classpath:/com/selnotec/common/config/app.properties" );
    assertThrows( ConfigurationRTException.class, () -> config.getString( "missing" ) );
    assertThrows( ConfigurationRTException.class, () -> app.getInteger( "bad.number" ) );
    // The value of name is not a TimeUnit constant, so the enum conversion fails.
    assertThrows( ConfigurationRTException.class, () -> app.getEnum( TimeUnit.class, "name" ) );
    // Only the classpath and file prefixes are supported; another scheme must throw.
    assertThrows( ConfigurationRTException.class, () -> Configuration.getInstance( "http://example/conf" ) );
    assertThrows( ConfigurationRTException.class, () -> Configuration.getInstance( "classpath:no/such.properties" ) );
    assertThrows( ConfigurationRTException.class, () -> Configuration.getInstance( "file:/no/such.properties" ) );
  }
}
