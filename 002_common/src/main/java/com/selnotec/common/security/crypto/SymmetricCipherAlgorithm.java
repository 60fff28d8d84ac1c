/*
 * Defines symmetric cipher algorithm constants, each carrying a string value exposed through the
 * StringEnum accessors, and maps a string back to its constant through fromValue.
 */
package com.selnotec.common.security.crypto;

import com.selnotec.common.type.enums.StringEnum;

/**
 * Enumeration of symmetric cipher algorithms.
 */
public enum SymmetricCipherAlgorithm
    implements StringEnum
{
    /** AES 128 algorithm. */
    AES_128("AES_128"),

    /** AES 192 algorithm. */
    AES_192("AES_192"),

    /** AES 256 algorithm. */
    AES_256("AES_256"),

    /** DES 56-bit algorithm. */
    DES_56("DES_56"),

    /** Tripple DES 192-bit algorithm. */
    TRIPPLE_DES_192("TRIPPLE_DES_192"),

    /** Blowfish 256-bit algorithm. */
    BLOWFISH_256("BLOWFISH_256");

    /**
     * Every constant's value matches its constant name, so getValue and getName return the same
     * text.
     */
    private final String value;

    SymmetricCipherAlgorithm(String value)
    {
        this.value = value;
    }

    @Override
    public String getName()
    {
        return name();
    }

    @Override
    public int getOrdinal()
    {
        // Follows declaration order (AES_128 is 0, BLOWFISH_256 is 5), so reordering constants
        // changes these numbers.
        return ordinal();
    }

    @Override
    public String getValue()
    {
        return value;
    }

    /**
     * Scans constants linearly with case-sensitive matching: "AES_256" yields AES_256, "aes_256"
     * throws IllegalArgumentException, and a null value throws NullPointerException at equals.
     */
    public static SymmetricCipherAlgorithm fromValue(final String value)
    {
        SymmetricCipherAlgorithm [] items = SymmetricCipherAlgorithm.values();
        for (SymmetricCipherAlgorithm item : items)
        {
            if (value.equals(item.getValue()))
            {
                return item;
            }
        }

        throw new IllegalArgumentException("No item with value: " + value + " defined in enum: " + SymmetricCipherAlgorithm.class.getSimpleName());
    }
}
