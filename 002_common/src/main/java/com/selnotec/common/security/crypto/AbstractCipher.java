/*
 * Wraps one javax.crypto.Cipher that a constructor obtains from an algorithm name, with or without
 * a provider name, and hands to subclasses through getCipher. Subclasses initialize and run this
 * same instance on every operation, so its state is shared across calls. getAlgorithmInfo builds a
 * readable summary of the cipher that subclasses append to their exception messages.
 */
package com.selnotec.common.security.crypto;

import com.selnotec.common.security.XSecurityException;

import java.security.GeneralSecurityException;
import java.security.ProviderException;

import javax.crypto.Cipher;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Base class for symmetric and asymmetric cipher implementations.
 */
public abstract class AbstractCipher
{
    private static final Logger log = LoggerFactory.getLogger(AbstractCipher.class);

    /**
     * Assigned only in the constructors and never replaced. A failed lookup aborts construction,
     * so every existing instance holds a cipher.
     */
    private Cipher cipher;

    protected AbstractCipher(String algorithm)
        throws XSecurityException
    {
        try
        {
            cipher = Cipher.getInstance(algorithm);
        }
        catch (GeneralSecurityException gsex)
        {
            // Checked lookup failures, such as an unknown algorithm or provider, are wrapped so
            // callers deal with a single exception type.
            throw new XSecurityException(gsex);
        }
    }

    protected AbstractCipher(String algorithm, String provider)
        throws XSecurityException
    {
        try
        {
            cipher = Cipher.getInstance(algorithm, provider);
        }
        catch (GeneralSecurityException gsex)
        {
            throw new XSecurityException(gsex);
        }
    }

    public String getAlgorithm()
    {
        return getCipher().getAlgorithm();
    }

    protected String getAlgorithmInfo()
    {
        Cipher cipher = getCipher();

        StringBuilder sb = new StringBuilder();

        // Each property is read in its own try block. A ProviderException on one property
        // therefore leaves only that field as "n/a", giving for example "Algorithm: X, provider:
        // Y, block size: n/a".
        String algorithm = "n/a";
        try
        {
            algorithm = cipher.getAlgorithm();
        }
        catch (ProviderException pex)
        {
            if (log.isErrorEnabled()) log.error("Error determining algorithm name.", pex);
        }

        String provider = "n/a";
        try
        {
            provider = cipher.getProvider().toString();
        }
        catch (ProviderException pex)
        {
            if (log.isErrorEnabled()) log.error("Error determining algorithm provider.", pex);
        }
 
        String blockSize = "n/a";
        try
        {
            blockSize = Integer.toString(cipher.getBlockSize());
        }
        catch (ProviderException pex)
        {
            if (log.isErrorEnabled()) log.error("Error determining algorithm block size.", pex);
        }

        sb.append("Algorithm: ").append(algorithm);
        sb.append(", provider: ").append(provider);
        sb.append(", block size: ").append(blockSize);

        return sb.toString();
    }

    protected Cipher getCipher()
    {
        return cipher;
    }
}
