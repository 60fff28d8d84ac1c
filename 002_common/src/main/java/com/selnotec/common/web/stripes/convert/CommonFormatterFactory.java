package com.selnotec.common.web.stripes.convert;

import com.selnotec.common.type.enums.IntEnum;
import com.selnotec.common.type.enums.StringEnum;
import com.selnotec.common.type.enums.SvlEnum;
import com.selnotec.common.web.stripes.type.EncryptedRequestParam;

import java.net.URL;
import java.util.Locale;

import javax.management.ObjectName;

import net.sourceforge.stripes.config.Configuration;
import net.sourceforge.stripes.format.DefaultFormatterFactory;
import net.sourceforge.stripes.format.Formatter;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * An extension of the {@link DefaultFormatterFactory} that uses the following formatters:
 * <ul>
 * <li>{@link com.selnotec.common.web.stripes.convert.SvlEnumFormatter} for formatting
 * persistent {@link com.selnotec.common.type.enums.SvlEnum} value objects</li>
 * <li>{@link com.selnotec.common.web.stripes.convert.IntEnumFormatter} for formatting
 * persistent {@link com.selnotec.common.type.enums.IntEnum} value objects</li>
 * <li>{@link com.selnotec.common.web.stripes.convert.StringEnumFormatter} for formatting
 * persistent {@link com.selnotec.common.type.enums.StringEnum} value objects</li>
 * <li>{@link com.selnotec.common.web.stripes.convert.URLFormatter} for formatting {@link java.net.URL} values</li>
 * <li>{@link com.selnotec.common.web.stripes.convert.EncryptedRequestParamFormatter} for formatting
 * {@link com.selnotec.common.web.stripes.type.EncryptedRequestParam} values</li>
 * <li>{@link com.selnotec.common.web.stripes.convert.LocaleFormatter} for formatting
 * {@link java.util.Locale} values</li>
 * <li>{@link com.selnotec.common.web.stripes.convert.ObjectNameFormatter} for formatting
 * {@link javax.management.ObjectName} values</li>
 * </ul>
 */
public class CommonFormatterFactory
  extends DefaultFormatterFactory
{
  private static final Logger log = LoggerFactory.getLogger( CommonFormatterFactory.class );

  /**
   * Returns a {@link Formatter} that can be used to format values of the specified class to and from Strings. The
   * actual instance of the class returned and the manner in which it is configured will depend on the parameters
   * specified. In most cases where special formatting of strings is required beyond what's available for a given
   * type by default the formatType, formatPattern parameters can be ignored.
   * <p/>
   * If neither a formatType nor a formatPattern is supplied a "default" formatter will be returned that should do
   * some "reasonable" formatting based on the locale.
   * <p/>
   * The primary reason that formatType and formatPattern are a separate pieces of information passed to an underlying
   * <code>Formatter</code> implementation is that it enables people to write generic formatter implementations that
   * can do specific things for dates (were formatType == "date") or numbers for example. This allows multiple
   * formatters to be created for different elements.
   * <p/>
   * Implementations of <code>FormatterFactory</code> must have a public constructor that takes no arguments.
   *
   * @param objectType    a Class which represents the type of objects to be formatted
   * @param locale        the locale the formatting process should use
   * @param formatType    the type to use in the formatting process
   * @param formatPattern the pattern to use
   * @return a Formatter
   */
  public Formatter<?> getFormatter( Class<?> objectType, Locale locale, String formatType, String formatPattern )
  {
    if ( SvlEnum.class.isAssignableFrom( objectType ) )
    {
      Formatter<? extends SvlEnum> formatter = new SvlEnumFormatter<SvlEnum>();

      formatter.setLocale( locale );
      formatter.setFormatType( formatType );
      formatter.setFormatPattern( formatPattern );

      return formatter;
    }

    if ( IntEnum.class.isAssignableFrom( objectType ) )
    {
      Formatter<? extends IntEnum> formatter = new IntEnumFormatter<IntEnum>();

      formatter.setLocale( locale );
      formatter.setFormatType( formatType );
      formatter.setFormatPattern( formatPattern );

      return formatter;
    }

    if ( StringEnum.class.isAssignableFrom( objectType ) )
    {
      Formatter<? extends StringEnum> formatter = new StringEnumFormatter<StringEnum>();

      formatter.setLocale( locale );
      formatter.setFormatType( formatType );
      formatter.setFormatPattern( formatPattern );

      return formatter;
    }

    if ( URL.class.isAssignableFrom( objectType ) )
    {
      Formatter<URL> formatter = new URLFormatter();

      formatter.setLocale( locale );
      formatter.setFormatType( formatType );
      formatter.setFormatPattern( formatPattern );

      return formatter;
    }

    if ( EncryptedRequestParam.class.isAssignableFrom( objectType ) )
    {
      Formatter<EncryptedRequestParam> formatter = new EncryptedRequestParamFormatter();

      formatter.setLocale( locale );
      formatter.setFormatType( formatType );
      formatter.setFormatPattern( formatPattern );

      return formatter;
    }

    if ( Locale.class.isAssignableFrom( objectType ) )
    {
      Formatter<Locale> formatter = new LocaleFormatter();

      formatter.setLocale( locale );
      formatter.setFormatType( formatType );
      formatter.setFormatPattern( formatPattern );

      return formatter;
    }

    if ( ObjectName.class.isAssignableFrom( objectType ) )
    {
      Formatter<ObjectName> formatter = new ObjectNameFormatter();

      formatter.setLocale( locale );
      formatter.setFormatType( formatType );
      formatter.setFormatPattern( formatPattern );

      return formatter;
    }

    Formatter<?> formatter = super.getFormatter( objectType, locale, formatType, formatPattern );

    if ( log.isDebugEnabled() )
    {
      log.debug( "Returning default formatter: {} for type: {}, locale: {}, formatType: {} and formatPattern: {}",
          formatter, objectType.getName(), locale, formatType, formatPattern );
    }

    return formatter;
  }

  @Override
  public void init( Configuration configuration ) throws Exception
  {
    super.init( configuration );

    if ( log.isInfoEnabled() )
    {
      log.info( "Successfully initialized {}", this.getClass().getName() );
    }
  }
}
