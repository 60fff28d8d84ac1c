package com.selnotec.common.security.crypto.impl.cipher.sym;

import com.selnotec.common.security.XSecurityException;
import com.selnotec.common.security.crypto.SymmetricCipher;

import java.security.spec.AlgorithmParameterSpec;

import javax.crypto.SecretKey;
import javax.crypto.spec.IvParameterSpec;

/**
 * Symmetric cipher relying on the (128-bit key) AES/CBC/PKCS5Padding algorithm.
 */
public class AES128SymmetricCipher extends SymmetricCipher
{
    private static final String ALGORITHM_NAME = "AES/CBC/PKCS5Padding";
    private static final byte[] IV = { 108, -101, -101, -67, -121, 121, -17, -117, 70, -60, -24, 42, 2, 20, 47, 83 };
    private static final String KEY_GENERATOR_NAME = "AES";
    private static final int KEY_SIZE = 128;
    private static final AlgorithmParameterSpec PARAM_SPEC = new IvParameterSpec(IV);

    /**
     * Constructs a new symmetric cipher relying on the (128-bit key) AES/CBC/PKCS5Padding algorithm.
     *
     * @throws com.selnotec.common.security.XSecurityException if the cipher cannot be constructed
     */
    public AES128SymmetricCipher() throws XSecurityException
    {
        super(ALGORITHM_NAME);
    }

    /**
     * Utility method for generating a new 128-bit AES secret key utilizing the default JSSE cryptographic service provider.
     * <p>
     * For quicker encryption/decryption, this key can be reused.
     *
     * @return a new secret key.
     *
     * @throws com.selnotec.common.security.XSecurityException if the key cannot be generated
     */
    @Override
    public SecretKey generateSecretKey() throws XSecurityException
    {
        return generateSecretKey(KEY_GENERATOR_NAME, KEY_SIZE);
    }

    @Override
    protected AlgorithmParameterSpec getParamSpec()
    {
        return PARAM_SPEC;
    }
}
