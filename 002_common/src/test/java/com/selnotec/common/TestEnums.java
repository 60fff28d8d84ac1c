/*
 * Enums with persistent values that differ from their ordinals, shared by the tests; lookups by
 * value therefore show that the value is used and not the position.
 */
package com.selnotec.common;

import com.selnotec.common.type.enums.IntEnum;
import com.selnotec.common.type.enums.SvlEnum;

/**
 * Value-coded enums of an application, shared by the tests.
 */
public interface TestEnums
{
  enum Level implements IntEnum
  {
    /**
     * Values 1 and 9 differ from the ordinals 0 and 1, so a lookup by 9 can only succeed through
     * getValue.
     */
    LOW( 1 ), HIGH( 9 );

    private final int value;

    Level( int value )
    {
      this.value = value;
    }

    public String getName()
    {
      return name();
    }

    public int getOrdinal()
    {
      return ordinal();
    }

    public Integer getValue()
    {
      return value;
    }
  }

  enum Size implements SvlEnum
  {
    /**
     * Values 10 and 30 are not Level values, so a Level lookup by 30 must fail.
     */
    SMALL( 10 ), LARGE( 30 );

    private final int value;

    Size( int value )
    {
      this.value = value;
    }

    public Integer getValue()
    {
      return value;
    }
  }
}
