package com.selnotec.common.security.crypto.impl.digest;

import com.selnotec.common.security.XSecurityException;
import com.selnotec.common.security.crypto.MessageDigest;

/**
 * Message digest relying on the SHA-1 algorithm.
 */
public class SHA1MessageDigest extends MessageDigest
{
    private static final String ALGORITHM_NAME = "SHA-1";

    /**
     * Constructs a new message digest relying on the SHA-1 algorithm.
     *
     * @throws com.selnotec.common.security.XSecurityException if the digest cannot be constructed
     */
    public SHA1MessageDigest() throws XSecurityException
    {
        super(ALGORITHM_NAME);
    }
}
