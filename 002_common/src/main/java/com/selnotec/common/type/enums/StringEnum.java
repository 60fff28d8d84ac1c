package com.selnotec.common.type.enums;

/**
 * An enum whose constants carry a persistent string value.
 */
public interface StringEnum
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
  String getValue();
}
