/*
 * Lets Spring convert between text and SymmetricCipherAlgorithm values. setAsText resolves the
 * text via fromValue, and getAsText returns the string of the StringEnum held.
 */
package com.selnotec.common.spring.editor;

import com.selnotec.common.security.crypto.SymmetricCipherAlgorithm;
import com.selnotec.common.type.enums.StringEnum;

import java.beans.PropertyEditorSupport;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Converts String to {@code SymmetricCipherAlgorithm} and vice versa.
 *
 */
public class SymmetricCipherAlgorithmPropertyEditor
  extends PropertyEditorSupport
{
  private static final Logger log = LoggerFactory.getLogger( SymmetricCipherAlgorithmPropertyEditor.class );

  public String getAsText()
  {
    StringEnum algorithm = (StringEnum) getValue();
    // If no value has been set, the cast yields null and this call throws NullPointerException.
    return algorithm.getValue();
  }

    public void setAsText( String text )
    throws IllegalArgumentException
  {
    setValue(SymmetricCipherAlgorithm.fromValue(text));
  }
}
