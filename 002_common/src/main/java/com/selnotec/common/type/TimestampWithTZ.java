package com.selnotec.common.type;

import java.util.TimeZone;

/**
 * A point in time with the time zone it is shown in.
 */
public class TimestampWithTZ
{
  private final long millis;

  private final TimeZone timeZone;

  public TimestampWithTZ( long millis, TimeZone timeZone )
  {
    this.millis = millis;
    this.timeZone = timeZone;
  }

  public long getMillis()
  {
    return millis;
  }

  public TimeZone getTimeZone()
  {
    return timeZone;
  }
}
