package com.selnotec.common.json;

import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.databind.BeanProperty;
import com.fasterxml.jackson.databind.DeserializationContext;
import com.fasterxml.jackson.databind.JsonDeserializer;
import com.fasterxml.jackson.databind.deser.ContextualDeserializer;
import com.selnotec.common.type.enums.IntEnum;
import com.selnotec.common.type.enums.StringEnum;

import java.io.IOException;
import java.util.Collection;

/**
 * Custom {@code Enum} deserializer which handles enums of different types: {@link java.lang.Enum},
 * {@link StringEnum} and {@link IntEnum}.
 * <p>
 * Based on the type of the property, one of the nested contextual deserializers of this class is used.
 * <p>
 * This allows enums to be deserialized from an integer value or a string.
 *
 * @param <T> The enum type.
 * @see com.selnotec.common.type.enums.IntEnum
 * @see com.selnotec.common.type.enums.StringEnum
 */
public class CustomEnumDeserializer<T extends Enum<T>>
    extends JsonDeserializer<T>
    implements ContextualDeserializer
{
  /**
   * Called once per property before any value is read. The declared property type fixes which
   * nested deserializer handles that property.
   */
  public JsonDeserializer<?> createContextual(DeserializationContext ctxt, BeanProperty property)
  {
    // Use the content type for collections and arrays.
    Class<?> propertyType = property.getType().getRawClass();

    // For a property such as List<Status>, the raw class is List, so the element type picks the
    // deserializer that each element is read with.
    if (Collection.class.isAssignableFrom(propertyType))
    {
      propertyType = property.getType().getContentType().getRawClass();
    }

    // For an array property such as Status[], the component type is used in the same way.
    if (propertyType.isArray())
    {
      propertyType = property.getType().getContentType().getRawClass();
    }

    // IntEnum is tested before StringEnum and plain Enum. An enum implementing both interfaces is
    // therefore read from its integer value, matching CustomEnumSerializer.
    if (IntEnum.class.isAssignableFrom(propertyType))
    {
      return new IntEnumDeserializer<>((Class<? extends IntEnum>)propertyType);
    }
    else if (StringEnum.class.isAssignableFrom(propertyType))
    {
      return new StringEnumDeserializer<>((Class<? extends StringEnum>)propertyType);
    }
    else if (Enum.class.isAssignableFrom(propertyType))
    {
      return new EnumDeserializer<>((Class<? extends Enum<?>>)propertyType);
    }
    else
    {
      // Any other property type fails here, when the deserializer is resolved, rather than when a
      // value is read.
      throw new JsonSerializerException("Unexpected property type: " + propertyType.getName());
    }
  }

  /**
   * Only reached if this class is used as a deserializer without createContextual being called
   * first.
   */
  @Override
  public T deserialize(JsonParser p, DeserializationContext ctxt)
  {
    // The code should never reach this point - when used correctly, either of the contextual
    // deserializers should be used.
    throw new JsonSerializerException("Either of the contextual enum deserializators should be used.");
  }

  private static class EnumDeserializer<T extends Enum<?>>
      extends JsonDeserializer<T>
  {
    private Class<T> enumType;

    private EnumDeserializer(Class<T> enumType)
    {
      this.enumType = enumType;
    }

    @Override
    public T deserialize(JsonParser p, DeserializationContext ctxt)
        throws IOException
    {
      // The JSON string must equal a constant's name() exactly, including case. A JSON null or an
      // unknown name matches nothing and throws.
      String value = p.readValueAs(String.class);
      for (T item : enumType.getEnumConstants())
      {
        if (item.name().equals(value))
        {
          return item;
        }
      }

      throw new JsonSerializerException("No item with value: " + value + " defined in enum: " + enumType.getName());
    }
  }

  private static class IntEnumDeserializer<T extends IntEnum>
      extends JsonDeserializer<T>
  {
    private Class<T> enumType;

    private IntEnumDeserializer(Class<T> enumType)
    {
      this.enumType = enumType;
    }

    @Override
    public T deserialize(JsonParser p, DeserializationContext ctxt)
        throws IOException
    {
      // Each constant's getValue() is compared by equals, so a JSON null matches no constant and
      // throws.
      Integer value = p.readValueAs(Integer.class);
      for (IntEnum item : enumType.getEnumConstants())
      {
        if (item.getValue().equals(value))
        {
          return (T)item;
        }
      }

      throw new JsonSerializerException("No item with value: " + value + " defined in enum: " + enumType.getName());
    }
  }

  private static class StringEnumDeserializer<T extends StringEnum>
      extends JsonDeserializer<T>
  {
    private Class<T> enumType;

    private StringEnumDeserializer(Class<T> enumType)
    {
      this.enumType = enumType;
    }

    @Override
    public T deserialize(JsonParser p, DeserializationContext ctxt)
        throws IOException
    {
      // Matches on each constant's getValue() string, not on name(). Case matters, and null or
      // unknown values throw.
      String value = p.readValueAs(String.class);
      for (StringEnum item : enumType.getEnumConstants())
      {
        if (item.getValue().equals(value))
        {
          return (T)item;
        }
      }

      throw new JsonSerializerException("No item with value: " + value + " defined in enum: " + enumType.getName());
    }
  }
}
