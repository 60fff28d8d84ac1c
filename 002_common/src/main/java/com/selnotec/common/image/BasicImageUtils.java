/*
 * Static helpers that detect an image's format from a file or stream and read or write images
 * through ImageIO, using ImageFormat constants as format names. Both public getImageFormat
 * overloads funnel into a private Object overload that asks ImageIO for a reader.
 */
package com.selnotec.common.image;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.EnumSet;
import java.util.Iterator;

import javax.imageio.ImageIO;
import javax.imageio.ImageReader;
import javax.imageio.stream.ImageInputStream;

public final class BasicImageUtils
{
  /**
   * Filled with JPEG, GIF and PNG in the static block below.
   */
  private static final EnumSet<ImageFormat> SUPPORTED_FORMATS = EnumSet.noneOf( ImageFormat.class );

  static
  {
    SUPPORTED_FORMATS.add( ImageFormat.JPEG );
    SUPPORTED_FORMATS.add( ImageFormat.GIF );
    SUPPORTED_FORMATS.add( ImageFormat.PNG );
  }

  private BasicImageUtils()
  {
    // Prevent instantiation.
  }


  public static ImageFormat getImageFormat( File imgFile )
      throws IOException
  {
    // A missing path or a directory is rejected here, before ImageIO is involved.
    if ( !imgFile.exists() || !imgFile.isFile() )
      throw new IOException( "File '" + imgFile + "' does not exist." );

    return getImageFormat( (Object) imgFile );
  }

  public static ImageFormat getImageFormat( InputStream imgStream )
      throws IOException
  {
    return getImageFormat( (Object) imgStream );
  }

  private static ImageFormat getImageFormat( Object imgObj )
      throws IOException
  {
    // createImageInputStream returns null when no stream provider fits the object, which leads to
    // a null result; try-with-resources closes the image stream either way.
    try ( ImageInputStream ins = ImageIO.createImageInputStream( imgObj ) )
    {
      if ( ins != null )
      {
        Iterator imageReaders = ImageIO.getImageReaders( ins );

        if ( imageReaders.hasNext() )
        {
          ImageReader imageReader = (ImageReader) imageReaders.next();
          String formatName = imageReader.getFormatName();

          try
          {
            // Only the first reader is consulted, and its format name is upper-cased to match a
            // constant: a reader reporting png gives PNG, while a name such as bmp has no constant
            // and leads to a null return.
            return ImageFormat.valueOf( formatName.toUpperCase() );
          }
          catch ( IllegalArgumentException e )
          {
            // Quietly do nothing.
          }
        }
      }

      return null;
    }
  }

  public static BufferedImage loadImage( InputStream imgIns )
      throws IOException
  {
    return ImageIO.read( imgIns );
  }

  public static BufferedImage loadImage( File imgFile )
      throws IOException
  {
    return ImageIO.read( imgFile );
  }

  public static void storeImage( BufferedImage img,
                                 ImageFormat format,
                                 OutputStream imgOuts )
      throws IOException
  {
    // The constant's name, such as PNG, is the format name given to ImageIO, not the file
    // extension.
    ImageIO.write( img, format.name(), imgOuts );
  }

  public static void storeImage( BufferedImage img,
                                 ImageFormat format,
                                 File destImgFile )
      throws IOException
  {
    ImageIO.write( img, format.name(), destImgFile );
  }

}
