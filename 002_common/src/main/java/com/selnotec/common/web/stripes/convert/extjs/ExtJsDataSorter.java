/*
 * Parses an ExtJS JSON sort array into SortCriterion objects and appends them to the inherited
 * DataSorter criteria. One static ObjectMapper is configured once, with getter-as-setter support
 * and a custom SortDirection deserializer, and is then reused by every constructor call. Each
 * Jackson failure is rethrown as IllegalArgumentException.
 */
package com.selnotec.common.web.stripes.convert.extjs;

import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.Version;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.DeserializationContext;
import com.fasterxml.jackson.databind.JsonDeserializer;
import com.fasterxml.jackson.databind.JsonMappingException;
import com.fasterxml.jackson.databind.MapperFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.module.SimpleModule;
import com.selnotec.common.web.stripes.action.data.DataSorter;
import com.selnotec.common.web.stripes.action.data.SortCriterion;
import com.selnotec.common.web.stripes.action.data.SortDirection;

import java.io.IOException;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * <p>{@link DataSorter} implementation that supports sorters serialized
 * in JSON, according to the ExtJS protocol.</p>
 */
class ExtJsDataSorter
  extends DataSorter
{
  // ----------------------------------------------------------------------------------------------------
  // Static variables
  // ----------------------------------------------------------------------------------------------------

  private static final Logger log = LoggerFactory.getLogger( ExtJsDataSorter.class );

  /**
   * Shared by all instances. The static block below finishes configuring it during class
   * initialization, before any constructor can read with it.
   */
  private static final ObjectMapper MAPPER = new ObjectMapper();

  private static final long serialVersionUID = -7377360744269911371L;

  static
  {
    // Lets Jackson fill collection or map properties through their getters when no setter exists.
    MAPPER.configure( MapperFeature.USE_GETTERS_AS_SETTERS, true );

    SimpleModule module = new SimpleModule( "ExtJsDataSorterModule", Version.unknownVersion() );
    // Replaces the default enum handling so that a bad direction is logged before the read fails.
    module.addDeserializer( SortDirection.class, new JsonDeserializer<SortDirection>()
    {
      @Override
      public SortDirection deserialize( JsonParser p, DeserializationContext ctxt ) throws IOException
      {
        try
        {
          // The JSON text must match a constant name exactly, including case. Any other text makes
          // valueOf throw IllegalArgumentException.
          return SortDirection.valueOf( p.getText() );
        }
        catch ( IllegalArgumentException exc )
        {
          if ( log.isErrorEnabled() )
          {
            log.error( "Error deserializing sort direction value: " + p.getText(), exc );
          }

          // weirdStringException produces a JsonMappingException subtype, so the constructor
          // reports the failure through its mapping branch.
          throw ctxt.weirdStringException( p.getText(), SortDirection.class, p.getText() );
        }
      }
    } );
    MAPPER.registerModule( module );
  }

  // ----------------------------------------------------------------------------------------------------
  // Constructors
  // ----------------------------------------------------------------------------------------------------

  /**
   * Creates a new instance of {@code ExtJsDataSorter} whose
   * sort criteria are parsed from the specified JSON sort value.
   *
   * @param json the JSON sort value
   *
   * @throws IllegalArgumentException if the specified JSON sort value
   *                                  cannot be parsed
   */
  protected ExtJsDataSorter( String json )
  {
    try
    {
      // The catches below go from most to least specific. JsonParseException and
      // JsonMappingException both extend IOException, so their branches must come before the
      // IOException branch.
      List<SortCriterion> criteria = MAPPER.readValue( json, new TypeReference<List<SortCriterion>>()
      {
      } );

      // Parsed criteria are added after any the superclass already holds. Nothing is added if
      // parsing fails.
      getCriteria().addAll( criteria );
    }
    catch ( JsonParseException exc )
    {
      throw new IllegalArgumentException( "Error parsing JSON sort value: " + json, exc );
    }
    catch ( JsonMappingException exc )
    {
      throw new IllegalArgumentException( "Error mapping JSON sort value: " + json, exc );
    }
    catch ( IOException exc )
    {
      throw new IllegalArgumentException( "I/O error reading JSON sort value: " + json, exc );
    }
  }
}
