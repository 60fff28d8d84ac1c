package com.selnotec.common.security.crypto.impl.digest;

import com.selnotec.common.security.XSecurityException;
import com.selnotec.common.security.crypto.MessageDigest;

/**
 * Message digest relying on the MD5 algorithm.
 */
public class MD5MessageDigest extends MessageDigest
{
    private static final String ALGORITHM_NAME = "MD5";

    /**
     * Constructs a new message digest relying on the MD5 algorithm.
     *
     * @throws com.selnotec.common.security.XSecurityException if the digest cannot be constructed
     */
    public MD5MessageDigest() throws XSecurityException
    {
        super(ALGORITHM_NAME);
    }
}
