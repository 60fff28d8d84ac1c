package com.selnotec.common.json;

import com.selnotec.common.ex.BaseRuntimeException;

/**
 * Unchecked exception of the JSON serializer and the enum (de)serializers.
 */
public class JsonSerializerException
  extends BaseRuntimeException
{
  public JsonSerializerException( String message )
  {
    super( message );
  }


  public JsonSerializerException( String message, Throwable cause )
  {
    super( message, cause );
  }
}
