/*
 * Supplies a Spring bean holding a set of X.509 certificates, one read from each configured
 * resource. createInstance reuses a single CertificateFactory for every resource; if any resource
 * fails to open or parse, the exception propagates and no set is produced.
 */
package com.selnotec.common.security.spring;

import com.selnotec.common.io.IOUtils;

import java.io.InputStream;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.HashSet;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Required;
import org.springframework.beans.factory.config.AbstractFactoryBean;
import org.springframework.core.io.Resource;

public class X509CertificateSetFactoryBean extends AbstractFactoryBean<Set<X509Certificate>>
{
    private static final Logger log = LoggerFactory.getLogger(X509CertificateSetFactoryBean.class);

    private Set<Resource> resources;

    /**
     * Reports the raw Set class, since generic type arguments are erased at runtime.
     */
    public Class<?> getObjectType()
    {
        return (Set.class);
    }

    @Required
    public void setResources(Set<Resource> resources)
    {
        this.resources = resources;
    }

    @Override
    protected Set<X509Certificate> createInstance() throws Exception
    {
        Set<X509Certificate> certs = new HashSet<X509Certificate>(resources.size());

        CertificateFactory certFactory = CertificateFactory.getInstance("X.509");

        for (Resource resource : resources)
        {
            InputStream certIns = resource.getURL().openStream();

            try
            {
                X509Certificate cert = (X509Certificate) certFactory.generateCertificate(certIns);
                // A certificate equal to one already added is not stored twice, so the set can
                // hold fewer entries than there are resources.
                certs.add(cert);
            }
            finally
            {
                IOUtils.close(certIns);
            }
        }

        return (certs);
    }
}
