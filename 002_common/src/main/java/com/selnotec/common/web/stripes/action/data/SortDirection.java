package com.selnotec.common.web.stripes.action.data;

/**
 * Sort direction, named as ExtJS sends it.
 */
public enum SortDirection
{
  ASC,
  DESC
}
