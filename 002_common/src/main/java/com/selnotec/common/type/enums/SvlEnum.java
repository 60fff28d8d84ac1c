package com.selnotec.common.type.enums;

/**
 * A value object with a persistent integer value, bound by the Stripes SvlEnum converter and formatter.
 */
public interface SvlEnum
{
  /**
   * @return the persistent value
   */
  Integer getValue();
}
