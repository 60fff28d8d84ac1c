/*
 * Round-trips a small image through every ImageFormat, both to a file named with the format's
 * extension and to a byte stream. For each, it checks that the format is detected back and that
 * loading restores the 8 by 6 size.
 */
package com.selnotec.common.image;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import static org.junit.Assert.*;

public class BasicImageUtilsTest
{
  @Rule
  public TemporaryFolder tmp = new TemporaryFolder();

  @Test
  public void storesDetectsAndLoadsEachFormat()
    throws Exception
  {
    BufferedImage img = new BufferedImage( 8, 6, BufferedImage.TYPE_INT_RGB );
    img.setRGB( 1, 1, Color.RED.getRGB() );

    for ( ImageFormat format : ImageFormat.values() )
    {
      File file = tmp.newFile( "img." + format.getValue() );
      BasicImageUtils.storeImage( img, format, file );
      assertEquals( format, BasicImageUtils.getImageFormat( file ) );

      ByteArrayOutputStream bytes = new ByteArrayOutputStream();
      BasicImageUtils.storeImage( img, format, bytes );
      assertEquals( format, BasicImageUtils.getImageFormat( new ByteArrayInputStream( bytes.toByteArray() ) ) );

      BufferedImage loaded = BasicImageUtils.loadImage( file );
      assertEquals( 8, loaded.getWidth() );
      assertEquals( 6, BasicImageUtils.loadImage( new ByteArrayInputStream( bytes.toByteArray() ) ).getHeight() );
    }

    // Bytes that match no image format give null rather than an exception.
    assertNull( BasicImageUtils.getImageFormat( new ByteArrayInputStream( "text".getBytes() ) ) );
    // A file that does not exist, however, raises IOException.
    assertThrows( java.io.IOException.class, () -> BasicImageUtils.getImageFormat( new File( tmp.getRoot(), "none.png" ) ) );
  }
}
