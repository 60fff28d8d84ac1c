package com.selnotec.common.web.stripes.action.extjs;

import java.io.File;

import net.sourceforge.stripes.action.UrlBinding;

/**
 * The application's SVG export bean, keeping its images in a folder of its own.
 */
@UrlBinding( "/test/Svg.action" )
public class SvgTestAction extends SvgActionBase
{
  public static File tempDir;

  @Override
  protected File getTempDir()
  {
    return tempDir;
  }
}
