package com.selnotec.common.spring.db;

import com.selnotec.common.db.DbUtils;

import java.sql.Connection;

import javax.sql.DataSource;

import org.springframework.beans.factory.annotation.Required;
import org.springframework.beans.factory.config.AbstractFactoryBean;
import org.springframework.core.io.Resource;
import org.springframework.jdbc.datasource.init.ScriptUtils;

/**
 * Applies SQL scripts to a data source when the data source bean is made, and hands the data source on.
 */
public class DataSourceScriptExecutorFactoryBean
  extends AbstractFactoryBean<DataSource>
{
  private DataSource dataSource;

  private Resource[] scripts = new Resource[0];

  public DataSource getDataSource()
  {
    return dataSource;
  }

  @Required
  public void setDataSource( DataSource dataSource )
  {
    this.dataSource = dataSource;
  }

  /**
   * @return the SQL scripts; never {@code null}
   */
  public Resource[] getScripts()
  {
    return scripts;
  }

  public void setScripts( Resource[] scripts )
  {
    this.scripts = scripts != null ? scripts : new Resource[0];
  }

  @Override
  public Class<?> getObjectType()
  {
    return DataSource.class;
  }

  @Override
  protected DataSource createInstance()
    throws Exception
  {
    Connection con = dataSource.getConnection();
    try
    {
      applyScripts( con );
    }
    finally
    {
      DbUtils.close( con );
    }
    return dataSource;
  }

  /**
   * Runs the scripts, in their order, on the connection.
   */
  protected void applyScripts( Connection con )
  {
    for ( Resource script : scripts )
    {
      ScriptUtils.executeSqlScript( con, script );
    }
  }
}
