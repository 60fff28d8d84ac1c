package com.selnotec.common.web.stripes.convert.extjs;

import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.JsonMappingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.selnotec.common.web.stripes.action.data.DataFilter;
import com.selnotec.common.web.stripes.action.data.FilterCriterion;

import java.io.IOException;
import java.util.List;

/**
 * <p>{@link DataFilter} implementation that supports filters serialized
 * in JSON, according to the ExtJS protocol.</p>
 */
class ExtJsDataFilter
  extends DataFilter
{
  // ----------------------------------------------------------------------------------------------------
  // Static variables
  // ----------------------------------------------------------------------------------------------------

  private static final ObjectMapper MAPPER = new ObjectMapper();

  private static final long serialVersionUID = -2829461241835763284L;

  // ----------------------------------------------------------------------------------------------------
  // Constructors
  // ----------------------------------------------------------------------------------------------------

  /**
   * Creates a new instance of {@code ExtJsDataFilter} whose
   * filter criteria are parsed from the specified JSON filter value.
   *
   * @param json the JSON filter value
   *
   * @throws IllegalArgumentException if the specified JSON filter value
   *                                  cannot be parsed
   */
  protected ExtJsDataFilter( String json )
  {
    try
    {
      // The anonymous TypeReference subclass keeps the generic List<FilterCriterion> type, so
      // Jackson builds FilterCriterion elements rather than plain maps.
      List<FilterCriterion> criteria = MAPPER.readValue( json, new TypeReference<List<FilterCriterion>>()
      {
      } );
      // Parsed criteria are appended to getCriteria(); an empty JSON array "[]" adds none.
      getCriteria().addAll( criteria );
    }
    catch ( JsonParseException exc )
    {
      // Every Jackson failure becomes an IllegalArgumentException, the type the converter catches.
      // Both Jackson exceptions are IOException subclasses, so they must be caught before
      // IOException.
      throw new IllegalArgumentException( "Error parsing JSON filter value: " + json, exc );
    }
    catch ( JsonMappingException exc )
    {
      throw new IllegalArgumentException( "Error mapping JSON filter value: " + json, exc );
    }
    catch ( IOException exc )
    {
      throw new IllegalArgumentException( "I/O error reading JSON filter value: " + json, exc );
    }
  }
}
