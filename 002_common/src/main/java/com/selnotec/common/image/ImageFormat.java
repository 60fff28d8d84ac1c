/*
 * Lists the image formats the image helpers know, each paired with its file extension, which
 * serves as the StringEnum value.
 */
package com.selnotec.common.image;

import com.selnotec.common.type.enums.StringEnum;

public enum ImageFormat
    implements StringEnum
{
  JPEG( "jpg" ),
  GIF( "gif" ),
  PNG( "png" );

  private String extension;

  private ImageFormat( String extension )
  {
    this.extension = extension;
  }


  public static ImageFormat fromValue( String value )
  {
    ImageFormat[] items = values();
    for ( ImageFormat item : items )
    {
      // Matching is exact and case-sensitive: png gives PNG, but PNG or jpeg throws, and a null
      // value throws NullPointerException here.
      if ( value.equals( item.getValue() ) )
        return item;
    }
    throw new IllegalArgumentException( "No item with value: " + value + " defined in enum: " +
                                        ImageFormat.class.getSimpleName() );
  }

  @Override
  public String getName()
  {
    return name();
  }

  @Override
  public int getOrdinal()
  {
    return ordinal();
  }

  @Override
  public String getValue()
  {
    return extension;
  }

}
