/*
 * Signs data with a private key and verifies signatures with a public key, using one
 * java.security.Signature obtained in the constructor. Instances come from createInstance, which
 * looks up the subclass registered under the algorithm constant's name in a factory built from
 * CONFIG_RESOURCE. sign and verify each re-initialize that shared Signature before feeding it
 * data, so they can be called in any order. String inputs are encoded as UTF-8 on both paths, so
 * signing and verifying the same text use identical bytes.
 */
package com.selnotec.common.security.crypto;

import com.selnotec.common.PropertiesBasedAbstractFactory;
import com.selnotec.common.PropertiesBasedAbstractFactoryException;
import com.selnotec.common.ex.ShouldNeverHappenException;
import com.selnotec.common.security.XSecurityException;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.Signature;

/**
 * Base class for digital signature implementations.
 */
public abstract class DigitalSignature
{
    private static final String CONFIG_RESOURCE = "digital_signature.properties";

    private static final PropertiesBasedAbstractFactory<DigitalSignature> impls;

    /**
     * A failure to build the factory escapes as an unchecked exception, which makes class
     * initialization fail.
     */
    static
    {
        try
        {
            impls = new PropertiesBasedAbstractFactory<DigitalSignature>(CONFIG_RESOURCE, DigitalSignature.class);
        }
        catch (PropertiesBasedAbstractFactoryException pbafex)
        {
            // this is really unlikely and thus unrecoverable
            throw new ShouldNeverHappenException("Error initializing implementation map.", pbafex);
        }
    }

    /**
     * Assigned only in the constructor. All signing and verification reuse this one object.
     */
    private Signature signature;


    protected DigitalSignature(String algorithm)
        throws XSecurityException
    {
        try
        {
            this.signature = Signature.getInstance(algorithm);
        }
        catch (GeneralSecurityException gsex)
        {
            throw new XSecurityException("Error creating instance of: " + DigitalSignature.class.getName(), gsex);
        }
    }

    public static DigitalSignature createInstance(DigitalSignatureAlgorithm alg)
        throws XSecurityException
    {
        try
        {
            // Keyed by name(), which equals getValue() for both constants. A null result means the
            // key has no entry.
            DigitalSignature impl = impls.create(alg.name());

            if (impl == null)
            {
                throw new XSecurityException("No implementation specified in '" + CONFIG_RESOURCE + "' for algorithm: " + alg.name());
            }

            return impl;
        }
        catch (PropertiesBasedAbstractFactoryException pbafex)
        {
            throw new XSecurityException("Error creating instance of: " + DigitalSignature.class.getName(), pbafex);
        }
    }

    public abstract KeyPair generateKeyPair()
        throws XSecurityException;

    public String getAlgorithm()
    {
        return signature.getAlgorithm();
    }

    public byte[] sign(String data, PrivateKey privateKey)
        throws XSecurityException
    {
        return sign(data.getBytes(StandardCharsets.UTF_8), privateKey);
    }

    public byte[] sign(byte[] data, PrivateKey privateKey)
        throws XSecurityException
    {
        Signature s = getSignature();

        try
        {
            // initSign must precede update. s.sign() then resets the object, so the next call can
            // initialize it again.
            s.initSign(privateKey);
            s.update(data);
            return s.sign();
        }
        catch (GeneralSecurityException gsex)
        {
            throw new XSecurityException("Error signing data.", gsex);
        }
    }

    public boolean verify(String data, byte[] sign, PublicKey publicKey)
        throws XSecurityException
    {
        return verify(data.getBytes(StandardCharsets.UTF_8), sign, publicKey);
    }

    public boolean verify(byte[] data, byte[] sign, PublicKey publicKey)
        throws XSecurityException
    {
        Signature s = getSignature();

        try
        {
            s.initVerify(publicKey);
            s.update(data);
            // Returns false when the signature does not match the data. A malformed signature or
            // an invalid key raises an exception, which is wrapped as XSecurityException.
            return s.verify(sign);
        }
        catch (GeneralSecurityException gsex)
        {
            throw new XSecurityException("Error verifying signed data.", gsex);
        }
    }

    protected KeyPair generateKeyPair(String algorithm)
        throws XSecurityException
    {
        try
        {
            // There is no initialize call, so the key size comes from the provider's defaults.
            return KeyPairGenerator.getInstance(algorithm).generateKeyPair();
        }
        catch (GeneralSecurityException gsex)
        {
            throw new XSecurityException("Error generating key-pair.", gsex);
        }
    }

    protected KeyPair generateKeyPair(String algorithm, String provider)
        throws XSecurityException
    {
        try
        {
            return KeyPairGenerator.getInstance(algorithm, provider).generateKeyPair();
        }
        catch (GeneralSecurityException gsex)
        {
            throw new XSecurityException("Error generating key-pair.", gsex);
        }
    }

    protected Signature getSignature()
    {
        return signature;
    }
}
