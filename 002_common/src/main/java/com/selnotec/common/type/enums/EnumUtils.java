package com.selnotec.common.type.enums;

import com.selnotec.common.text.StringUtils;

import java.util.EnumSet;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * {@code EnumUtils} provides utility methods for handling {@code Enum}.
 */
public class EnumUtils
{
    /** Logger. */
    private static final Logger log = LoggerFactory.getLogger( EnumUtils.class );

//------------------------------------------------------------------------------------------------
// Constructors
//------------------------------------------------------------------------------------------------

    /**
     * Creates a new instance of {@code EnumUtils}.
     */
    private EnumUtils()
    {
    }

//------------------------------------------------------------------------------------------------
// Operations
//------------------------------------------------------------------------------------------------

    /**
     * Returns an {@link EnumSet} created from the comma-delimited {@code Enum} item names in
     * the {@code enumItemNameList} string. The {@code EnumSet} type parameterized on the
     * {@code Enum} type is determined by the {@code enumClazz} argument.
     *
     * @param enumItemNameList the comma-delimited {@code Enum} item names.
     * @param enumClazz the class of the enum item to be added to the set.
     * @param <T> the {@code Enum} type.
     * @return an {@link EnumSet} created from the comma-delimited enum item names in
     * the {@code enumItemNameList} string.
     */
    public static <T extends Enum<T>> EnumSet<T> commaDelimitedListToSet( String enumItemNameList, Class<T> enumClazz )
    {
        // enumClazz must be non-null. A blank list yields this empty set rather than an error.
        EnumSet<T> enumSet = EnumSet.noneOf( enumClazz );

        if ( StringUtils.isBlank( enumItemNameList ) )
            return enumSet;

        // split the enum item names list
        String[] enumItemNames = enumItemNameList.split( "," );

        // add the enum item for each enum item name to the set
        for ( String itemName : enumItemNames )
            enumSet.add( Enum.valueOf( enumClazz, itemName.trim() ) );

        return enumSet;
    }

    /**
     * Returns the {@code IntEnum} item with the given {@code enumItemValue} by looking up the
     * {@code enumClazz} class. If no {@code IntEnum} item with the given {@code enumItemValue}
     * is found, a {@code RuntimeException} is thrown.
     *
     * @param enumClazz the enum class identifying the {@code IntEnum} type.
     * @param enumItemValue the integer value of the enum item.
     * @param <T> the {@code IntEnum} type.
     * @return the {@code IntEnum} item with the specified {@code enumItemValue}.
     */
    public static <T extends IntEnum> T getIntEnumItem( Class<T> enumClazz, Integer enumItemValue )
    {
        // Linear scan over the constants. enumClazz must be an enum class, because
        // getEnumConstants() returns null otherwise.
        for ( T item : enumClazz.getEnumConstants() )
        {
            // equals(null) is false, so a null enumItemValue always ends in the exception below.
            if ( item.getValue().equals( enumItemValue ) )
                return item;
        }

        throw new RuntimeException( "No enum item with value: " + enumItemValue + " defined in " + enumClazz.getName() );
    }

    /**
     * Returns the {@code StringEnum} item with the given {@code enumItemValue} by looking up the
     * {@code enumClazz} class. If no {@code StringEnum} item with the given {@code enumItemValue}
     * is found, a {@code RuntimeException} is thrown.
     *
     * @param enumClazz the enum class identifying the {@code StringEnum} type.
     * @param enumItemValue the string value of the enum item.
     * @param <T> the {@code StringEnum} type.
     * @return the {@code StringEnum} item with the specified {@code enumItemValue}.
     */
    public static <T extends StringEnum> T getStringEnumItem( Class<T> enumClazz, String enumItemValue )
    {
        for ( T item : enumClazz.getEnumConstants() )
        {
            // Exact, case-sensitive match. The first constant with the value wins.
            if ( item.getValue().equals( enumItemValue ) )
                return item;
        }

        throw new RuntimeException( "No enum item with value: " + enumItemValue + " defined in " + enumClazz.getName() );
    }

}
