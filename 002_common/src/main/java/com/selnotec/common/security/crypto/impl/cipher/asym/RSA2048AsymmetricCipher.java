package com.selnotec.common.security.crypto.impl.cipher.asym;

import com.selnotec.common.security.XSecurityException;
import com.selnotec.common.security.crypto.AsymmetricCipher;

import java.security.KeyPair;

/**
 * Asymmetric cipher relying on the (2048-bit key) RSA/ECB/PKCS1Padding algorithm.
 */
public class RSA2048AsymmetricCipher extends AsymmetricCipher
{
    private static final String ALGORITHM_NAME = "RSA/ECB/PKCS1Padding";
    private static final String KEY_PAIR_GENERATOR_NAME = "RSA";
    private static final int KEY_SIZE = 2048;

    /**
     * Constructs a new asymmetric cipher relying on the (2048-bit key) RSA/ECB/PKCS1Padding algorithm.
     *
     * @throws com.selnotec.common.security.XSecurityException if the cipher cannot be constructed
     */
    public RSA2048AsymmetricCipher() throws XSecurityException
    {
        super(ALGORITHM_NAME);
    }

    /**
     * Generates a 2048-bit RSA key-pair utilizing the default JSSE cryptographic service provider.
     *
     * @return a new key-pair.
     *
     * @throws com.selnotec.common.security.XSecurityException if the key-pair cannot be generated
     */
    @Override
    public KeyPair generateKeyPair() throws XSecurityException
    {
        return generateKeyPair(KEY_PAIR_GENERATOR_NAME, KEY_SIZE);
    }
}
