/*
 * Provides asymmetric encryption and decryption over the inherited cipher, plus helpers for
 * generating key pairs. Callers get an instance from createInstance, which asks a factory built
 * from CONFIG_RESOURCE for the implementation registered under the algorithm constant's name.
 * encrypt and decrypt each initialize the shared cipher with the given key before use, so every
 * call starts from a freshly initialized state whatever ran before. Concrete subclasses pass the
 * cipher algorithm string to the constructor and implement generateKeyPair, which can delegate to
 * the protected overloads here.
 */
package com.selnotec.common.security.crypto;

import com.selnotec.common.PropertiesBasedAbstractFactory;
import com.selnotec.common.PropertiesBasedAbstractFactoryException;
import com.selnotec.common.ex.ShouldNeverHappenException;
import com.selnotec.common.security.XSecurityException;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.Key;
import java.security.KeyPair;
import java.security.KeyPairGenerator;

import javax.crypto.Cipher;

/**
 * Base class for asymmetric cipher implementations.
 */
public abstract class AsymmetricCipher
    extends AbstractCipher
{
    private static final String CONFIG_RESOURCE = "asymmetric_cipher.properties";

    /**
     * Built once in the static initializer and shared by every call to createInstance.
     */
    private static final PropertiesBasedAbstractFactory<AsymmetricCipher> impls;

    /**
     * A failure to build the factory leaves this initializer as an unchecked exception. Class
     * initialization then fails and no member of the class can be used.
     */
    static
    {
        try
        {
            impls = new PropertiesBasedAbstractFactory<AsymmetricCipher>(CONFIG_RESOURCE, AsymmetricCipher.class);
        }
        catch (PropertiesBasedAbstractFactoryException pbafex)
        {
            // this is really unlikely and thus unrecoverable
            throw new ShouldNeverHappenException("Error initializing implementation map.", pbafex);
        }
    }

    protected AsymmetricCipher(String algorithm)
        throws XSecurityException
    {
        super(algorithm);
    }

    public static AsymmetricCipher createInstance(AsymmetricCipherAlgorithm alg)
        throws XSecurityException
    {
        try
        {
            // Keyed by name(), which equals getValue() for every AsymmetricCipherAlgorithm
            // constant. A null alg throws NullPointerException here.
            AsymmetricCipher impl = impls.create(alg.name());

            // A null result means the factory has no entry for the key. It is reported as an
            // XSecurityException naming both the resource and the algorithm.
            if (impl == null)
            {
                throw new XSecurityException("No implementation specified in '" + CONFIG_RESOURCE + "' for algorithm: " + alg.name());
            }

            return impl;
        }
        catch (PropertiesBasedAbstractFactoryException pbafex)
        {
            throw new XSecurityException("Error creating instance of " + AsymmetricCipher.class.getName() + " with algorithm: " + alg, pbafex);
        }
    }

    public byte[] decrypt(byte[] cipherText, Key key)
        throws XSecurityException
    {
        Cipher cipher = getCipher();

        try
        {
            cipher.init(Cipher.DECRYPT_MODE, key);

            // The block size is read after init, so it reflects the mode just set. A value of zero
            // or less sends the whole input through a single doFinal.
            int blockSize = cipher.getBlockSize();

            if (blockSize > 0)
            {
                ByteArrayOutputStream plainBytes = new ByteArrayOutputStream();

                // Input no longer than one block goes through a single doFinal, and longer input
                // is cut into blockSize chunks. For example, with blockSize 16 and 40 bytes:
                // blocks = 2, chunks start at offsets 0 and 16, then 40 % 16 = 8 remaining bytes
                // start at offset 32.
                if (cipherText.length > blockSize)
                {
                    // process the input block by block, then the remainder, if any
                    int blockStartsAt = 0;
                    int blocks = cipherText.length / blockSize;

                    for (int i = 0; i < blocks; i++)
                    {
                        // doFinal returns the cipher to its initialized state, so each chunk is
                        // processed independently and its output is appended in input order.
                        plainBytes.write(cipher.doFinal(cipherText, blockStartsAt, blockSize));
                        blockStartsAt += blockSize;
                    }

                    if (cipherText.length % blockSize > 0)
                    {
                        plainBytes.write(cipher.doFinal(cipherText, blockStartsAt, cipherText.length % blockSize));
                    }
                }
                else
                {
                    plainBytes.write(cipher.doFinal(cipherText));
                }

                return plainBytes.toByteArray();
            }
            else
            {
                return cipher.doFinal(cipherText);
            }
        }
        catch (GeneralSecurityException | IOException ex)
        {
            throw new XSecurityException("Error decrypting data. " + getAlgorithmInfo(), ex);
        }
    }

    public byte[] encrypt(byte[] plainText, Key key)
        throws XSecurityException
    {
        Cipher cipher = getCipher();

        try
        {
            cipher.init(Cipher.ENCRYPT_MODE, key);

            int blockSize = cipher.getBlockSize();

            if (blockSize > 0)
            {
                ByteArrayOutputStream cipherBytes = new ByteArrayOutputStream();

                // Chunking mirrors decrypt, using the block size reported in encrypt mode. For
                // example, with blockSize 16 a 16-byte input takes the single-call branch, while
                // 17 bytes yields one full chunk plus a 1-byte remainder.
                if (plainText.length > blockSize)
                {
                    // process the input block by block, then the remainder, if any
                    int blockStartsAt = 0;
                    int blocks = plainText.length / blockSize;

                    for (int i = 0; i < blocks; i++)
                    {
                        cipherBytes.write(cipher.doFinal(plainText, blockStartsAt, blockSize));
                        blockStartsAt += blockSize;
                    }

                    if (plainText.length % blockSize > 0)
                    {
                        cipherBytes.write(cipher.doFinal(plainText, blockStartsAt, plainText.length % blockSize));
                    }
                }
                else
                {
                    cipherBytes.write(cipher.doFinal(plainText));
                }

                return cipherBytes.toByteArray();
            }
            else
            {
                return cipher.doFinal(plainText);
            }
        }
        catch (GeneralSecurityException | IOException ex)
        {
            throw new XSecurityException("Error encrypting data. " + getAlgorithmInfo(), ex);
        }
    }

    public byte[] encrypt(String plainText, Key key)
        throws XSecurityException
    {
        // The text is encoded as UTF-8, so the bytes that decrypt returns must be decoded as UTF-8
        // to get the string back.
        return encrypt(plainText.getBytes(StandardCharsets.UTF_8), key);
    }

    /**
     * Each subclass chooses the algorithm and key size of its pairs.
     */
    public abstract KeyPair generateKeyPair()
        throws XSecurityException;

    protected KeyPair generateKeyPair(String algorithm)
        throws XSecurityException
    {
        try
        {
            // Without an initialize call, the generator uses its provider's default key size and
            // randomness source.
            KeyPairGenerator kpg = KeyPairGenerator.getInstance(algorithm);
            return kpg.generateKeyPair();
        }
        catch (GeneralSecurityException gsex)
        {
            throw new XSecurityException("Error generating key-pair, algorithm: " + algorithm, gsex);
        }
    }

    protected KeyPair generateKeyPair(String algorithm, String provider)
        throws XSecurityException
    {
        try
        {
            KeyPairGenerator kpg = KeyPairGenerator.getInstance(algorithm, provider);
            return kpg.generateKeyPair();
        }
        catch (GeneralSecurityException gsex)
        {
            throw new XSecurityException("Error generating key-pair, algorithm: " + algorithm + ", provider: " + provider, gsex);
        }
    }

    protected KeyPair generateKeyPair(String algorithm, int keySize)
        throws XSecurityException
    {
        try
        {
            KeyPairGenerator kpg = KeyPairGenerator.getInstance(algorithm);
            // The key-size overloads call initialize before generating, so the requested size
            // replaces the provider default.
            kpg.initialize(keySize);
            return kpg.generateKeyPair();
        }
        catch (GeneralSecurityException gsex)
        {
            throw new XSecurityException("Error generating key-pair, algorithm: " + algorithm + ", keysize: " + keySize, gsex);
        }
    }

    protected KeyPair generateKeyPair(String algorithm, String provider, int keySize)
        throws XSecurityException
    {
        try
        {
            KeyPairGenerator kpg = KeyPairGenerator.getInstance(algorithm, provider);
            kpg.initialize(keySize);
            return kpg.generateKeyPair();
        }
        catch (GeneralSecurityException gsex)
        {
            throw new XSecurityException("Error generating key-pair, algorithm: " + algorithm + ", provider: " + provider + ", keysize: " + keySize, gsex);
        }
    }
}
