package com.selnotec.common.web.stripes.convert;

import com.selnotec.common.type.enums.IntEnum;
import com.selnotec.common.type.enums.StringEnum;
import com.selnotec.common.type.enums.SvlEnum;
import com.selnotec.common.web.stripes.type.EncryptedRequestParam;

import java.net.URL;
import java.util.Locale;

import javax.management.ObjectName;

import net.sourceforge.stripes.config.Configuration;
import net.sourceforge.stripes.validation.DefaultTypeConverterFactory;
import net.sourceforge.stripes.validation.TypeConverter;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * An extension of the {@link DefaultTypeConverterFactory} that uses the following type converters:
 * <ul>
 * <li>{@link com.selnotec.common.web.stripes.convert.SvlEnumTypeConverter} for converting request parameters
 * to persistent {@link com.selnotec.common.type.enums.SvlEnum} value objects</li>
 * <li>{@link com.selnotec.common.web.stripes.convert.IntEnumTypeConverter} for converting request parameters
 * to persistent {@link com.selnotec.common.type.enums.IntEnum} value objects</li>
 * <li>{@link com.selnotec.common.web.stripes.convert.StringEnumTypeConverter} for converting request parameters
 * to persistent {@link com.selnotec.common.type.enums.StringEnum} value objects</li>
 * <li>{@link com.selnotec.common.web.stripes.convert.URLTypeConverter} for converting
 * request parameters to {@link java.net.URL} values</li>
 * <li>{@link com.selnotec.common.web.stripes.convert.EncryptedRequestParamTypeConverter} for converting
 * request parameters to {@link com.selnotec.common.web.stripes.type.EncryptedRequestParam}
 * values</li>
 * <li>{@link com.selnotec.common.web.stripes.convert.LocaleTypeConverter} for converting
 * request parameters to {@link java.util.Locale}</li>
 * <li>{@link com.selnotec.common.web.stripes.convert.ObjectNameTypeConverter} for converting
 * request parameters to {@link javax.management.ObjectName} values</li>
 * </ul>
 */
public class CommonTypeConverterFactory
  extends DefaultTypeConverterFactory
{
  private static final Logger log = LoggerFactory.getLogger( CommonTypeConverterFactory.class );

  public TypeConverter<?> getTypeConverter( Class type, Locale locale )
    throws Exception
  {
    try
    {
      TypeConverter<?> converter;

      if ( SvlEnum.class.isAssignableFrom( type ) )
      {
        converter = new SvlEnumTypeConverter();
        converter.setLocale( locale );
      }
      else if ( IntEnum.class.isAssignableFrom( type ) )
      {
        converter = new IntEnumTypeConverter();
        converter.setLocale( locale );
      }
      else if ( StringEnum.class.isAssignableFrom( type ) )
      {
        converter = new StringEnumTypeConverter();
        converter.setLocale( locale );
      }
      else if ( URL.class.isAssignableFrom( type ) )
      {
        converter = new URLTypeConverter();
        converter.setLocale( locale );
      }
      else if ( EncryptedRequestParam.class.isAssignableFrom( type ) )
      {
        converter = new EncryptedRequestParamTypeConverter();
        converter.setLocale( locale );
      }
      else if ( Locale.class.isAssignableFrom( type ) )
      {
        converter = new LocaleTypeConverter();
        converter.setLocale( locale );
      }
      else if ( ObjectName.class.isAssignableFrom( type ) )
      {
        converter = new ObjectNameTypeConverter();
        converter.setLocale( locale );
      }
      else
      {
        converter = super.getTypeConverter( type, locale );
      }

      if ( log.isDebugEnabled() )
      {
        log.debug( "Returning type converter: " + converter + " for type: " + type );
      }

      return converter;
    }
    catch ( Exception e )
    {
      log.warn( "Error getting type converter for type: " + type );
      throw e;
    }
  }


  public void init( Configuration configuration )
  {
    super.init( configuration );

    if ( log.isInfoEnabled() )
    {
      log.info( "Successfully initialized {}", this.getClass().getName() );
    }
  }
}
