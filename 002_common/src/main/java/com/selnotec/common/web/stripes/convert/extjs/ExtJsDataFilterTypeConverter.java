/*
 * Turns a request string holding an ExtJS JSON filter array into a DataFilter by passing it to the
 * ExtJsDataFilter constructor, which parses the criteria. Any parse or mapping failure arrives
 * here as IllegalArgumentException. It is logged only at debug level and adds a
 * "converter.extJsDataFilter"/"invalidValue" error.
 */
package com.selnotec.common.web.stripes.convert.extjs;

import com.selnotec.common.web.stripes.action.data.DataFilter;

import java.util.Collection;
import java.util.Locale;

import net.sourceforge.stripes.validation.ScopedLocalizableError;
import net.sourceforge.stripes.validation.TypeConverter;
import net.sourceforge.stripes.validation.ValidationError;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ExtJsDataFilterTypeConverter
  implements TypeConverter<DataFilter>
{
  private static final Logger log = LoggerFactory.getLogger( ExtJsDataFilterTypeConverter.class );

  // ----------------------------------------------------------------------------------------------------
  // TypeConverter implementation
  // ----------------------------------------------------------------------------------------------------

  @Override
  public DataFilter convert( String value, Class<? extends DataFilter> typeClass, Collection<ValidationError> errors )
  {
    // Left null when construction throws, and that null is what the caller gets back alongside the
    // validation error.
    DataFilter filter = null;
    try
    {
      // typeClass is used only in log messages, so the result is always an ExtJsDataFilter,
      // whichever DataFilter subtype is requested.
      filter = new ExtJsDataFilter( value );

      if ( log.isDebugEnabled() )
      {
        log.debug( "Converted string value: {} to {}: {}", value, typeClass.getSimpleName(), filter );
      }
    }
    catch ( IllegalArgumentException exc )
    {
      if ( log.isDebugEnabled() )
      {
        log.debug( "Error converting string value: " + value + " to " + typeClass.getSimpleName(), exc );
      }

      errors.add( new ScopedLocalizableError( "converter.extJsDataFilter", "invalidValue" ) );
    }

    return filter;
  }

  @Override
  public void setLocale( Locale locale )
  {
  }
}
