/*
 * Request attribute keys under which MessagesUtils stores and MessagesTag reads error, info and
 * warning message lists.
 */
package com.selnotec.common.web.stripes.msg;

public interface MessageConst
{
  String REQATTR_ERROR_MESSAGES = "_error_messages";
  String REQATTR_INFO_MESSAGES = "_info_messages";
  String REQATTR_WARNING_MESSAGES = "_warning_messages";

  String GLOBAL_MESSAGE_PREFIX = "@.";
}
