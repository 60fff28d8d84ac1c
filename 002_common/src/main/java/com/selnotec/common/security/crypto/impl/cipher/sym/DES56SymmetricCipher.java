package com.selnotec.common.security.crypto.impl.cipher.sym;

import com.selnotec.common.security.XSecurityException;
import com.selnotec.common.security.crypto.SymmetricCipher;

import java.security.spec.AlgorithmParameterSpec;

import javax.crypto.SecretKey;
import javax.crypto.spec.IvParameterSpec;

/**
 * Symmetric cipher relying on the (56-bit key) DES/CBC/PKCS5Padding algorithm.
 */
public class DES56SymmetricCipher extends SymmetricCipher
{
    private static final String ALGORITHM_NAME = "DES/CBC/PKCS5Padding";
    private static final byte[] IV = { 110, 39, -61, 110, 19, 86, -125, 70 };
    private static final String KEY_GENERATOR_NAME = "DES";
    private static final AlgorithmParameterSpec PARAM_SPEC = new IvParameterSpec(IV);

    /**
     * Constructs a new symmetric cipher relying on the (56-bit key) DES/CBC/PKCS5Padding algorithm.
     *
     * @throws com.selnotec.common.security.XSecurityException if the cipher cannot be constructed
     */
    public DES56SymmetricCipher() throws XSecurityException
    {
        super(ALGORITHM_NAME);
    }

    /**
     * Utility method for generating a new 56-bit DES secret key utilizing the default JSSE cryptographic service
     * provider.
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
        return generateSecretKey(KEY_GENERATOR_NAME);
    }

    @Override
    protected AlgorithmParameterSpec getParamSpec()
    {
        return PARAM_SPEC;
    }
}
