/*
 * Supplies a Spring bean holding one X.509 certificate loaded from a configured resource. After
 * setResource is injected, createInstance opens the resource URL, lets a standard
 * CertificateFactory decode the stream, and returns the result as the bean.
 */
package com.selnotec.common.security.spring;

import com.selnotec.common.io.IOUtils;

import java.io.InputStream;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Required;
import org.springframework.beans.factory.config.AbstractFactoryBean;
import org.springframework.core.io.Resource;

public class X509CertificateFactoryBean extends AbstractFactoryBean<X509Certificate>
{
    private static final Logger log = LoggerFactory.getLogger(X509CertificateFactoryBean.class);

    private Resource resource;

    public Class<?> getObjectType()
    {
        return (X509Certificate.class);
    }

    @Required
    public void setResource(Resource resource)
    {
        this.resource = resource;
    }

    @Override
    protected X509Certificate createInstance() throws Exception
    {
        CertificateFactory certFactory = CertificateFactory.getInstance("X.509");

        InputStream certIns = resource.getURL().openStream();

        try
        {
            // generateCertificate reads the first certificate in the stream, in DER or PEM form,
            // and the cast is needed because it returns the general Certificate type.
            return ((X509Certificate) certFactory.generateCertificate(certIns));
        }
        finally
        {
            IOUtils.close(certIns);
        }
    }
}
