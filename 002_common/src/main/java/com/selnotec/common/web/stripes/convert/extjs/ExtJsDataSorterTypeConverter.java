/*
 * Builds a DataSorter from a request string containing an ExtJS JSON sort array by constructing an
 * ExtJsDataSorter, whose constructor parses the criteria with a shared, specially configured
 * mapper. Malformed JSON, unmappable fields and unknown sort directions all arrive here as
 * IllegalArgumentException. The exception is logged at debug level and becomes a
 * "converter.extJsDataSorter"/"invalidValue" error.
 */
package com.selnotec.common.web.stripes.convert.extjs;

import com.selnotec.common.web.stripes.action.data.DataSorter;

import java.util.Collection;
import java.util.Locale;

import net.sourceforge.stripes.validation.ScopedLocalizableError;
import net.sourceforge.stripes.validation.TypeConverter;
import net.sourceforge.stripes.validation.ValidationError;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ExtJsDataSorterTypeConverter
  implements TypeConverter<DataSorter>
{
  private static final Logger log = LoggerFactory.getLogger( ExtJsDataSorterTypeConverter.class );

  // ----------------------------------------------------------------------------------------------------
  // TypeConverter implementation
  // ----------------------------------------------------------------------------------------------------

  @Override
  public DataSorter convert( String value, Class<? extends DataSorter> typeClass, Collection<ValidationError> errors )
  {
    // Remains null on failure, so null is returned together with the error.
    DataSorter sorter = null;
    try
    {
      // typeClass serves only the log messages, so the result is always an ExtJsDataSorter.
      sorter = new ExtJsDataSorter( value );

      if ( log.isDebugEnabled() )
      {
        log.debug( "Converted string value: {} to {}: {}", value, typeClass.getSimpleName(), sorter );
      }
    }
    catch ( IllegalArgumentException exc )
    {
      if ( log.isDebugEnabled() )
      {
        log.debug( "Error converting string value: " + value + " to " + typeClass.getSimpleName(), exc );
      }

      errors.add( new ScopedLocalizableError( "converter.extJsDataSorter", "invalidValue" ) );
    }

    return sorter;
  }

  @Override
  public void setLocale( Locale locale )
  {
  }
}
