package com.selnotec.common.security.crypto.impl.digest;

import com.selnotec.common.security.XSecurityException;
import com.selnotec.common.security.crypto.MessageDigest;

/**
 * Message digest relying on the SHA-384 algorithm.
 */
public class SHA384MessageDigest extends MessageDigest
{
    private static final String ALGORITHM_NAME = "SHA-384";

    /**
     * Constructs a new message digest relying on the SHA-384 algorithm.
     *
     * @throws com.selnotec.common.security.XSecurityException if the digest cannot be constructed
     */
    public SHA384MessageDigest() throws XSecurityException
    {
        super(ALGORITHM_NAME);
    }
}
