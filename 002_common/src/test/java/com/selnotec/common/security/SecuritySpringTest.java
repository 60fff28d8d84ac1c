/*
 * Tests the security helpers end to end. A Spring XML context builds certificates, RSA private
 * keys in two encodings and a request parameter encryptor. The algorithm property editors map enum
 * constant names to constants. A servlet context listener inserts a JCA provider at a configured
 * position and removes it on shutdown. Because that last test changes JVM-wide state in
 * java.security.Security, it removes the provider in a finally block whatever the assertions do.
 */
package com.selnotec.common.security;

import java.security.PrivateKey;
import java.security.Provider;
import java.security.Security;
import java.security.cert.X509Certificate;
import java.security.interfaces.RSAPrivateKey;
import java.util.Set;

import com.selnotec.common.security.crypto.AsymmetricCipherAlgorithm;
import com.selnotec.common.security.crypto.MessageDigestAlgorithm;
import com.selnotec.common.security.crypto.SymmetricCipherAlgorithm;
import com.selnotec.common.spring.editor.AsymmetricCipherAlgorithmPropertyEditor;
import com.selnotec.common.spring.editor.MessageDigestAlgorithmPropertyEditor;
import com.selnotec.common.spring.editor.SymmetricCipherAlgorithmPropertyEditor;
import com.selnotec.common.web.listener.security.RegisterSecurityProviderContextListener;
import com.selnotec.common.web.stripes.type.RequestParamEncryptor;
import javax.servlet.ServletContextEvent;

import net.sourceforge.stripes.mock.MockServletContext;
import org.junit.Test;
import org.springframework.context.support.GenericXmlApplicationContext;

import static org.junit.Assert.*;

public class SecuritySpringTest
{
  @Test
  public void certificatesKeysAndEditorsInASpringContext()
    throws Exception
  {
    // Try-with-resources closes the context, so its beans are destroyed when the block ends; each
    // bean name used below must exist in that XML file.
    try ( GenericXmlApplicationContext ctx = new GenericXmlApplicationContext( "classpath:com/selnotec/common/security/security-context.xml" ) )
    {
      X509Certificate cert = ctx.getBean( "certificate", X509Certificate.class );
      assertEquals( "O=Selnotec,CN=Test One", cert.getSubjectX500Principal().getName() );
      // The certificates bean is checked only by its size, two entries.
      assertEquals( 2, ctx.getBean( "certificates", Set.class ).size() );

      RSAPrivateKey pkcs1 = (RSAPrivateKey) ctx.getBean( "pkcs1Key", PrivateKey.class );
      RSAPrivateKey pkcs8 = (RSAPrivateKey) ctx.getBean( "pkcs8Key", PrivateKey.class );
      // Equal moduli show that the PKCS#1 and the PKCS#8 readers produced the same RSA key;
      // comparing with the certificate's public key also ties that key to the certificate.
      assertEquals( pkcs1.getModulus(), pkcs8.getModulus() );
      assertEquals( ( (java.security.interfaces.RSAPublicKey) cert.getPublicKey() ).getModulus(), pkcs1.getModulus() );

      RequestParamEncryptor encryptor = ctx.getBean( "requestParamEncryptor", RequestParamEncryptor.class );
      // Only the round trip is checked; the encrypted form itself is never inspected.
      assertEquals( "x", encryptor.decrypt( encryptor.encrypt( "x" ) ) );
    }
  }

  @Test
  public void algorithmPropertyEditors()
  {
    SymmetricCipherAlgorithmPropertyEditor symmetric = new SymmetricCipherAlgorithmPropertyEditor();
    // The editors take enum constant names, so the text uses underscores.
    symmetric.setAsText( "BLOWFISH_256" );
    assertEquals( SymmetricCipherAlgorithm.BLOWFISH_256, symmetric.getValue() );
    assertEquals( "BLOWFISH_256", symmetric.getAsText() );

    AsymmetricCipherAlgorithmPropertyEditor asymmetric = new AsymmetricCipherAlgorithmPropertyEditor();
    asymmetric.setAsText( "RSA_2048" );
    assertEquals( AsymmetricCipherAlgorithm.RSA_2048, asymmetric.getValue() );

    MessageDigestAlgorithmPropertyEditor digest = new MessageDigestAlgorithmPropertyEditor();
    digest.setAsText( "SHA_512" );
    assertEquals( MessageDigestAlgorithm.SHA_512, digest.getValue() );
    // "SHA-512" is the JCA algorithm name, yet it is rejected, which shows the editor parses
    // constant names and not algorithm names.
    assertThrows( IllegalArgumentException.class, () -> digest.setAsText( "SHA-512" ) );
  }

  /** A provider of its own, so that registering it leaves the JVM's crypto providers as they are. */
  public static class TestProvider extends Provider
  {
    public TestProvider()
    {
      // Security.getProvider and Security.removeProvider find the provider by the name passed
      // here.
      super( "SelnotecTest", 1.0, "test provider" );
    }
  }

  @Test
  public void contextListenerRegistersTheConfiguredProvider()
  {
    MockServletContext servletCtx = new MockServletContext( "test" );
    servletCtx.addInitParameter( RegisterSecurityProviderContextListener.INIT_PARAM_CONFIG_IMPL, TestProvider.class.getName() );
    // Provider positions are one-based as in Security.insertProviderAt, so position 2 puts the
    // provider at array index 1, which is where it is expected below.
    servletCtx.addInitParameter( RegisterSecurityProviderContextListener.INIT_PARAM_CONFIG_POSITION, "2" );
    RegisterSecurityProviderContextListener listener = new RegisterSecurityProviderContextListener();
    listener.contextInitialized( new ServletContextEvent( servletCtx ) );
    try
    {
      assertSame( TestProvider.class, Security.getProvider( "SelnotecTest" ).getClass() );
      assertEquals( "SelnotecTest", Security.getProviders()[1].getName() );

      // a stopped application takes its provider away with it
      listener.contextDestroyed( new ServletContextEvent( servletCtx ) );
      assertNull( Security.getProvider( "SelnotecTest" ) );
    }
    finally
    {
      // Cleans up when an assertion fails before contextDestroyed runs; removing a provider that
      // is not registered does nothing.
      Security.removeProvider( "SelnotecTest" );
    }
  }
}
