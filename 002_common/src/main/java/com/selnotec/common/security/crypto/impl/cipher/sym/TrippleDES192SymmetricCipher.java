package com.selnotec.common.security.crypto.impl.cipher.sym;

import com.selnotec.common.security.XSecurityException;
import com.selnotec.common.security.crypto.SymmetricCipher;

import java.security.spec.AlgorithmParameterSpec;

import javax.crypto.SecretKey;
import javax.crypto.spec.IvParameterSpec;

/**
 * Symmetric cipher relying on the (192-bit key) DESede/CBC/PKCS5Padding algorithm.
 */
public class TrippleDES192SymmetricCipher extends SymmetricCipher
{
    private static final String ALGORITHM_NAME = "DESede/CBC/PKCS5Padding";
    private static final byte[] IV = { -102, 35, -11, 83, 23, 67, -95, 120 };
    private static final String KEY_GENERATOR_NAME = "DESede";
    private static final int KEY_SIZE = 192;
    private static final AlgorithmParameterSpec PARAM_SPEC = new IvParameterSpec(IV);

    /**
     * Constructs a new symmetric cipher relying on the (192-bit key) DESede/CBC/PKCS5Padding algorithm.
     *
     * @throws com.selnotec.common.security.XSecurityException if the cipher cannot be constructed
     */
    public TrippleDES192SymmetricCipher() throws XSecurityException
    {
        super(ALGORITHM_NAME);
    }

    /**
     * Utility method for generating a new 192-bit DESede secret key utilizing the Bouncy Castle security provider.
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
        return generateSecretKey(KEY_GENERATOR_NAME, "BC", KEY_SIZE);
    }

    @Override
    protected AlgorithmParameterSpec getParamSpec()
    {
        return PARAM_SPEC;
    }
}
