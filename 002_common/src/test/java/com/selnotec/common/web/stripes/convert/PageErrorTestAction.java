/*
 * Page action bean whose events only throw, so the test can see how the exception handler treats a
 * non-AJAX bean: a generic error forwards to an error page, and an upload over the limit
 * redirects.
 */
package com.selnotec.common.web.stripes.convert;

import com.selnotec.common.web.stripes.action.ActionBase;
import net.sourceforge.stripes.action.HandlesEvent;
import net.sourceforge.stripes.action.Resolution;
import net.sourceforge.stripes.action.UrlBinding;
import net.sourceforge.stripes.controller.FileUploadLimitExceededException;

/**
 * A page bean whose events fail.
 */
@UrlBinding( "/app/Page.action" )
public class PageErrorTestAction extends ActionBase
{
  @HandlesEvent( "boom" )
  public Resolution onBoom()
  {
    throw new IllegalStateException( "boom" );
  }

  @HandlesEvent( "upload" )
  public Resolution onUpload()
    throws FileUploadLimitExceededException
  {
    // A limit of 2 MiB against 3 MiB posted.
    throw new FileUploadLimitExceededException( 2 * 1048576L, 3 * 1048576L );
  }
}
