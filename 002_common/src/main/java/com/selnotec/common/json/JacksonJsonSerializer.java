/*
 * Converts objects to and from JSON text through one Jackson ObjectMapper that the constructor
 * configures once and every call then shares. The constructor sets mapper features, pairs Jackson
 * and JAXB annotation handling, then lets four protected hooks fill a single SimpleModule before
 * registering it. The core hooks install formats for Date, Calendar, every enum and JsonSnippet,
 * while the custom hooks are empty extension points for subclasses. The JsonSnippet handlers call
 * back into serializeObject and deserializeObject, so they use the same configured mapper.
 */
package com.selnotec.common.json;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.Version;
import com.fasterxml.jackson.databind.AnnotationIntrospector;
import com.fasterxml.jackson.databind.DeserializationContext;
import com.fasterxml.jackson.databind.JsonDeserializer;
import com.fasterxml.jackson.databind.MapperFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.SerializationFeature;
import com.fasterxml.jackson.databind.SerializerProvider;
import com.fasterxml.jackson.databind.introspect.AnnotationIntrospectorPair;
import com.fasterxml.jackson.databind.introspect.JacksonAnnotationIntrospector;
import com.fasterxml.jackson.databind.module.SimpleModule;
import com.fasterxml.jackson.module.jaxb.JaxbAnnotationIntrospector;
import com.selnotec.common.DateTimeUtils;
import com.selnotec.common.text.StringUtils;

import java.io.IOException;
import java.text.ParseException;
import java.util.Calendar;
import java.util.Date;
import java.util.Map;
import java.util.TimeZone;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class JacksonJsonSerializer
    implements JsonSerializer
{
  private static final Logger log = LoggerFactory.getLogger(JacksonJsonSerializer.class);

  private ObjectMapper objectMapper = new ObjectMapper();

  public JacksonJsonSerializer()
  {
    // Lets Jackson fill collection and map properties that have only a getter by adding to the
    // returned object, and stops boolean isX() methods from being picked up as properties.
    objectMapper.configure(MapperFeature.USE_GETTERS_AS_SETTERS, true);
    objectMapper.configure(MapperFeature.AUTO_DETECT_IS_GETTERS, false);

    objectMapper.configure(SerializationFeature.INDENT_OUTPUT, true);
    objectMapper.configure(SerializationFeature.WRITE_DATES_AS_TIMESTAMPS, false); // we use ISO 8601
    objectMapper.configure(SerializationFeature.FAIL_ON_EMPTY_BEANS, false);
    // Properties whose value is null are left out of the output rather than written as null.
    objectMapper.setSerializationInclusion(JsonInclude.Include.NON_NULL);

    AnnotationIntrospector primaryIntrospector = new JacksonAnnotationIntrospector();
    AnnotationIntrospector secondaryIntrospector = new JaxbAnnotationIntrospector(objectMapper.getTypeFactory());
    // Jackson annotations are consulted first, and JAXB annotations apply only where the Jackson
    // ones give no answer.
    AnnotationIntrospector introspector = new AnnotationIntrospectorPair(primaryIntrospector, secondaryIntrospector);
    objectMapper.setAnnotationIntrospector(introspector);

    SimpleModule module = new SimpleModule(getClass().getSimpleName(), Version.unknownVersion());

    // The module is registered only after all four hooks have filled it, because serializers added
    // to a SimpleModule after registerModule are not picked up.
    registerCoreSerializers(module, objectMapper);
    registerCustomSerializers(module, objectMapper);

    registerCoreDeserializers(module, objectMapper);
    registerCustomDeserializers(module, objectMapper);

    objectMapper.registerModule(module);
  }

  @Override
  public <T> T deserializeObject(String json, Class<T> valueType)
  {
    try
    {
      return objectMapper.readValue(json, valueType);
    }
    catch (IOException e)
    {
      // Any Jackson read failure is rethrown unchecked, with the whole input text in the message.
      throw new JsonSerializerException("Error deserializing JSON: " + json + " to " + valueType.getName() + " instance.", e);
    }
  }

  @Override
  public String serializeObject(Object object)
  {
    try
    {
      return objectMapper.writeValueAsString(object);
    }
    catch (IOException e)
    {
      throw new JsonSerializerException("Error serializing object: " + object + " to JSON.", e);
    }
  }

  //
  // protected methods
  //

  protected void registerCoreDeserializers(SimpleModule module, ObjectMapper objectMapper)
  {
    // Date values are read as dashed year-month-day text, the same form the Date serializer
    // writes.
    module.addDeserializer(Date.class, new JsonDeserializer<Date>()
    {
      @Override
      public Date deserialize(JsonParser p, DeserializationContext ctxt)
          throws IOException
      {
        String value = p.readValueAs(String.class);
        try
        {
          return DateTimeUtils.parseDashedDateYYYYMMDD(value);
        }
        catch (ParseException e)
        {
          throw new JsonSerializerException("Error parsing Date value: " + value);
        }
      }
    });

    module.addDeserializer(Calendar.class, new JsonDeserializer<Calendar>()
    {
      @Override
      public Calendar deserialize(JsonParser p, DeserializationContext ctxt)
          throws IOException
      {
        String value = p.readValueAs(String.class);
        try
        {
          Date date = DateTimeUtils.parseTimestampIso8601(value);
          // The instant is kept, but the Calendar is put into the JVM default zone, so a value
          // written with another zone's offset comes back in the default zone.
          return DateTimeUtils.date2Calendar(date, TimeZone.getDefault());
        }
        catch (ParseException e)
        {
          throw new JsonSerializerException("Error parsing Calendar value: " + value);
        }
      }
    });

    // Registering under Enum.class routes every enum type here, and createContextual then picks
    // the int, string or plain enum reader by the property's type.
    module.addDeserializer(Enum.class, new CustomEnumDeserializer());

    module.addDeserializer(JsonSnippet.class, new JsonDeserializer<JsonSnippet>()
    {
      @Override
      public JsonSnippet deserialize(JsonParser p, DeserializationContext ctxt)
          throws IOException
      {
        @SuppressWarnings("unchecked")
        Map<String, Object> map = p.readValueAs(Map.class); // TODO: how to make this work also for lists???
        // A JSON null yields a null snippet rather than an empty one.
        if (map == null)
        {
          return null;
        }

        // The parsed map is written back with this mapper, so the stored snippet is indented text,
        // not the original input.
        String json = serializeObject(map);
        return new JsonSnippet(json);
      }
    });
  }

  /**
   * Subclasses override this to add their own deserializers. It runs inside this class's
   * constructor, before a subclass's own field initializers.
   */
  protected void registerCustomDeserializers(SimpleModule module, ObjectMapper objectMapper)
  {
  }

  protected void registerCoreSerializers(SimpleModule module, ObjectMapper objectMapper)
  {
    module.addSerializer(Date.class, new com.fasterxml.jackson.databind.JsonSerializer<Date>()
    {
      @Override
      public void serialize(Date value, JsonGenerator gen, SerializerProvider serializers)
          throws IOException
      {
        gen.writeString(DateTimeUtils.formatDashedDateYYYYMMDD(value));
      }
    });

    module.addSerializer(Calendar.class, new com.fasterxml.jackson.databind.JsonSerializer<Calendar>()
    {
      @Override
      public void serialize(Calendar value, JsonGenerator gen, SerializerProvider serializers)
          throws IOException
      {
        gen.writeString(DateTimeUtils.formatTimestampIso8601(value.getTimeInMillis(), value.getTimeZone(), true, false));
      }
    });

    module.addSerializer(Enum.class, new CustomEnumSerializer());

    module.addSerializer(JsonSnippet.class, new com.fasterxml.jackson.databind.JsonSerializer<JsonSnippet>()
    {
      @Override
      public void serialize(JsonSnippet value, JsonGenerator gen, SerializerProvider serializers)
          throws IOException
      {
        // A blank snippet is written as JSON null instead of as empty raw text.
        if (StringUtils.isBlank(value.getSnippet()))
        {
          gen.writeNull();
        }
        else
        {
          // The snippet is parsed and re-serialized before raw insertion, so text that is not a
          // JSON object fails here with JsonSerializerException rather than being copied into the
          // output.
          Map<String, Object> map = deserializeObject(value.getSnippet(), Map.class);
          gen.writeRawValue(serializeObject(map));
        }
      }
    });
  }

  /**
   * This is the matching extension point for serializers and is also called from the constructor;
   * entries added here go into the module that is registered afterwards.
   */
  protected void registerCustomSerializers(SimpleModule module, ObjectMapper objectMapper)
  {
  }
}
