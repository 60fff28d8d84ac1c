package com.selnotec.common.web.filter.history;

/**
 * Kind of dispatch of a tracked request.
 */
public enum RequestType
{
  /** A request from the client. */
  NORMAL,

  /** A forward within the application. */
  FORWARD,

  /** An include within the application. */
  INCLUDE
}
