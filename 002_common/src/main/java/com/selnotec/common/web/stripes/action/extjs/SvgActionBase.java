package com.selnotec.common.web.stripes.action.extjs;

import com.selnotec.common.io.IOUtils;
import com.selnotec.common.json.JacksonJsonSerializer;
import com.selnotec.common.json.JsonDataMap;
import com.selnotec.common.json.JsonSerializer;
import com.selnotec.common.web.stripes.action.ActionException;

import java.awt.Color;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.StringReader;

import net.sourceforge.stripes.action.HandlesEvent;
import net.sourceforge.stripes.action.Resolution;
import net.sourceforge.stripes.action.StreamingResolution;
import net.sourceforge.stripes.action.UrlBinding;
import net.sourceforge.stripes.validation.Validate;

import org.apache.batik.transcoder.TranscoderInput;
import org.apache.batik.transcoder.TranscoderOutput;
import org.apache.batik.transcoder.image.ImageTranscoder;
import org.apache.batik.transcoder.image.JPEGTranscoder;
import org.apache.batik.transcoder.image.PNGTranscoder;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.XMLReaderFactory;

/**
 * <p>
 * Called by the client side when it needs to download an in-memory generated SVG to
 * a file in desired format (SVG, PNG, JPEG).
 * </p>
 *
 * <p>
 * The incoming data for this action are:
 * </p>
 *
 * <ul>
 *   <li>handle - a handle of the already prepared (transcoded) image to be downloaded.
 *   This parameter is mandatory in the "download" event.</li>
 *   <li>height - number of pixels of the image height. This argument is required for
 *   the "prepare" event.</li>
 *   <li>mimeType - MIME type of the image file content. This argument is required for
 *   the "prepare" event.</li>
 *   <li>svg - SVG source data to be encoded into an image. This argument is required for
 *   the "prepare" event.</li>
 *   <li>width - number of pixels of the image width. This argument is required for
 *   the "prepare" event.</li>
 * </ul>
 */
@UrlBinding( "/common/extjs/Svg.action" )
public abstract class SvgActionBase extends ExtJsAjaxActionBase
{
  private static final Logger log = LoggerFactory.getLogger( SvgActionBase.class );

  /**
   * Background color of the JPEG image.
   */
  private static final Color JPEG_BACKGROUND_COLOR = Color.WHITE;

  /**
   * The quality of the JPEG image. Must be between 0.0 and 1.0.
   */
  private static final Float JPEG_QUALITY = 0.8f;

  private static final JsonSerializer JSON_SERIALIZER = new JacksonJsonSerializer();

  private static final String MIME_TYPE_JPEG = "image/jpeg";
  private static final String MIME_TYPE_PNG = "image/png";
  private static final String MIME_TYPE_SVG = "image/svg+xml";

  /**
   * Background color of the PNG image.
   */
  private static final Color PNG_BACKGROUND_COLOR = Color.WHITE;

  @Validate( required = true, on = "download" )
  private String handle;

  @Validate( required = true, on = "prepare" )
  private Integer height;

  @Validate( required = true, on = "prepare" )
  private String mimeType;

  @Validate( required = true, on = "prepare" )
  private String svg;

  @Validate( required = true, on = "prepare" )
  private Integer width;

  /**
   * @return handle an identifier of the generated image for download to be passed to the action
   *         to identify the file to be downloaded
   */
  public String getHandle()
  {
    return handle;
  }

  /**
   * @param handle an identifier of the generated image for download to be passed to the action
   *               to identify the file to be downloaded
   */
  public void setHandle( String handle )
  {
    this.handle = handle;
  }

  /**
   * @return height number of pixels of the image height
   */
  public Integer getHeight()
  {
    return height;
  }

  /**
   * @param height number of pixels of the image height
   */
  public void setHeight( Integer height )
  {
    this.height = height;
  }

  /**
   * @return MIME type of the image file content
   */
  public String getMimeType()
  {
    return mimeType;
  }

  /**
   * @param mimeType MIME type of the image file content
   */
  public void setMimeType( String mimeType )
  {
    this.mimeType = mimeType;
  }

  /**
   * @return graphical data to be encoded into an image
   */
  public String getSvg()
  {
    return svg;
  }

  /**
   * @param svg graphical data to be encoded into an image
   */
  public void setSvg( String svg )
  {
    this.svg = svg;
  }

  /**
   * @return width number of pixels of the image width
   */
  public Integer getWidth()
  {
    return width;
  }

  /**
   * @param width number of pixels of the image width
   */
  public void setWidth( Integer width )
  {
    this.width = width;
  }

  /**
   * Called by the client side to obtain image data to be downloaded.
   *
   * @return {@code StreamingResolution} if the image file exists, {@code null} otherwise
   */
  @HandlesEvent( "download" )
  public Resolution onDownload()
  {
    final File imageFile = getFilePathFromHandle( handle );

    if ( imageFile.exists() )
    {
      byte[] bytes;

      try
      {
        bytes = IOUtils.readBytesFully( imageFile );
      }
      catch ( IOException e )
      {
        log.error( "Error reading image file: " + imageFile, e );
        return null;
      }

      imageFile.delete();
      StreamingResolution res = new StreamingResolution( mimeType, new ByteArrayInputStream( bytes ) );
      res.setFilename( imageFile.getName() );
      return res;
    }
    else
    {
      log.error( "Image file: " + imageFile + " does not exist." );
      return null;
    }
  }

  /**
   * Called by the client side when it needs to prepare an image to be downloaded. According
   * to {@link #getMimeType() mimeType} the image will be PNG/JPEG or SVG.
   *
   * @return JsonDataMap with success set to {@code true} and handle attribute set to
   *         identifier of the generated image
   */
  @HandlesEvent( "prepare" )
  public Resolution onPrepare()
  {
    try
    {
      File imgFile = File.createTempFile( getImageFilePrefix(),
          getImageFileSuffix(),
          getTempDir() );

      log.debug( "Successfully created temporary image file: {}", imgFile.getAbsolutePath() );

      if ( MIME_TYPE_SVG.equals( mimeType ) )
      {
        IOUtils.writeFully( imgFile, svg );
      }
      else if ( MIME_TYPE_JPEG.equals( mimeType ) ||
          MIME_TYPE_PNG.equals( mimeType ) )
      {
        ImageTranscoder transcoder = createTranscoder();

        TranscoderInput input = new TranscoderInput( new StringReader( svg ) );

        OutputStream imgOuts = null;
        try
        {
          imgOuts = new FileOutputStream( imgFile );
          TranscoderOutput output = new TranscoderOutput( imgOuts );
          transcoder.transcode( input, output );

        }
        finally
        {
          IOUtils.close( imgOuts );
        }
      }

      // prepare JSON response
      JsonDataMap jsRoot = new JsonDataMap();
      jsRoot.put( "success", Boolean.TRUE );

      JsonDataMap jsData = new JsonDataMap();
      jsData.put( "handle", getHandleForFilePath( imgFile ) );

      jsRoot.put( "data", jsData );

      return createJsonResolution( jsRoot );
    }
    catch ( Exception e )
    {
      throw new ActionException( "Error preparing image.", e );
    }
  }

  /**
   * Returns the prefix of the image file name.
   *
   * @return the prefix of the image file name
   */
  protected String getImageFilePrefix()
  {
    return "img-";
  }

  /**
   * Returns the suffix of the image file name.
   *
   * @return the suffix of the image file name
   */
  protected String getImageFileSuffix()
  {
    if ( MIME_TYPE_JPEG.equals( mimeType ) )
    {
      return ".jpg";
    }
    else if ( MIME_TYPE_PNG.equals( mimeType ) )
    {
      return ".png";
    }
    else if ( MIME_TYPE_SVG.equals( mimeType ) )
    {
      return ".svg";
    }
    else
    {
      throw new ActionException( "Unsupported MIME type: " + mimeType );
    }
  }

  @Override
  @SuppressWarnings( "unchecked" )
  protected <T extends JsonSerializer> T getJsonSerializer()
  {
    return ( T ) JSON_SERIALIZER;
  }

  /**
   * Returns currently used temporary directory.
   *
   * @return currently used temporary directory
   */
  protected abstract File getTempDir();

  /**
   * Creates and configures a graphical image transcoder according to the
   * HTTP request parameters.
   *
   * @return configured graphical image transcoder according to the
   *         HTTP request parameters
   */
  private ImageTranscoder createTranscoder()
  {
    ImageTranscoder transcoder;
    if ( MIME_TYPE_PNG.equals( mimeType ) )
    {
      transcoder = new PNGTranscoder();
      transcoder.addTranscodingHint( PNGTranscoder.KEY_WIDTH, ( float ) width );
      transcoder.addTranscodingHint( PNGTranscoder.KEY_HEIGHT, ( float ) height );
      transcoder.addTranscodingHint( PNGTranscoder.KEY_BACKGROUND_COLOR, PNG_BACKGROUND_COLOR );
      transcoder.addTranscodingHint( PNGTranscoder.KEY_FORCE_TRANSPARENT_WHITE, Boolean.TRUE );
      try
      {
        transcoder.addTranscodingHint( PNGTranscoder.KEY_XML_PARSER_CLASSNAME, XMLReaderFactory
            .createXMLReader().getClass().getName() );
      }
      catch ( SAXException e )
      {
        throw new ActionException( "Error setting " +
            PNGTranscoder.KEY_XML_PARSER_CLASSNAME +
            " transcoder hint.", e );
      }
    }
    else if ( MIME_TYPE_JPEG.equals( mimeType ) )
    {
      transcoder = new JPEGTranscoder();
      transcoder.addTranscodingHint( JPEGTranscoder.KEY_WIDTH, ( float ) width );
      transcoder.addTranscodingHint( JPEGTranscoder.KEY_HEIGHT, ( float ) height );
      transcoder.addTranscodingHint( JPEGTranscoder.KEY_BACKGROUND_COLOR, JPEG_BACKGROUND_COLOR );
      transcoder.addTranscodingHint( JPEGTranscoder.KEY_FORCE_TRANSPARENT_WHITE, Boolean.TRUE );
      transcoder.addTranscodingHint( JPEGTranscoder.KEY_QUALITY, JPEG_QUALITY );
      try
      {
        transcoder.addTranscodingHint( JPEGTranscoder.KEY_XML_PARSER_CLASSNAME, XMLReaderFactory
            .createXMLReader().getClass().getName() );
      }
      catch ( SAXException e )
      {
        throw new ActionException( "Error setting " +
            JPEGTranscoder.KEY_XML_PARSER_CLASSNAME +
            " transcoder hint.", e );
      }
    }
    else
    {
      throw new ActionException( "Unsupported output image MIME type: " + mimeType );
    }

    return transcoder;
  }

  /**
   * Returns a path to a file that is represented by {@code handle} identifier.
   *
   * @param handle file identifier returned by {@code onPrepare()} method
   *
   * @return file path to file represented by {@code handle} identifier
   */
  private File getFilePathFromHandle( String handle )
  {
    String prefix = getImageFilePrefix();
    File tempDir = getTempDir();
    File file = new File( tempDir, prefix + handle );

    try
    {
      File baseDir = ( tempDir != null ? tempDir : new File( "" ) ).getCanonicalFile();
      if ( !baseDir.equals( file.getCanonicalFile().getParentFile() ) )
      {
        throw new ActionException( "Invalid image handle: " + handle );
      }
    }
    catch ( IOException e )
    {
      throw new ActionException( "Error resolving image file for handle: " + handle, e );
    }

    return file;
  }

  /**
   * Creates and returns an identifier to the image file
   * passed in {@code imgFile} argument.
   *
   * @param imgFile an image file
   *
   * @return identifier to the image
   */
  private String getHandleForFilePath( File imgFile )
  {
    String prefix = getImageFilePrefix();
    return imgFile.getName().substring( prefix.length() );
  }
}
