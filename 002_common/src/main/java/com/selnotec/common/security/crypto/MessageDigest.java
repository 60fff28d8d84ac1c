/*
 * Hashes byte arrays, or strings encoded as UTF-8, with one java.security.MessageDigest obtained
 * in the constructor. Callers get an instance from createInstance, which looks up the subclass
 * registered under the MessageDigestAlgorithm constant's name in a factory built from
 * CONFIG_RESOURCE. This class shares its simple name with the JDK class, so the JDK type is
 * written fully qualified throughout.
 */
package com.selnotec.common.security.crypto;

import com.selnotec.common.PropertiesBasedAbstractFactory;
import com.selnotec.common.PropertiesBasedAbstractFactoryException;
import com.selnotec.common.ex.ShouldNeverHappenException;
import com.selnotec.common.security.XSecurityException;

import java.nio.charset.StandardCharsets;
import java.security.NoSuchAlgorithmException;

/**
 * Base class for message digest implementations.
 */
public abstract class MessageDigest
{
    private static final String CONFIG_RESOURCE = "message_digest.properties";

    private static final PropertiesBasedAbstractFactory<MessageDigest> impls;

    static
    {
        try
        {
            impls = new PropertiesBasedAbstractFactory<MessageDigest>(CONFIG_RESOURCE, MessageDigest.class);
        }
        catch (PropertiesBasedAbstractFactoryException pbafex)
        {
            // this is really unlikely and thus unrecoverable
            throw new ShouldNeverHappenException("Error initializing implementation map.", pbafex);
        }
    }

    /**
     * Assigned only in the constructor and reused for every digest computed by this instance.
     */
    private java.security.MessageDigest digest;


    protected MessageDigest(String algorithm)
        throws XSecurityException
    {
        try
        {
            this.digest = java.security.MessageDigest.getInstance(algorithm);
        }
        catch (NoSuchAlgorithmException nsaex)
        {
            throw new XSecurityException("Error creating instance of " + MessageDigest.class.getName() + " with algorithm: " + algorithm, nsaex);
        }
    }

    public static MessageDigest createInstance(MessageDigestAlgorithm alg)
        throws XSecurityException
    {
        try
        {
            // Keyed by name(), which equals getValue() for every MessageDigestAlgorithm constant.
            // A null result means no entry exists for the key.
            MessageDigest impl = impls.create(alg.name());

            if (impl == null)
            {
                throw new XSecurityException("No implementation specified in '" + CONFIG_RESOURCE + "' for algorithm: " + alg.name());
            }

            return impl;
        }
        catch (PropertiesBasedAbstractFactoryException pbafex)
        {
            throw new XSecurityException("Error creating instance of " + MessageDigest.class.getName() + " with algorithm: " + alg, pbafex);
        }
    }

    public String getAlgorithm()
    {
        return digest.getAlgorithm();
    }

    public byte[] getDigest(byte[] data)
    {
        // digest(byte[]) feeds the data and completes in one call, then resets the digest, so
        // consecutive calls never mix their inputs.
        return getMessageDigest().digest(data);
    }

    public byte[] getDigest(String data)
    {
        // The string is hashed as its UTF-8 bytes. For example, "abc" contributes three bytes.
        return getDigest(data.getBytes(StandardCharsets.UTF_8));
    }

    protected java.security.MessageDigest getMessageDigest()
    {
        return digest;
    }
}
