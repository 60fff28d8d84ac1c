/*
 * Encrypts and decrypts with a secret key over the inherited cipher, and generates secret keys.
 * createInstance looks up the subclass registered under the SymmetricCipherAlgorithm constant's
 * name in a factory built from CONFIG_RESOURCE. Each encrypt or decrypt call first re-initializes
 * the shared cipher through initForEncryption or initForDecryption, which pass the spec from
 * getParamSpec when one is returned, then runs a single doFinal over the whole input. Subclasses
 * supply the algorithm string, implement generateSecretKey(), and may override getParamSpec.
 */
package com.selnotec.common.security.crypto;

import com.selnotec.common.PropertiesBasedAbstractFactory;
import com.selnotec.common.PropertiesBasedAbstractFactoryException;
import com.selnotec.common.ex.ShouldNeverHappenException;
import com.selnotec.common.security.XSecurityException;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.spec.AlgorithmParameterSpec;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;

/**
 * Base class for symmetric cipher implementations.
 */
public abstract class SymmetricCipher
    extends AbstractCipher
{
    private static final String CONFIG_RESOURCE = "symmetric_cipher.properties";

    private static final PropertiesBasedAbstractFactory<SymmetricCipher> impls;

    /**
     * A failure to build the factory escapes as an unchecked exception, so class initialization
     * fails.
     */
    static
    {
        try
        {
            impls = new PropertiesBasedAbstractFactory<SymmetricCipher>(CONFIG_RESOURCE, SymmetricCipher.class);
        }
        catch (PropertiesBasedAbstractFactoryException pbafex)
        {
            // this is really unlikely and thus unrecoverable
            throw new ShouldNeverHappenException("Error initializing implementation map.", pbafex);
        }
    }

    protected SymmetricCipher(String algorithm)
        throws XSecurityException
    {
        super(algorithm);
    }

    public static SymmetricCipher createInstance(SymmetricCipherAlgorithm alg)
        throws XSecurityException
    {
        try
        {
            // Keyed by name(), which equals getValue() for every SymmetricCipherAlgorithm
            // constant. A null result means no entry exists for the key.
            SymmetricCipher impl = impls.create(alg.name());

            if (impl == null)
            {
                throw new XSecurityException("No implementation specified in '" + CONFIG_RESOURCE + "' for algorithm: " + alg.name());
            }

            return impl;
        }
        catch (PropertiesBasedAbstractFactoryException pbafex)
        {
            throw new XSecurityException("Error creating instance of " + SymmetricCipher.class.getName() + " with algorithm: " + alg, pbafex);
        }
    }

    public byte[] decrypt(byte[] cipherText, SecretKey secretKey)
        throws XSecurityException
    {
        Cipher cipher = getCipher();

        try
        {
            // Initialization must come before doFinal. When the key or parameters are rejected it
            // throws its own XSecurityException with a decryption-specific message.
            initForDecryption(secretKey);

            // Unlike AsymmetricCipher, the whole input goes through one doFinal, with no chunking.
            return cipher.doFinal(cipherText);
        }
        catch (GeneralSecurityException gsex)
        {
            throw new XSecurityException("Error decrypting data. " + getAlgorithmInfo(), gsex);
        }
    }

    public byte[] encrypt(byte[] plainText, SecretKey secretKey)
        throws XSecurityException
    {
        Cipher cipher = getCipher();

        try
        {
            initForEncryption(secretKey);

            return cipher.doFinal(plainText);
        }
        catch (GeneralSecurityException gsex)
        {
            throw new XSecurityException("Error encrypting data. " + getAlgorithmInfo(), gsex);
        }
    }

    public byte[] encrypt(String plainText, SecretKey secretKey)
        throws XSecurityException
    {
        // UTF-8 encoding means the decrypted bytes must be decoded as UTF-8 to recover the string.
        return encrypt(plainText.getBytes(StandardCharsets.UTF_8), secretKey);
    }

    /**
     * Each overload creates a fresh KeyGenerator and leaves the shared cipher untouched, so the
     * algorithm argument here is independent of the cipher's own algorithm.
     */
    public SecretKey generateSecretKey(String algorithm)
        throws XSecurityException
    {
        try
        {
            KeyGenerator kg = KeyGenerator.getInstance(algorithm);
            return kg.generateKey();
        }
        catch (GeneralSecurityException gsex)
        {
            throw new XSecurityException("Error generating secret key, algorithm: " + algorithm, gsex);
        }
    }
    public SecretKey generateSecretKey(String algorithm, String provider)
        throws XSecurityException
    {
        try
        {
            KeyGenerator kg = KeyGenerator.getInstance(algorithm, provider);
            return kg.generateKey();
        }
        catch (GeneralSecurityException gsex)
        {
            throw new XSecurityException("Error generating secret key, algorithm: " + algorithm + ", provider: " + provider, gsex);
        }
    }

    public SecretKey generateSecretKey(String algorithm, int keySize)
        throws XSecurityException
    {
        try
        {
            KeyGenerator kg = KeyGenerator.getInstance(algorithm);
            // The key-size overloads call init before generating, so the requested size replaces
            // the provider default.
            kg.init(keySize);
            return kg.generateKey();
        }
        catch (GeneralSecurityException gsex)
        {
            throw new XSecurityException("Error generating secret key, algorithm: " + algorithm + ", keysize: " + keySize, gsex);
        }
    }

    public SecretKey generateSecretKey(String algorithm, String provider, int keySize)
        throws XSecurityException
    {
        try
        {
            KeyGenerator kg = KeyGenerator.getInstance(algorithm, provider);
            kg.init(keySize);
            return kg.generateKey();
        }
        catch (GeneralSecurityException gsex)
        {
            throw new XSecurityException("Error generating secret key, algorithm: " + algorithm + ", provider: " + provider + ", keysize: " + keySize, gsex);
        }
    }

    /**
     * Subclass-specific key generation, which can delegate to one of the overloads above with a
     * fixed algorithm and size.
     */
    public abstract SecretKey generateSecretKey()
        throws XSecurityException;

    /**
     * Hook for subclasses. The default null makes both init methods use the two-argument
     * Cipher.init, so no IV or other parameters are supplied. A subclass that returns a spec gets
     * the same spec for encryption and decryption.
     */
    protected AlgorithmParameterSpec getParamSpec()
    {
        return null;
    }

    /**
     * Protected, unlike initForDecryption, so subclasses can call it directly.
     */
    protected void initForEncryption(SecretKey secretKey)
            throws XSecurityException
    {
        try
        {
            AlgorithmParameterSpec paramSpec = getParamSpec();

            if (paramSpec != null)
            {
                getCipher().init(Cipher.ENCRYPT_MODE, secretKey, paramSpec);
            }
            else
            {
                getCipher().init(Cipher.ENCRYPT_MODE, secretKey);
            }
        }
        catch (InvalidKeyException | InvalidAlgorithmParameterException gsex)
        {
            throw new XSecurityException("Error initializing cipher for encryption. " + getAlgorithmInfo(), gsex);
        }
    }

    private void initForDecryption(SecretKey secretKey)
        throws XSecurityException
    {
        try
        {
            AlgorithmParameterSpec paramSpec = getParamSpec();

            if (paramSpec != null)
            {
                getCipher().init(Cipher.DECRYPT_MODE, secretKey, paramSpec);
            }
            else
            {
                getCipher().init(Cipher.DECRYPT_MODE, secretKey);
            }
        }
        catch (InvalidKeyException | InvalidAlgorithmParameterException gsex)
        {
            throw new XSecurityException("Error initializing cipher for decryption. " + getAlgorithmInfo(), gsex);
        }
    }
}
