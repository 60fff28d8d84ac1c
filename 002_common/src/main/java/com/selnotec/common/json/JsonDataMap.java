package com.selnotec.common.json;

import java.util.LinkedHashMap;

/**
 * A JSON object: property names in insertion order with their values.
 */
public class JsonDataMap
  extends LinkedHashMap<String, Object>
{
  private static final long serialVersionUID = 1L;
}
