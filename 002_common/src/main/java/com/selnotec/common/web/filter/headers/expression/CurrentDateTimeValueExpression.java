package com.selnotec.common.web.filter.headers.expression;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.EnumMap;
import java.util.GregorianCalendar;
import java.util.Locale;
import java.util.Map;
import java.util.StringTokenizer;
import java.util.TimeZone;

/**
 * Current GMT date and time value that can be offset +/- a specified number of years, months, days, hours, minutes,
 * seconds, or/and millis using the following syntax:
 *
 *   $[now(+/-)<nnn>(yMdhmsS)...]
 *
 * It is possible to add or subtract several offsets in the same value expression, see the following
 * current GMT date and time examples and their results:
 *
 *   $[now] => current GMT date and time, e.g. Sat, 27 Mar 2021 10:15:30 GMT
 *   $[now+1d] => current GMT date and time plus 1 day, e.g. Sun, 28 Mar 2021 10:15:30 GMT
 *   $[now-1d] => current GMT date and time minus 1 day, e.g. Fri, 26 Mar 2021 10:15:30 GMT
 *   $[now+1y+2M-1d+25h] => current GMT date and time plus 1 year, plus 2 months, minus 1 day and plus 25 hours
 *
 * The macro returns current GMT date and time formatted as an HTTP date.
 */
class CurrentDateTimeValueExpression
  extends ValueExpression
{
  // the macro name, e.g. $[now]
  public final static String NAME = "now";

  // EEE, dd MMM yyyy HH:mm:ss z
  // Sat, 27 Mar 2021 10:15:30 GMT
  private final static String GMT_DATE_TIME_FORMAT = "EEE, dd MMM yyyy HH:mm:ss z";

  private final static String MINUS = "-";

  private final static String PLUS = "+";

  // the set field offsets with int values
  private Map<OffsetType,Integer> offsetMap = new EnumMap<>( OffsetType.class );


  /**
   * Parsing happens once here, so a malformed offset fails at configuration time rather than per
   * request.
   */
  protected CurrentDateTimeValueExpression( String value )
    throws InvalidValueExpressionException
  {
    super( value );
    parseOffset( value );
  }


  @Override
  public String evaluate()
  {
    Calendar cal = new GregorianCalendar();
    cal.setTimeInMillis( System.currentTimeMillis() );

    // EnumMap iterates in enum order, so offsets apply as year, month, day, hour, minute, second,
    // millis regardless of how they were written; "$[now-1d+1M]" adds the month first.
    for ( OffsetType type : offsetMap.keySet() )
    {
      int field = 0;
      
      switch ( type )
      {
        case YEAR:
          field = Calendar.YEAR;
          break;
          
        case MONTH:
          field = Calendar.MONTH;
          break;
          
        case DAY:
          field = Calendar.DAY_OF_MONTH;
          break;
          
        case HOUR:
          field = Calendar.HOUR_OF_DAY;
          break;
          
        case MINUTE:
          field = Calendar.MINUTE;
          break;
          
        case SECOND:
          field = Calendar.SECOND;
          break;
          
        case MILLIS:
          field = Calendar.MILLISECOND;
          break;
          
        default:
          throw new IllegalStateException( "Unexpected offset type: " + type );
      }

      // Calendar.add carries into larger fields, e.g. +25h moves the time forward by one day and
      // one hour.
      cal.add( field, offsetMap.get( type ) );
    }

    // A new formatter is created per call because SimpleDateFormat instances are not thread-safe
    // and requests evaluate concurrently. The US locale keeps day and month names in English, as
    // an HTTP date requires.
    SimpleDateFormat df = new SimpleDateFormat( GMT_DATE_TIME_FORMAT, Locale.US );
    df.setTimeZone( TimeZone.getTimeZone( "GMT" ) );
    return df.format( cal.getTime() );
  }


  private void parseOffset( String value )
    throws InvalidValueExpressionException
  {
    String contents = ValueExpressionParser.getMacroContents( value );
    if ( contents.length() > 1 )
    {
      StringTokenizer st = new StringTokenizer( contents, "+-ydMhmsS", true );

      if ( !st.hasMoreTokens() )
        throw new InvalidValueExpressionException( "Missing macro name in '" + value + '\'' );

      // "now" contains none of the delimiter characters, so it arrives as one token; "nowx" fails
      // the name check below.
      String name = st.nextToken();
      if ( !NAME.equals( name ) )
        throw new InvalidValueExpressionException( "Invalid macro name '" + name + "', expected " + NAME );

      // optionally parse offsets, if present
      while ( st.hasMoreTokens() )
        parseOffset( st, value );
    }
  }


  /**
   * Consumes one sign, number and unit triple, e.g. "+25h" becomes HOUR=25.
   */
  private void parseOffset( StringTokenizer st, String value )
    throws InvalidValueExpressionException
  {
    // DATE: now(+/-)... --> +
    if ( !st.hasMoreTokens() )
      throw new InvalidValueExpressionException( "Missing sign in '" + value + '\'' );

    String sign = st.nextToken();

    if ( !PLUS.equals( sign ) && !MINUS.equals( sign ) )
      throw new InvalidValueExpressionException( "Invalid sign value '" + sign + "' in '" + value + '\'' );

    // DATE now(+/-)<nnn>... --> +nnn
    if ( !st.hasMoreTokens() )
      throw new InvalidValueExpressionException( "Missing number in '" + value + '\'' );
    String number = st.nextToken();

    int numberValue;
    try
    {
      // Only digit runs reach here. "+1.5d" and "+-1d" fail to parse, as does any value above
      // Integer.MAX_VALUE.
      numberValue = Integer.parseInt( number );
    }
    catch ( NumberFormatException e )
    {
      throw new InvalidValueExpressionException( "Invalid number '" + number + "' in '" + value + '\'', e );
    }

    if ( MINUS.equals( sign ) )
      numberValue = -numberValue;

    // DATE now(+/-)<nnn>(yMdhmsS)... --> y,M,d,h,m,s,S
    if ( !st.hasMoreTokens() )
      throw new InvalidValueExpressionException( "Missing type in '" + value + '\'' );
    String type = st.nextToken();

    OffsetType offType = OffsetType.getOffsetType( type );
    // A repeated unit replaces the earlier one: "$[now+1d+2d]" offsets by 2 days, not 3.
    offsetMap.put( offType, numberValue );
  }


  private enum OffsetType
  {
    YEAR, MONTH, DAY, HOUR, MINUTE, SECOND, MILLIS;


    /**
     * Units are case-sensitive: "M" is months and "m" minutes, "S" millis and "s" seconds.
     */
    private static OffsetType getOffsetType( String type )
      throws InvalidValueExpressionException
    {
      /* yMdhmsS */

      if ( "y".equals( type ) )
        return YEAR;

      if ( "M".equals( type ) )
        return MONTH;

      if ( "d".equals( type ) )
        return DAY;

      if ( "h".equals( type ) )
        return HOUR;

      if ( "m".equals( type ) )
        return MINUTE;

      if ( "s".equals( type ) )
        return SECOND;

      if ( "S".equals( type ) )
        return MILLIS;

      throw new InvalidValueExpressionException( "Invalid offset type: " + type );
    }
  }
}
