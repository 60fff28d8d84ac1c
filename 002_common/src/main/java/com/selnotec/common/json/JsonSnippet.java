package com.selnotec.common.json;

/**
 * Raw JSON object text that is embedded in the output as it is.
 */
public class JsonSnippet
{
  private final String snippet;

  public JsonSnippet( String json )
  {
    this.snippet = json;
  }

  public String getSnippet()
  {
    return snippet;
  }
}
