/*
 * Lists the message digest algorithms that MessageDigest.createInstance accepts, each carrying a
 * string value identical to its constant name. fromValue maps a stored value back to its constant.
 */
package com.selnotec.common.security.crypto;

import com.selnotec.common.type.enums.StringEnum;

/**
 * Enumeration of message digest algorithms.
 */
public enum MessageDigestAlgorithm
    implements StringEnum
{
    /** MD5 message digest algorithm. */
    MD5("MD5"),

    /** SHA-1 algorithm. */
    SHA_1("SHA_1"),

    /** SHA-256 algorithm. */
    SHA_256("SHA_256"),

    /** SHA-384 algorithm. */
    SHA_384("SHA_384"),

    /** SHA-512 algorithm. */
    SHA_512("SHA_512");

    private final String value;

    MessageDigestAlgorithm(String value)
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
        return ordinal();
    }

    @Override
    public String getValue()
    {
        return value;
    }

    /**
     * Compares the value against every constant in declaration order. No match throws
     * IllegalArgumentException, and a null value throws NullPointerException at value.equals.
     */
    public static MessageDigestAlgorithm fromValue(final String value)
    {
        MessageDigestAlgorithm [] items = MessageDigestAlgorithm.values();
        for (MessageDigestAlgorithm item : items)
        {
            if (value.equals(item.getValue()))
            {
                return item;
            }
        }

        throw new IllegalArgumentException("No item with value: " + value + " defined in enum: " + MessageDigestAlgorithm.class.getSimpleName());
    }
}
