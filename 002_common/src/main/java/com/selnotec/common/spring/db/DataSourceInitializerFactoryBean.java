/*
 * Supplies the configured data source and, if scripts are configured, first prepares the database.
 * createInstance opens one connection and looks for the table named by checkTableName in the JDBC
 * metadata. It applies the inherited scripts only when that table is missing, then closes the
 * connection. It returns the same data source either way.
 */
package com.selnotec.common.spring.db;

import com.selnotec.common.db.DbUtils;

import java.io.IOException;
import java.net.URL;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import javax.sql.DataSource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Required;
import org.springframework.core.io.Resource;

public class DataSourceInitializerFactoryBean
  extends DataSourceScriptExecutorFactoryBean
{
  private static final Logger log = LoggerFactory.getLogger( DataSourceInitializerFactoryBean.class );

  /**
   * Table whose presence marks the database as already initialized; it is required because
   * checkTableExists dereferences it.
   */
  private String checkTableName;

  public String getCheckTableName()
  {
    return checkTableName;
  }

  @Required
  public void setCheckTableName( String checkTableName )
  {
    this.checkTableName = checkTableName;
  }

  @Override
  protected DataSource createInstance()
    throws Exception
  {
    DataSource dataSource = getDataSource();

    Resource[] scripts = getScripts();
    // With no scripts configured, no connection is opened and the table is never checked.
    if ( scripts.length > 0 )
    {
      Connection con = dataSource.getConnection();
      try
      {
        if ( checkTableExists( con ) )
        {
          log.info( "Table '{}' already present in database. SQL scripts {} will not be applied.",
                    checkTableName, getInitScriptUrls() );
        }
        else
        {
          log.info( "Table '{}' not present in database. SQL scripts {} will be applied.",
                    checkTableName, getInitScriptUrls() );
          applyScripts( con );
        }
      }
      finally
      {
        // Runs in finally so the connection is released even if the check or the script run
        // throws.
        DbUtils.close( con );
      }
    }

    return dataSource;
  }

  private boolean checkTableExists( Connection con )
  {
    ResultSet res = null;
    try
    {
      // No catalog, schema or name filter is given, so every visible table of type TABLE is
      // scanned.
      res = con.getMetaData().getTables( null, null, null, new String[] { "TABLE" } );
      while ( res.next() )
      {
        String tableName = res.getString( "table_name" );
        // The comparison ignores case, so a metadata name "USERS" matches a configured "users";
        // the first match ends the scan.
        if ( checkTableName.equalsIgnoreCase( tableName ) )
        {
          return true;
        }
      }

      return false;
    }
    catch ( SQLException e )
    {
      // The SQLException is rethrown unchecked and so propagates out of createInstance.
      throw new RuntimeException( "Error checking if table: " + checkTableName + "exists in DB.", e );
    }
    finally
    {
      DbUtils.close( res );
    }
  }

  /**
   * Used only for the log messages; a script without a resolvable URL makes logging throw before
   * any script is applied.
   */
  private List<URL> getInitScriptUrls()
  {
    List<URL> urls = new ArrayList<URL>();
    for ( Resource script : getScripts() )
    {
      try
      {
        urls.add( script.getURL() );
      }
      catch ( IOException e )
      {
        throw new RuntimeException( "Error obtaining URL of SQL script: " + script, e );
      }
    }

    return urls;
  }
}
