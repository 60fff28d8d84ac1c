package com.selnotec.common.i18n;

import com.selnotec.common.ex.ShouldNeverHappenException;
import com.selnotec.common.type.NameValuePair;
import com.selnotec.common.type.TimestampWithTZ;

import java.text.Collator;
import java.text.DateFormat;
import java.text.DateFormatSymbols;
import java.text.FieldPosition;
import java.text.MessageFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Comparator;
import java.util.Currency;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.ResourceBundle;

/**
 * Supports internationalization of various data types.
 */
public class I18n
{
    private static final int MILLS_IN_SECOND = 1000;

    /**
     * Kept as int: a day is 86,400,000 ms, well below Integer.MAX_VALUE. The divisions below run
     * in long because the duration is long.
     */
    private static final int MILLS_IN_MINUTE = 60 * MILLS_IN_SECOND;

    private static final int MILLS_IN_HOUR = 60 * MILLS_IN_MINUTE;

    private static final int MILLS_IN_DAY = 24 * MILLS_IN_HOUR;

    /** Map of short currency symbols by currency code. */
    private static Map<CurrencyCode, String> CURRENCY_SHORT_SYMBOLS = new HashMap<CurrencyCode, String>();

    // iterate over all supported currency codes
    static
    {
        // The map is built once, at class load, by scanning every locale for each currency code.
        // Currency.getInstance throws IllegalArgumentException for a code the JDK does not know,
        // which would make class initialization fail.
        for ( CurrencyCode currencyCode : CurrencyCode.values() )
        {
            // iterate over all available locales
            for ( Locale locale : Locale.getAvailableLocales() )
            {
                // get currency instance for the currency code
                Currency currency = Currency.getInstance( currencyCode.getValue() );

                // get currency symbol for the locale
                String symbol = currency.getSymbol( locale );
                // Only one-character symbols such as "$" are kept. A currency whose symbol is
                // multi-character in every locale gets no entry.
                if ( symbol.length() == 1 )
                {
                    // store it into map of currency short symbols; a later locale overwrites an earlier one
                    CURRENCY_SHORT_SYMBOLS.put( currencyCode, symbol );
                }
            }
        }
    }

    private Locale locale;

    /**
     * Enumeration of supported date-time styles.
     */
    public enum DateTimeStyle
    {
        /** Short format, such as 12/25/01. */
        SHORT,
        /** Medium format, such as Dec 25, 2001. */
        MEDIUM,
        /** Long format, such as December 25, 2001. */
        LONG;

        /**
         * Converts this date-time style into I18n-independent integer value that can be directly
         * used in calls to the constructors of {@link java.text.DateFormat} implementations.
         *
         * @return I18n-independent integer value that can be directly used in calls to the constructors of {@link java.text.DateFormat} implementations.
         */
        public int toDateFormatStyle()
        {
            switch ( this )
            {
                case SHORT:
                    return DateFormat.SHORT;

                case MEDIUM:
                    return DateFormat.MEDIUM;

                case LONG:
                    return DateFormat.LONG;

                default:
                    // This is reachable only if a constant is added to the enum without a case
                    // here.
                    throw new ShouldNeverHappenException( "Cannot convert: " + this + " to " + DateFormat.class.getName() + " style." );
            }
        }
    }

    /**
     * Creates a new <code>I18n</code> instance.
     *
     * @param locale I18n locale that will be used for the internationalization of various data types.
     */
    public I18n( Locale locale )
    {
        this.locale = locale;
    }

    /**
     * Formats the specified date as a date string in the format of <code>MEDIUM</code> date-time style.
     *
     * @param date Date to be formatted.
     *
     * @return Date string formatted in the format of <code>MEDIUM</code> date-time style.
     */
    public String formatDate( Date date )
    {
        return formatDate( date, DateTimeStyle.MEDIUM );
    }

    /**
     * Formats the specified date as a date string in the format of the specified date-time style.
     *
     * @param date      Date to be formatted.
     * @param dateStyle Date-time format style.
     *
     * @return Date string formatted in the format of the specified date-time style.
     */
    public String formatDate( Date date, DateTimeStyle dateStyle )
    {
        DateFormat df = DateFormat.getDateInstance( dateStyle.toDateFormatStyle(), locale );
        return df.format( date );
    }

    /**
     * Formats the specified date as a date time string in the format of <code>MEDIUM</code> date-time style.
     *
     * @param dateTime Date to be formatted.
     *
     * @return Date string formatted in the format of <code>MEDIUM</code> date-time style.
     */
    public String formatDateTime( Date dateTime )
    {
        return formatDateTime( dateTime, DateTimeStyle.MEDIUM, DateTimeStyle.MEDIUM );
    }

    /**
     * Formats the specified date-time as a date-time string in the format of the specified date-time style.
     *
     * @param dateTime  Date to be formatted.
     * @param dateStyle Date format style.
     * @param timeStyle Time format style.
     *
     * @return Date time string formatted in the format of the specified date-time style.
     */
    public String formatDateTime( Date dateTime, DateTimeStyle dateStyle, DateTimeStyle timeStyle )
    {
        DateFormat df = DateFormat.getDateTimeInstance( dateStyle.toDateFormatStyle(), timeStyle
                .toDateFormatStyle(), locale );
        return df.format( dateTime );
    }

    /**
     * Formats the specified duration as a string using the <code>duration</code> pattern of the
     * I18n resource bundle.
     *
     * @param duration Duration to format in milliseconds.
     *
     * @return Duration formatted as a string.
     */
    public String formatDuration( long duration )
    {
        long dur = duration;

        // The bundle's base name is this class's fully qualified name, resolved for this
        // instance's locale on every call.
        ResourceBundle bundle = ResourceBundle.getBundle( I18n.class.getName(), locale );

        String pattern = bundle.getString( "duration" );
        if ( pattern == null )
        {
            throw new RuntimeException( "Missing key: duration in resource bundle: " + bundle );
        }

        // Example: 90,061,001 ms gives days 1 and then "01", "01", "01", "001".
        long days = dur / MILLS_IN_DAY;
        dur -= days * MILLS_IN_DAY;
        long hours = dur / MILLS_IN_HOUR;
        dur -= hours * MILLS_IN_HOUR;
        long minutes = dur / MILLS_IN_MINUTE;
        dur -= minutes * MILLS_IN_MINUTE;
        long seconds = dur / MILLS_IN_SECOND;
        dur -= seconds * MILLS_IN_SECOND;
        long millis = dur;

        // Hours, minutes and seconds are padded to two digits and millis to three, as strings, so
        // MessageFormat inserts them unchanged. Days is passed as a number, so it gets locale
        // grouping.
        return formatMsg( pattern, days, hours < 10 ? "0" + hours : Long.toString( hours ),
                minutes < 10 ? "0" + minutes : Long.toString( minutes ),
                seconds < 10 ? "0" + seconds : Long.toString( seconds ),
                millis < 100 ? ( millis < 10 ? "00" + millis : "0" + millis ) : Long.toString( millis ) );

    }

    /**
     * Formats the specified message using the message formatting patterns, see {@link java.text.MessageFormat}.
     *
     * @param pattern Message formatting pattern.
     * @param args    Formatting pattern arguments.
     *
     * @return String formatted message.
     */
    public String formatMsg( String pattern, Object... args )
    {
        MessageFormat mf = new MessageFormat( pattern, locale );
        // This is only an initial capacity guess; the buffer grows as needed.
        StringBuffer sb = new StringBuffer( pattern.length() + ( pattern.length() / 3 ) );

        // The field position is required by the API but is never read afterwards.
        mf.format( args, sb, new FieldPosition( 0 ) );

        return sb.toString();
    }

    public String formatNumber( Number number , int fractionDigits )
    {
        NumberFormat nf = NumberFormat.getNumberInstance( locale );

        // Setting minimum and maximum to the same value always prints exactly that many fraction
        // digits. Extra digits are rounded with the NumberFormat default, HALF_EVEN.
        nf.setMinimumFractionDigits( fractionDigits );
        nf.setMaximumFractionDigits( fractionDigits );

        return nf.format( number );
    }

    /**
     * Formats the specified amount of money using the specified currency locale specific way.
     *
     * @param amount         Amount of money.
     * @param currencyCode   Currency of the amount.
     * @param fractionDigits Number of fraction digits.
     *
     * @return Formatted price.
     */
    public String formatPrice( double amount, CurrencyCode currencyCode, int fractionDigits )
    {
        NumberFormat nf = NumberFormat.getCurrencyInstance( locale );

        // set the currency defined by the currency code
        Currency currency = Currency.getInstance( currencyCode.getValue() );
        // The currency decides the symbol, while separators and symbol placement still follow this
        // instance's locale.
        nf.setCurrency( currency );

        // These must come after setCurrency(), because DecimalFormat.setCurrency() resets the
        // fraction digits to the currency's default.
        nf.setMinimumFractionDigits( fractionDigits );
        nf.setMaximumFractionDigits( fractionDigits );

        return nf.format( amount );
    }

    /**
     * Formats the specified amount of money as the short currency symbol (if any), the formatted number,
     * a space and the currency code, for example <code>"$10.25 USD"</code>.
     *
     * @param amount         Amount of money.
     * @param currencyCode   Currency of the amount.
     * @param fractionDigits Number of fraction digits.
     *
     * @return Formatted price.
     */
    public String formatPriceLong( double amount, CurrencyCode currencyCode, int fractionDigits )
    {
        // Without a short symbol the result has no prefix and still ends with the enum constant
        // name.
        String currencySymbol = getCurrencyShortSymbol( currencyCode );
        if ( currencySymbol == null )
        {
            currencySymbol = "";
        }

        return new StringBuilder( currencySymbol )
                .append( formatNumber( amount , fractionDigits ) )
                .append( " " )
                .append( currencyCode.name() )
                .toString();
    }

    /**
     * Formats the specified date as a date time string in the format of the <code>MEDIUM</code> date-time style
     * and in the time zone of the specified <code>TimestampWithTZ</code>.
     *
     * @param timestamp Date to be formatted.
     *
     * @return Date string formatted in the time zone of the specified <code>TimestampWithTZ</code> and in the
     *         format of the <code>MEDIUM</code> date-time style.
     */
    public String formatTimestampWithTZ( TimestampWithTZ timestamp )
    {
        return formatTimestampWithTZ( timestamp, DateTimeStyle.MEDIUM, DateTimeStyle.MEDIUM );
    }

    /**
     * Formats the specified date as a date time string in the format of the specified date-time style and in
     * the time zone of the specified <code>TimestampWithTZ</code>.
     *
     * @param timestamp Date to be formatted.
     * @param dateStyle Date-time format style.
     * @param timeStyle Time format style.
     *
     * @return Date string formatted in the time zone of the specified <code>TimestampWithTZ</code> and in the
     *         format of the specified date-time style.
     */
    public String formatTimestampWithTZ( TimestampWithTZ timestamp, DateTimeStyle dateStyle, DateTimeStyle timeStyle )
    {
        DateFormat df = DateFormat.getDateTimeInstance( dateStyle.toDateFormatStyle(), timeStyle
                .toDateFormatStyle(), locale );
        // The timestamp's own zone is used, not the JVM default zone.
        df.setTimeZone( timestamp.getTimeZone() );

        return df.format( new Date( timestamp.getMillis() ) );
    }

    /**
     * Returns a short currency symbol for the specified currency code. Returns <code>null</code> in case
     * a short symbol cannot be found. The short currency symbol is one character long,
     * for example <code>$</code> or <code>&#8364;</code>.
     *
     * @param currencyCode Currency code for which a short currency symbol is looked for.
     *
     * @return Short currency symbol for the specified currency code. Returns <code>null</code> in case
     *         a short symbol cannot be found.
     */
    public String getCurrencyShortSymbol( CurrencyCode currencyCode )
    {
        // The map is static and was built independently of this instance's locale.
        return CURRENCY_SHORT_SYMBOLS.get( currencyCode );
    }


    public String getCurrencySymbol( CurrencyCode currencyCode )
    {
        Currency currency = Currency.getInstance( currencyCode.getValue() );
        return currency.getSymbol( locale );
    }


    /**
     * Returns an array of short weekday names. The array begins on the first day of week for the
     * I18n locale used by this I18n object instance.
     *
     * @return An array of short weekday names. The array begins on the first day of week for the
     *         I18n locale used by this I18n object instance.
     */
    public String [] getShortWeekdayNames()
    {
        DateFormatSymbols symbols = new DateFormatSymbols( locale );

        String [] weekdays = new String[7];
        // The symbol arrays are indexed by Calendar day constants, and index 0 is empty. Copying
        // from 1 puts Sunday at index 0.
        System.arraycopy( symbols.getShortWeekdays(), 1, weekdays, 0, 7 );

        Calendar cal = Calendar.getInstance( locale );

        // get the index of the first day of week for the I18n locale
        int firstDayOfWeek = cal.getFirstDayOfWeek() - 1;

        String [] result = new String[weekdays.length];
        // The result is rotated to start at the locale's first day. For example, Calendar.MONDAY
        // (2) gives j = 1, so the order is Monday through Sunday.
        for ( int i = 0, j = firstDayOfWeek; i < weekdays.length; i++ )
        {

            result[i] = weekdays[j];
            j = ( j + 1 ) % weekdays.length;
        }

        return result;
    }

    /**
     * Returns a list of name-value pairs of the weekday names for the I18n locale. The list begins
     * on the first day of week for the I18n locale used by this I18n object instance.
     *
     * @return A list of name-value pairs of the weekday names for the I18n locale. The list begins
     *         on the first day of week for the I18n locale used by this I18n object instance.
     */
    public List<NameValuePair<String>> getWeekdayNamePairs()
    {
        DateFormatSymbols symbols = new DateFormatSymbols( locale );

        String [] weekdays = new String[7];
        System.arraycopy( symbols.getWeekdays(), 1, weekdays, 0, 7 );

        // US English names give a locale-independent first element for each pair. The second
        // element is the localized name.
        symbols = new DateFormatSymbols( Locale.US );

        String [] usWeekdays = new String[7];
        System.arraycopy( symbols.getWeekdays(), 1, usWeekdays, 0, 7 );

        Calendar cal = Calendar.getInstance( locale );

        // get the index of the first day of week for the I18n locale
        int firstDayOfWeek = cal.getFirstDayOfWeek() - 1;

        List<NameValuePair<String>> result = new ArrayList<NameValuePair<String>>( 7 );

        for ( int i = 0, j = firstDayOfWeek; i < weekdays.length; i++ )
        {
            NameValuePair<String> pair = new NameValuePair<String>( usWeekdays[j], weekdays[j] );

            result.add( pair );

            j = ( j + 1 ) % weekdays.length;
        }

        return result;
    }

    /**
     * Returns an array of weekday names. The array begins on the first day of week for the
     * I18n locale used by this I18n object instance.
     *
     * @return An array of weekday names. The array begins on the first day of week for the
     *         I18n locale used by this I18n object instance.
     */
    public String [] getWeekdayNames()
    {
        DateFormatSymbols symbols = new DateFormatSymbols( locale );

        String [] weekdays = new String[7];
        System.arraycopy( symbols.getWeekdays(), 1, weekdays, 0, 7 );

        Calendar cal = Calendar.getInstance( locale );

        // get the index of the first day of week for the I18n locale
        int firstDayOfWeek = cal.getFirstDayOfWeek() - 1;

        String [] result = new String[weekdays.length];
        for ( int i = 0, j = firstDayOfWeek; i < weekdays.length; i++ )
        {

            result[i] = weekdays[j];
            j = ( j + 1 ) % weekdays.length;
        }

        return result;
    }

    /**
     * Creates a new String comparator that can be used to sort Java strings in the I18n collating
     * sequence used by this I18n object's I18n locale.
     *
     * @return A new String comparator that can be used to sort Java strings in the I18n collating
     *         sequence used by this I18n object's I18n locale.
     */
    public Comparator<String> newStringComparator()
    {
        // A new comparator is created per call, and it captures one Collator for this locale.
        final Collator collator = Collator.getInstance( locale );

        return new Comparator<String>()
        {
            @Override
            public int compare( String o1, String o2 )
            {
                return collator.compare( o1, o2 );
            }
        };
    }
}
