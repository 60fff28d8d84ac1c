package com.selnotec.common.db;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * JDBC helpers.
 */
public class DbUtils
{
  private static final Logger log = LoggerFactory.getLogger( DbUtils.class );

  private DbUtils()
  {
  }

  /**
   * Closes the connection; null-safe, a close error is logged, not thrown.
   */
  public static void close( Connection connection )
  {
    try
    {
      if ( connection != null )
      {
        connection.close();
      }
    }
    catch ( SQLException e )
    {
      log.warn( "Error closing connection.", e );
    }
  }

  /**
   * Closes the result set; null-safe, a close error is logged, not thrown.
   */
  public static void close( ResultSet resultSet )
  {
    try
    {
      if ( resultSet != null )
      {
        resultSet.close();
      }
    }
    catch ( SQLException e )
    {
      log.warn( "Error closing result set.", e );
    }
  }
}
