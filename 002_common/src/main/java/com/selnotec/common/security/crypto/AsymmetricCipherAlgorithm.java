/*
 * Lists the asymmetric algorithms that AsymmetricCipher.createInstance accepts, each carrying a
 * string value identical to its constant name. fromValue maps a stored value back to its constant.
 */
package com.selnotec.common.security.crypto;

import com.selnotec.common.type.enums.StringEnum;

/**
 * Enumeration of asymmetric cipher algorithms.
 */
public enum AsymmetricCipherAlgorithm
    implements StringEnum
{
    /** RSA 2048 algorithm. */
    RSA_2048("RSA_2048");

    private final String value;

    AsymmetricCipherAlgorithm(String value)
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
     * Scans values() in order. An unknown value throws IllegalArgumentException, and a null value
     * throws NullPointerException at value.equals.
     */
    public static AsymmetricCipherAlgorithm fromValue(final String value)
    {
        AsymmetricCipherAlgorithm [] items = AsymmetricCipherAlgorithm.values();
        for (AsymmetricCipherAlgorithm item : items)
        {
            if (value.equals(item.getValue()))
            {
                return item;
            }
        }
        
        throw new IllegalArgumentException("No item with value: " + value + " defined in enum: " + AsymmetricCipherAlgorithm.class.getSimpleName());
    }
}
