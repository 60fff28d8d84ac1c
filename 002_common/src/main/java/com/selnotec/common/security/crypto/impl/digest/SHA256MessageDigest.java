package com.selnotec.common.security.crypto.impl.digest;

import com.selnotec.common.security.XSecurityException;
import com.selnotec.common.security.crypto.MessageDigest;

/**
 * Message digest relying on the SHA-256 algorithm.
 */
public class SHA256MessageDigest extends MessageDigest
{
    private static final String ALGORITHM_NAME = "SHA-256";

    /**
     * Constructs a new message digest relying on the SHA-256 algorithm.
     *
     * @throws com.selnotec.common.security.XSecurityException if the digest cannot be constructed
     */
    public SHA256MessageDigest() throws XSecurityException
    {
        super(ALGORITHM_NAME);
    }
}
