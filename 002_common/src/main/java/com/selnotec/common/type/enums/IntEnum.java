package com.selnotec.common.type.enums;

/**
 * An enum whose constants carry a persistent integer value.
 */
public interface IntEnum
{
  /**
   * @return the constant name
   */
  String getName();

  /**
   * @return the constant ordinal
   */
  int getOrdinal();

  /**
   * @return the persistent value
   */
  Integer getValue();
}
