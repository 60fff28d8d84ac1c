/*
 * Lists the signature algorithms that DigitalSignature.createInstance accepts, each carrying a
 * string value identical to its constant name. fromValue maps a stored value back to its constant.
 */
package com.selnotec.common.security.crypto;

import com.selnotec.common.type.enums.StringEnum;

/**
 * Enumeration of digital signature algorithms.
 */
public enum DigitalSignatureAlgorithm
    implements StringEnum
{
    /** SHA1 with DSA algorithm. */
    SHA1_WITH_DSA("SHA1_WITH_DSA"),

    /** MD5 with RSA algorithm. */
    MD5_WITH_RSA("MD5_WITH_RSA");

    private final String value;

    DigitalSignatureAlgorithm(String value)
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
     * Linear scan over values(). An unmatched value throws IllegalArgumentException, and a null
     * value throws NullPointerException at value.equals.
     */
    public static DigitalSignatureAlgorithm fromValue(final String value)
    {
        DigitalSignatureAlgorithm [] items = DigitalSignatureAlgorithm.values();
        for (DigitalSignatureAlgorithm item : items)
        {
            if (value.equals(item.getValue()))
            {
                return item;
            }
        }

        throw new IllegalArgumentException("No item with value: " + value + " defined in enum: " + DigitalSignatureAlgorithm.class.getSimpleName());
    }
}
