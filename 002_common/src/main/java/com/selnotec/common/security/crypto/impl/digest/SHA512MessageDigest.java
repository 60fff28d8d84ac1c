package com.selnotec.common.security.crypto.impl.digest;

import com.selnotec.common.security.XSecurityException;
import com.selnotec.common.security.crypto.MessageDigest;

/**
 * Message digest relying on the SHA-512 algorithm.
 */
public class SHA512MessageDigest extends MessageDigest
{
    private static final String ALGORITHM_NAME = "SHA-512";

    /**
     * Constructs a new message digest relying on the SHA-512 algorithm.
     *
     * @throws com.selnotec.common.security.XSecurityException if the digest cannot be constructed
     */
    public SHA512MessageDigest() throws XSecurityException
    {
        super(ALGORITHM_NAME);
    }
}
