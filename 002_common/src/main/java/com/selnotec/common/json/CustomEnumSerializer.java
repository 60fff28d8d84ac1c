package com.selnotec.common.json;

import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.databind.SerializerProvider;
import com.selnotec.common.type.enums.IntEnum;
import com.selnotec.common.type.enums.StringEnum;

import java.io.IOException;

/**
 * Custom {@code Enum} serializer which handles enums of different types: {@code java.lang.Enum},
 * {@link StringEnum} and {@link IntEnum}.
 *
 * <p>This allows enums to be serialized as integer value or string.
 *
 * @param <T> The enum type.
 * @see StringEnum
 * @see IntEnum
 */
public class CustomEnumSerializer<T extends Enum<T>>
    extends com.fasterxml.jackson.databind.JsonSerializer<T>
{
  /**
   * Writes the form that CustomEnumDeserializer reads back. IntEnum becomes a JSON number,
   * StringEnum its string value, and any other enum its name().
   */
  @Override
  public void serialize(T value, JsonGenerator gen, SerializerProvider serializers)
      throws IOException
  {
    Class<?> enumType = value.getClass();

    // Checked in the same order as the deserializer, so an enum implementing both interfaces
    // round-trips as a number.
    if (IntEnum.class.isAssignableFrom(enumType))
    {
      gen.writeNumber(((IntEnum)value).getValue());
    }
    else if (StringEnum.class.isAssignableFrom(enumType))
    {
      gen.writeString(((StringEnum)value).getValue());
    }
    else if (Enum.class.isAssignableFrom(enumType))
    {
      gen.writeString(value.name());
    }
    else
    {
      throw new JsonSerializerException("Unexpected type: " + enumType.getName() + " of value: " + value);
    }
  }
}
