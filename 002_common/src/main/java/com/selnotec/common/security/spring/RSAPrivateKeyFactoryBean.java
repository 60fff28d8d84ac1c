/*
 * Supplies a Spring bean holding a private key read from a PEM resource. The container injects the
 * resource through setResource and then calls createInstance, which parses the key once for each
 * creation.
 */
package com.selnotec.common.security.spring;

import com.selnotec.common.io.IOUtils;
import com.selnotec.common.security.SecurityUtils;

import java.io.InputStreamReader;
import java.io.Reader;
import java.security.PrivateKey;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Required;
import org.springframework.beans.factory.config.AbstractFactoryBean;
import org.springframework.core.io.Resource;

public class RSAPrivateKeyFactoryBean extends AbstractFactoryBean<PrivateKey>
{
    private static final Logger log = LoggerFactory.getLogger(RSAPrivateKeyFactoryBean.class);

    private Resource resource;

    public Class<?> getObjectType()
    {
        return (PrivateKey.class);
    }

    @Required
    public void setResource(Resource resource)
    {
        this.resource = resource;
    }

    @Override
    protected PrivateKey createInstance() throws Exception
    {
        // No charset is passed, so the reader decodes the resource with the platform default
        // charset.
        Reader reader = new InputStreamReader(resource.getURL().openStream());

        try
        {
            return (SecurityUtils.privateKeyFromPEM(reader));
        }
        finally
        {
            // Closed in finally so the stream is released even when PEM parsing throws.
            IOUtils.close(reader);
        }
    }
}
