package com.selnotec.common.security.crypto.impl.signature;

import com.selnotec.common.security.XSecurityException;
import com.selnotec.common.security.crypto.DigitalSignature;

import java.security.KeyPair;

/**
 * Digital signature relying on the MD5withRSA algorithm.
 */
public class MD5WithRSADigitalSignature extends DigitalSignature
{
    private static final String ALGORITHM_NAME = "MD5withRSA";
    private static final String KEY_PAIR_GENERATOR_NAME = "RSA";

    /**
     * Constructs a new digital signature relying on the MD5withRSA algorithm.
     *
     * @throws com.selnotec.common.security.XSecurityException if the signature cannot be constructed
     */
    public MD5WithRSADigitalSignature() throws XSecurityException
    {
        super(ALGORITHM_NAME);
    }

    /**
     * Generates an RSA key-pair utilizing the default JSSE cryptographic service provider.
     *
     * @return a new key-pair.
     *
     * @throws com.selnotec.common.security.XSecurityException if the key-pair cannot be generated
     */
    @Override
    public KeyPair generateKeyPair() throws XSecurityException
    {
        return (super.generateKeyPair(KEY_PAIR_GENERATOR_NAME));
    }
}
