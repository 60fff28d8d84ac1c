/*
 * Serializes a bean through JacksonJsonSerializer and checks the JSON text field by field, then
 * reads it back and compares. The bean holds dates, a calendar, several kinds of enums, an enum
 * list and array, a raw JSON snippet and an annotated getter. A second test lists inputs that the
 * serializer rejects with JsonSerializerException.
 */
package com.selnotec.common.json;

import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Objects;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

import javax.xml.bind.annotation.XmlElement;

import com.selnotec.common.TestEnums.Level;
import com.selnotec.common.image.ImageFormat;
import org.junit.Test;

import static org.junit.Assert.*;

public class JacksonJsonSerializerTest
{
  public static class Bean
  {
    public Date day;

    public Calendar stamp;

    public Level level;

    public ImageFormat format;

    public TimeUnit unit;

    public List<Level> levels;

    public Level[] levelArray;

    public JsonSnippet extra;

    public String missing;

    private String label;

    @XmlElement( name = "caption" )
    public String getLabel()
    {
      return label;
    }

    public void setLabel( String label )
    {
      this.label = label;
    }

    @Override
    public boolean equals( Object o )
    {
      Bean b = (Bean) o;
      // Compares the calendar by instant only, not by time zone, and leaves out extra, which is
      // checked separately as text.
      return day.equals( b.day ) && stamp.getTimeInMillis() == b.stamp.getTimeInMillis() && level == b.level
             && format == b.format && unit == b.unit && levels.equals( b.levels ) && Arrays.equals( levelArray, b.levelArray )
             && Objects.equals( missing, b.missing ) && label.equals( b.label );
    }
  }

  @Test
  public void beanToJsonAndBack()
  {
    Bean bean = new Bean();
    bean.day = new GregorianCalendar( 2024, Calendar.MARCH, 5 ).getTime();
    bean.stamp = new GregorianCalendar( TimeZone.getTimeZone( "GMT+02:00" ) );
    // 1709640000123 ms is 12:00:00.123 UTC on the day above, so in GMT+02:00 it reads
    // 14:00:00.123, as asserted below.
    bean.stamp.setTimeInMillis( 1709640000123L );
    bean.level = Level.HIGH;
    bean.format = ImageFormat.PNG;
    bean.unit = TimeUnit.SECONDS;
    bean.levels = Arrays.asList( Level.LOW, Level.HIGH );
    bean.levelArray = new Level[] { Level.HIGH };
    bean.extra = new JsonSnippet( "{\"a\": [1, 2]}" );
    bean.setLabel( "Hello" );

    JsonSerializer serializer = new JacksonJsonSerializer();
    String json = serializer.serializeObject( bean );
    // Removing all whitespace lets the checks ignore how the serializer indents.
    String compact = json.replaceAll( "\\s", "" );

    assertTrue( json, compact.contains( "\"day\":\"2024-03-05\"" ) );
    assertTrue( json, compact.contains( "\"stamp\":\"2024-03-05T14:00:00.123+02:00\"" ) );
    // Level is written as a number, 9 for HIGH and 1 for LOW, while ImageFormat is written as its
    // value and TimeUnit as its constant name.
    assertTrue( json, compact.contains( "\"level\":9" ) );
    assertTrue( json, compact.contains( "\"format\":\"png\"" ) );
    assertTrue( json, compact.contains( "\"unit\":\"SECONDS\"" ) );
    assertTrue( json, compact.contains( "\"levels\":[1,9]" ) );
    assertTrue( json, compact.contains( "\"levelArray\":[9]" ) );
    // The snippet is embedded as JSON, not as a quoted string.
    assertTrue( json, compact.contains( "\"extra\":{\"a\":[1,2]}" ) );
    // The @XmlElement name on the getter replaces the property name label.
    assertTrue( json, compact.contains( "\"caption\":\"Hello\"" ) );
    // A null field is left out entirely.
    assertFalse( json, compact.contains( "missing" ) );

    Bean back = serializer.deserializeObject( json, Bean.class );
    assertEquals( bean, back );
    assertEquals( "{\"a\":[1,2]}", back.extra.getSnippet().replaceAll( "\\s", "" ) );
  }

  @Test
  public void badJsonAndUnknownValuesFail()
  {
    JsonSerializer serializer = new JacksonJsonSerializer();
    assertThrows( JsonSerializerException.class, () -> serializer.deserializeObject( "{\"day\":", Bean.class ) );
    // 3 is not the number of any Level, PNG is not the value of any ImageFormat (lower-case png
    // is), and 5.3.2024 does not match the date form written above.
    assertThrows( JsonSerializerException.class, () -> serializer.deserializeObject( "{\"level\":3}", Bean.class ) );
    assertThrows( JsonSerializerException.class, () -> serializer.deserializeObject( "{\"format\":\"PNG\"}", Bean.class ) );
    assertThrows( JsonSerializerException.class, () -> serializer.deserializeObject( "{\"day\":\"5.3.2024\"}", Bean.class ) );
    // A bare snippet cannot be serialized on its own.
    assertThrows( JsonSerializerException.class, () -> serializer.serializeObject( new JsonSnippet( "[1]" ) ) );
  }
}
