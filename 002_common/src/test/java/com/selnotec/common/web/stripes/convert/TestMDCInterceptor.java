/*
 * Interceptor for request start and completion that adds the client's remote address under the key
 * client to the MDC entries of its base class; the MDC test reads that entry as 127.0.0.1.
 */
package com.selnotec.common.web.stripes.convert;

import java.util.Collections;
import java.util.Map;

import com.selnotec.common.web.stripes.interceptor.AbstractMDCSetterInterceptor;
import net.sourceforge.stripes.controller.ExecutionContext;
import net.sourceforge.stripes.controller.Intercepts;
import net.sourceforge.stripes.controller.LifecycleStage;

/**
 * The application's MDC interceptor, adding the client address.
 */
@Intercepts( { LifecycleStage.RequestInit, LifecycleStage.RequestComplete } )
public class TestMDCInterceptor extends AbstractMDCSetterInterceptor
{
  @Override
  protected Map<String, String> getExtraMdcMap( ExecutionContext context )
  {
    return Collections.singletonMap( "client", context.getActionBeanContext().getRequest().getRemoteAddr() );
  }
}
