/*
 * Contract for turning objects into JSON text and JSON text back into typed objects.
 */
package com.selnotec.common.json;

public interface JsonSerializer
{
  <T> T deserializeObject(String json, Class<T> valueType);

  String serializeObject(Object object);
}
