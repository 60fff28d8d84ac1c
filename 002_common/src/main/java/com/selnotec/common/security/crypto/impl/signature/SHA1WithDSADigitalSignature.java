package com.selnotec.common.security.crypto.impl.signature;

import com.selnotec.common.security.XSecurityException;
import com.selnotec.common.security.crypto.DigitalSignature;

import java.security.KeyPair;

/**
 * Digital signature relying on the SHA1withDSA algorithm.
 */
public class SHA1WithDSADigitalSignature extends DigitalSignature
{
    private static final String ALGORITHM_NAME = "SHA1withDSA";
    private static final String KEY_PAIR_GENERATOR_NAME = "DSA";

    /**
     * Constructs a new digital signature relying on the SHA1withDSA algorithm.
     *
     * @throws com.selnotec.common.security.XSecurityException if the signature cannot be constructed
     */
    public SHA1WithDSADigitalSignature() throws XSecurityException
    {
        super(ALGORITHM_NAME);
    }

    /**
     * Generates a DSA key-pair utilizing the default JSSE cryptographic service provider.
     *
     * @return a new key-pair.
     *
     * @throws com.selnotec.common.security.XSecurityException if the key-pair cannot be generated
     */
    @Override
    public KeyPair generateKeyPair() throws XSecurityException
    {
        return (generateKeyPair(KEY_PAIR_GENERATOR_NAME));
    }

}
