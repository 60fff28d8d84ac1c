/*
 * Produces a compiled JasperReport bean from a template resource. setResource must be called
 * before createInstance, which opens the resource URL as a stream. It compiles the stream with
 * JasperCompileManager and closes the stream afterwards whether compilation succeeds or fails.
 */
package com.selnotec.common.spring.jasperreports;

import com.selnotec.common.io.IOUtils;

import java.io.InputStream;

import net.sf.jasperreports.engine.JasperCompileManager;
import net.sf.jasperreports.engine.JasperReport;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Required;
import org.springframework.beans.factory.config.AbstractFactoryBean;
import org.springframework.core.io.Resource;

public class JasperReportFactoryBean
  extends AbstractFactoryBean<JasperReport>
{
  private static final Logger log = LoggerFactory.getLogger( JasperReportFactoryBean.class );

  /**
   * Template source; createInstance dereferences it, hence the required setter.
   */
  private Resource resource;

  public Class<JasperReport> getObjectType()
  {
    return JasperReport.class;
  }

  @Required
  public void setResource( Resource resource )
  {
    this.resource = resource;
  }

  @Override
  protected JasperReport createInstance()
    throws Exception
  {
    // The stream is opened before the try, so a failure to open it throws without reaching the
    // close.
    InputStream ins = resource.getURL().openStream();
    try
    {
      log.info( "About to compile JasperReports template from source: {}", resource.getURL() );

      JasperReport report = JasperCompileManager.compileReport( ins );

      log.info( "Successfully compiled JasperReports template from source: {}, result: {}", resource.getURL(), report );

      return report;
    }
    finally
    {
      // Closes the stream on both paths, including when compilation throws.
      IOUtils.close( ins );
    }
  }
}
