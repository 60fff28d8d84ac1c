/*
 * Tests locale-aware formatting of durations, numbers, prices, dates and zoned timestamps, and
 * locale-ordered weekday names and collation; each case builds its own I18n for a fixed locale.
 */
package com.selnotec.common.i18n;

import java.util.Arrays;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import com.selnotec.common.type.NameValuePair;
import com.selnotec.common.type.TimestampWithTZ;
import org.junit.Test;

import static org.junit.Assert.*;

public class I18nTest
{
  @Test
  public void formatsForTheLocale()
  {
    I18n us = new I18n( Locale.US );
    I18n de = new I18n( Locale.GERMANY );

    // 90,061,001 ms is 86,400,000 for one day plus 3,600,000, 60,000, 1,000 and 1, which gives 1d
    // 01:01:01.001.
    assertEquals( "1d 01:01:01.001", us.formatDuration( 90061001L ) );
    assertEquals( "1,234.50", us.formatNumber( 1234.5, 2 ) );
    // The same number uses opposite grouping and decimal separators in the US and German locales.
    assertEquals( "1.234,50", de.formatNumber( 1234.5, 2 ) );
    assertEquals( "$10.25", us.formatPrice( 10.25, CurrencyCode.USD, 2 ) );
    // The long form appends the ISO currency code to the short form.
    assertEquals( "$10.25 USD", us.formatPriceLong( 10.25, CurrencyCode.USD, 2 ) );
    assertEquals( "\u20ac", us.getCurrencyShortSymbol( CurrencyCode.EUR ) );

    Calendar cal = new GregorianCalendar( 2024, Calendar.MARCH, 5 );
    assertEquals( "Mar 5, 2024", us.formatDate( cal.getTime() ) );
    // The German medium style gives a dotted day.month.year form.
    assertEquals( "05.03.2024", de.formatDate( cal.getTime(), I18n.DateTimeStyle.MEDIUM ) );

    // 12:00 UTC is 13:00 in Prague in winter
    TimestampWithTZ ts = new TimestampWithTZ( 1704110400000L, TimeZone.getTimeZone( "Europe/Prague" ) );
    // The time must be shown in the timestamp's own zone, not the JVM default; the actual text is
    // the assertion message.
    assertTrue( de.formatTimestampWithTZ( ts ), de.formatTimestampWithTZ( ts ).contains( "13:00:00" ) );
  }

  @Test
  public void weekdaysInTheLocaleOrderAndCollation()
  {
    // The first weekday follows the locale: Sunday for the US, Monday for Germany.
    assertEquals( "Sunday", new I18n( Locale.US ).getWeekdayNames()[0] );
    assertEquals( "Montag", new I18n( Locale.GERMANY ).getWeekdayNames()[0] );

    // Each pair holds the English name and the localized value, in the locale's week order, so
    // Sunday is seventh.
    List<NameValuePair<String>> pairs = new I18n( Locale.GERMANY ).getWeekdayNamePairs();
    assertEquals( "Monday", pairs.get( 0 ).getName() );
    assertEquals( "Montag", pairs.get( 0 ).getValue() );
    assertEquals( "Sunday", pairs.get( 6 ).getName() );

    List<String> words = Arrays.asList( "zebra", "\u00e9cole", "apple" );
    // A collator sorts the accented word between a and z, where a plain char comparison would
    // place it after z.
    words.sort( new I18n( Locale.FRENCH ).newStringComparator() );
    assertEquals( Arrays.asList( "apple", "\u00e9cole", "zebra" ), words );
  }
}
