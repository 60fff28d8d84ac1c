package com.selnotec.common.spring.hibernate;

import javassist.util.proxy.ProxyFactory;

public class JavaAssistHelper
{
  /**
   * Replaces the static provider, which affects every Javassist ProxyFactory loaded by this class
   * loader, and returns the new provider.
   */
  public static ProxyFactory.ClassLoaderProvider createJavaAssistClassLoader()
  {
    // Make Javassist proxy classes use the current thread's context class loader.
    ProxyFactory.classLoaderProvider = (pf) -> Thread.currentThread().getContextClassLoader();

    return ProxyFactory.classLoaderProvider;
  }
}
