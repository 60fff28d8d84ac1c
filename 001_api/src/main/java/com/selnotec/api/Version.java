/*
 * Publishes the API's version string as a single shared constant.
 */
package com.selnotec.api;

public interface Version
{
  /**
   * As a compile-time constant it is inlined into callers, so they must recompile to see changes.
   */
  public static final String VERSION = "1.7.5";
}
