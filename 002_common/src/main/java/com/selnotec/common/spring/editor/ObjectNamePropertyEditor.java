/*
 * Converts text to a JMX ObjectName by construction and back through its toString. Parse failures
 * are reported as the IllegalArgumentException that setAsText declares.
 */
package com.selnotec.common.spring.editor;

import java.beans.PropertyEditorSupport;

import javax.management.MalformedObjectNameException;
import javax.management.ObjectName;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Converts String to {@code javax.management.ObjectName} and vice versa.
 *
 */
public class ObjectNamePropertyEditor
  extends PropertyEditorSupport
{
  private static final Logger log = LoggerFactory.getLogger( ObjectNamePropertyEditor.class );

  public String getAsText()
  {
    Object objectName = getValue();
    // If no value has been set, getValue returns null and toString throws NullPointerException.
    return objectName.toString();
  }

  public void setAsText( String text )
    throws IllegalArgumentException
  {
    try
    {
      setValue( new ObjectName( text ) );
    }
    catch ( MalformedObjectNameException e )
    {
      // Keeps the MalformedObjectNameException as the cause so the parse error stays visible to
      // callers.
      throw new IllegalArgumentException( "Invalid " + ObjectName.class.getName() + " value.", e );
    }
  }
}
