/*
 * Configures ExtendedRollingFileAppender through log4j properties with a 1 KB size limit, two
 * backups and a timestamp backup suffix. It writes enough lines to roll many times and checks that
 * only two timestamped backups remain beside a live log near the limit. It then rolls over a
 * second appender whose fixed suffix names a file that already exists, and checks that neither
 * that file nor the live log changes.
 */
package com.selnotec.common.log;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Properties;

import com.selnotec.common.log.log4j.ExtendedRollingFileAppender;
import org.apache.log4j.Logger;
import org.apache.log4j.PatternLayout;
import org.apache.log4j.PropertyConfigurator;
import org.junit.Test;

import static org.junit.Assert.*;

public class ExtendedRollingFileAppenderTest
{
  @Test
  public void keepsMaxBackupIndexDateStampedBackups()
    throws Exception
  {
    // a relative file name, as a configuration usually gives it
    File dir = Files.createTempDirectory( Paths.get( "target" ), "rolling" ).toFile();
    File log = new File( dir, "app.log" );
    Properties props = new Properties();
    props.setProperty( "log4j.logger.rolling", "INFO, R" );
    props.setProperty( "log4j.additivity.rolling", "false" );
    props.setProperty( "log4j.appender.R", "com.selnotec.common.log.log4j.ExtendedRollingFileAppender" );
    props.setProperty( "log4j.appender.R.File", log.getPath() );
    props.setProperty( "log4j.appender.R.MaxFileSize", "1KB" );
    props.setProperty( "log4j.appender.R.MaxBackupIndex", "2" );
    // A date pattern: the quoted dot is literal text, and the rest stamps the roll time to the
    // millisecond.
    props.setProperty( "log4j.appender.R.BackupSuffix", "'.'yyyy-MM-dd-HH-mm-ss-SSS" );
    props.setProperty( "log4j.appender.R.layout", "org.apache.log4j.PatternLayout" );
    props.setProperty( "log4j.appender.R.layout.ConversionPattern", "%m%n" );
    PropertyConfigurator.configure( props );

    Logger logger = Logger.getLogger( "rolling" );
    for ( int i = 0; i < 200; i++ )
    {
      // Each line is about 68 bytes with its newline, so 200 lines come to about 13 KB and roll
      // the 1 KB file more than ten times.
      logger.info( "line " + i + " of a message long enough to fill a kilobyte in a few lines" );
      // The pause keeps the millisecond stamps of successive backups apart, so no backup name
      // repeats.
      Thread.sleep( 2 );
    }
    Logger.getLogger( "rolling" ).removeAllAppenders();

    File[] backups = dir.listFiles( ( parent, name ) -> !name.equals( "app.log" ) );
    // Backups beyond MaxBackupIndex were deleted, leaving exactly two.
    assertEquals( 2, backups.length );
    for ( File backup : backups )
    {
      assertTrue( backup.getName(), backup.getName().matches( "app\\.log\\.\\d{4}-\\d\\d-\\d\\d-\\d\\d-\\d\\d-\\d\\d-\\d{3}" ) );
    }
    // The live log is not empty and has stayed near the 1 KB limit.
    assertTrue( log.length() > 0 && log.length() < 1200 );

    // a backup of the same suffix period is taken: it and the live log stay as they are
    ExtendedRollingFileAppender appender = new ExtendedRollingFileAppender( new PatternLayout( "%m%n" ), log.getPath() );
    appender.setBackupSuffix( "'.taken'" );
    appender.setMaxBackupIndex( 5 );
    File taken = new File( dir, "app.log.taken" );
    Files.write( taken.toPath(), "earlier".getBytes() );
    long length = log.length();
    appender.rollOver();
    appender.close();
    assertEquals( length, log.length() );
    assertEquals( "earlier", new String( Files.readAllBytes( taken.toPath() ) ) );
  }
}
