package com.selnotec.common;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.time.Instant;
import java.time.OffsetDateTime;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

/**
 * Date and time parsing and formatting helpers.
 */
public class DateTimeUtils
{
  private static final String DASHED_DATE_YYYYMMDD = "yyyy-MM-dd";

  private static final DateTimeFormatter ISO8601 = DateTimeFormatter.ofPattern( "yyyy-MM-dd'T'HH:mm:ssXXX" );

  private static final DateTimeFormatter ISO8601_MILLIS = DateTimeFormatter.ofPattern( "yyyy-MM-dd'T'HH:mm:ss.SSSXXX" );

  private DateTimeUtils()
  {
  }

  /**
   * Parses a {@code yyyy-MM-dd} date in the default time zone.
   */
  public static Date parseDashedDateYYYYMMDD( String text )
    throws ParseException
  {
    SimpleDateFormat format = new SimpleDateFormat( DASHED_DATE_YYYYMMDD );
    format.setLenient( false );
    return format.parse( text );
  }

  /**
   * Formats a date as {@code yyyy-MM-dd} in the default time zone.
   */
  public static String formatDashedDateYYYYMMDD( Date date )
  {
    return new SimpleDateFormat( DASHED_DATE_YYYYMMDD ).format( date );
  }

  /**
   * Parses an ISO 8601 timestamp with an offset ({@code Z} or {@code +hh:mm}), with or without fractional seconds.
   */
  public static Date parseTimestampIso8601( String text )
    throws ParseException
  {
    try
    {
      return Date.from( OffsetDateTime.parse( text ).toInstant() );
    }
    catch ( DateTimeParseException e )
    {
      throw new ParseException( e.getMessage(), e.getErrorIndex() );
    }
  }

  /**
   * Formats a timestamp as ISO 8601.
   *
   * @param millis     the epoch milliseconds
   * @param tz         the time zone whose offset the text carries
   * @param withMillis whether the milliseconds are written
   * @param inUtc      whether the timestamp is written in UTC ({@code Z}) instead of {@code tz}
   */
  public static String formatTimestampIso8601( long millis, TimeZone tz, boolean withMillis, boolean inUtc )
  {
    Instant instant = Instant.ofEpochMilli( millis );
    OffsetDateTime dateTime = inUtc ? instant.atOffset( ZoneOffset.UTC ) : instant.atZone( tz.toZoneId() ).toOffsetDateTime();
    return ( withMillis ? ISO8601_MILLIS : ISO8601 ).format( dateTime );
  }

  /**
   * Returns a calendar in the specified time zone set to the specified date.
   */
  public static Calendar date2Calendar( Date date, TimeZone tz )
  {
    Calendar calendar = Calendar.getInstance( tz );
    calendar.setTime( date );
    return calendar;
  }

  /**
   * Formats a duration as seconds and milliseconds, for example {@code 130ms} or {@code 2s 45ms}.
   */
  public static String formatDurationSSmm( long millis )
  {
    return millis < 1000 ? millis + "ms" : ( millis / 1000 ) + "s " + ( millis % 1000 ) + "ms";
  }

  /**
   * Formats epoch milliseconds as a local date-time, {@code yyyy-MM-dd HH:mm:ss}.
   */
  public static String formatTime( long epochMillis )
  {
    return new SimpleDateFormat( "yyyy-MM-dd HH:mm:ss" ).format( new Date( epochMillis ) );
  }
}
