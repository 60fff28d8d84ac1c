/*
 * Checks a set of small utilities through their public behaviour: reading build properties,
 * copying streams, parsing the version, decoding Base64, looking up enums by value, compressing
 * blobs, a fixed-size ring buffer and a read-only bit set. Each test builds its own inputs, so the
 * tests share no state and can run in any order.
 */
package com.selnotec.common;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Base64;
import java.util.BitSet;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import com.selnotec.api.Version;
import com.selnotec.common.encoding.BASE64Decoder;
import com.selnotec.common.encoding.BASE64Exception;
import com.selnotec.common.i18n.CurrencyCode;
import com.selnotec.common.info.ApplicationInfo;
import com.selnotec.common.io.IOUtils;
import com.selnotec.common.io.TeeInputStream;
import com.selnotec.common.io.TeeOutputStream;
import com.selnotec.common.type.BlobData;
import com.selnotec.common.type.BlobDataCompression;
import com.selnotec.common.type.CircularBuffer;
import com.selnotec.common.type.UnmodifiableBitSet;
import com.selnotec.common.type.enums.EnumUtils;
import org.junit.Test;

import static org.junit.Assert.*;

/**
 * Small utilities: application info, tee streams, version, Base64, enums, blobs, ring buffer, read-only bit set.
 */
public class UtilitiesTest
{
  @Test
  public void applicationInfoFromBuildProperties()
  {
    Map<String, String> props = new HashMap<>();
    props.put( "build.version.full", "1.2.3" );
    props.put( "project.organization.name", "Acme" );
    props.put( "build.timestamp.millis", "1500000000000" );
    // The info object reads the version, vendor and build time from these fixed property keys.
    ApplicationInfo info = new ApplicationInfo( "app", props );
    assertEquals( "1.2.3", info.getVersion() );
    assertEquals( "Acme", info.getVendor() );
    assertEquals( Long.valueOf( 1500000000000L ), info.getBuildTimestamp() );

    // A timestamp that is not a whole number of milliseconds must be rejected in the constructor,
    // not later when it is read.
    props.put( "build.timestamp.millis", "12.5" );
    assertThrows( IllegalArgumentException.class, () -> new ApplicationInfo( "app", props ) );
  }

  @Test
  public void teeStreamsCopyEveryByte()
    throws Exception
  {
    ByteArrayOutputStream copy = new ByteArrayOutputStream();
    // Reading the tee stream to the end must also copy every byte read into the second stream.
    TeeInputStream tin = new TeeInputStream( new ByteArrayInputStream( "hello".getBytes( StandardCharsets.US_ASCII ) ), copy );
    assertEquals( "hello", new String( IOUtils.readBytesFully( tin ), StandardCharsets.US_ASCII ) );
    tin.close();
    assertEquals( "hello", copy.toString( "US-ASCII" ) );

    ByteArrayOutputStream out1 = new ByteArrayOutputStream();
    ByteArrayOutputStream out2 = new ByteArrayOutputStream();
    // Each write goes to both streams, so both must end up holding the same bytes.
    TeeOutputStream tout = new TeeOutputStream( out1, out2 );
    tout.write( "abc".getBytes( StandardCharsets.US_ASCII ) );
    tout.close();
    assertArrayEquals( out1.toByteArray(), out2.toByteArray() );
    assertEquals( "abc", out2.toString( "US-ASCII" ) );
  }

  @Test
  public void versionAndBase64()
    throws Exception
  {
    assertTrue( Version.VERSION.matches( "\\d+\\.\\d+\\.\\d+" ) );

    byte[] data = "any carnal pleasure.".getBytes( StandardCharsets.US_ASCII );
    // Lengths 0 to 20 cover all three remainders modulo 3, so every padding case of the standard
    // encoder is decoded back and compared.
    for ( int len = 0; len <= data.length; len++ )
    {
      byte[] part = Arrays.copyOf( data, len );
      assertArrayEquals( part, BASE64Decoder.decode( Base64.getMimeEncoder().encodeToString( part ) ) );
    }
    // A null input yields null rather than an exception.
    assertNull( BASE64Decoder.decode( null ) );
    assertThrows( BASE64Exception.class, () -> BASE64Decoder.decode( "ab*d" ) );
    // Three characters are not a whole four-character group, so decoding must fail even though
    // each character is valid.
    assertThrows( BASE64Exception.class, () -> BASE64Decoder.decode( "abc" ) );
  }

  @Test
  public void enumLookups()
  {
    assertEquals( TestEnums.Level.HIGH, EnumUtils.getIntEnumItem( TestEnums.Level.class, 9 ) );
    // The value 30 belongs to Size, not Level, so the lookup must throw rather than return null.
    assertThrows( RuntimeException.class, () -> EnumUtils.getIntEnumItem( TestEnums.Level.class, 30 ) );
    assertEquals( CurrencyCode.EUR, EnumUtils.getStringEnumItem( CurrencyCode.class, "EUR" ) );
    // The spaces after the comma are trimmed before each name is matched to a constant.
    assertEquals( EnumSet.of( TimeUnit.SECONDS, TimeUnit.DAYS ), EnumUtils.commaDelimitedListToSet( "SECONDS, DAYS", TimeUnit.class ) );
  }

  @Test
  public void blobDataGzipRoundTrip()
  {
    byte[] bytes = new byte[1000];
    Arrays.fill( bytes, (byte) 'x' );
    BlobData blob = new BlobData( bytes );
    blob.compress( BlobDataCompression.GZIP );
    // A thousand identical bytes compress to fewer than 100, which shows that GZIP actually ran.
    assertTrue( blob.getCompressedBytes().length < 100 );

    BlobData clone = blob.clone();
    assertEquals( blob, clone );
    assertEquals( blob.hashCode(), clone.hashCode() );

    // A blob built from GZIP bytes must decompress them back to the original 1000 bytes when its
    // bytes are read.
    BlobData stored = new BlobData( BlobDataCompression.GZIP, blob.getCompressedBytes() );
    assertArrayEquals( bytes, stored.getBytes() );
  }

  @Test
  public void circularBufferKeepsTheNewestFirst()
  {
    // Capacity 3 with four adds means the oldest element, a, is dropped.
    CircularBuffer<String> buffer = new CircularBuffer<>( 3 );
    for ( String s : new String[] { "a", "b", "c", "d" } )
    {
      buffer.add( s );
    }
    StringBuilder sb = new StringBuilder();
    for ( Iterator<String> it = buffer.iterator(); it.hasNext(); )
    {
      sb.append( it.next() );
    }
    // Iteration runs newest first, giving d, c, b.
    assertEquals( "dcb", sb.toString() );
  }

  @Test
  public void unmodifiableBitSetReadsButRefusesChanges()
  {
    BitSet bits = new BitSet();
    bits.set( 3 );
    UnmodifiableBitSet view = new UnmodifiableBitSet( bits );
    assertTrue( view.get( 3 ) );
    assertEquals( 1, view.cardinality() );
    assertArrayEquals( bits.toByteArray(), view.toByteArray() );
    // The search runs downward from index 10 and finds bit 3, the only set bit.
    assertEquals( 3, view.previousSetBit( 10 ) );
    // Every mutator must throw; set, clear and or each stand for that rule.
    assertThrows( UnsupportedOperationException.class, () -> view.set( 1 ) );
    assertThrows( UnsupportedOperationException.class, () -> view.clear( 3 ) );
    assertThrows( UnsupportedOperationException.class, () -> view.or( new BitSet() ) );
  }
}
