/*
 * Answers Stripes error-message and form-field lookups from one Spring MessageSource bean. The
 * bean is named by a bootstrap property and resolved in init, which must run before any bundle is
 * requested. Bundles are built lazily, cached per locale, and shared by both lookup kinds. Each
 * bundle wraps the message source in a subclass that changes what happens on a missed lookup: for
 * "@."-prefixed keys it returns the key itself and logs a warning. For keys that look like a
 * validation error of the current action bean, it logs a warning but still returns null.
 */
package com.selnotec.common.web.stripes.i18n;

import com.selnotec.common.spring.SpringContext;
import com.selnotec.common.text.StringUtils;
import com.selnotec.common.web.RequestResponseThreadLocal;
import com.selnotec.common.web.stripes.StripesUtils;

import java.util.Enumeration;
import java.util.HashSet;
import java.util.Locale;
import java.util.Map;
import java.util.MissingResourceException;
import java.util.ResourceBundle;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import net.sourceforge.stripes.action.ActionBean;
import net.sourceforge.stripes.config.Configuration;
import net.sourceforge.stripes.exception.StripesRuntimeException;
import net.sourceforge.stripes.localization.LocalizationBundleFactory;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.context.MessageSource;
import org.springframework.context.support.MessageSourceResourceBundle;

/**
 * {@code LocalizationBundleFactory} implementation that delegates all Stripes localization requests to a Spring
 * based {@code MessageSource} instance that is obtained from Spring application context as a specified bean.
 *
 */
public class SpringLocalizationBundleFactory implements LocalizationBundleFactory {

    private static final Logger log = LoggerFactory.getLogger( SpringLocalizationBundleFactory.class );

    private static final String INIT_PARAM_MESSAGE_SOURCE_BEAN_NAME = "SpringLocalizationBundleFactory.MessageSourceBeanName";
    /**
     * Last key segments that mark a Stripes validation error message; a missed lookup triggers a
     * warning only when the key ends in one of these. The static block fills the set once, and it
     * is only read afterward.
     */
    private static final Set<String> STRIPES_VALIDATION_ERROR_NAMES = new HashSet<>();

    private MessageSource messageSourceBean;
    /**
     * One bundle per locale, added on first request; ConcurrentHashMap lets request threads read
     * and add entries at the same time.
     */
    private Map<Locale, ResourceBundle> resourceBundles = new ConcurrentHashMap<>();

    static {
        STRIPES_VALIDATION_ERROR_NAMES.add( "invalidNumber" );
        STRIPES_VALIDATION_ERROR_NAMES.add( "outOfRange" );
        STRIPES_VALIDATION_ERROR_NAMES.add( "notAnEnumeratedValue" );
        STRIPES_VALIDATION_ERROR_NAMES.add( "invalidURL" );
        STRIPES_VALIDATION_ERROR_NAMES.add( "invalidDate" );
        STRIPES_VALIDATION_ERROR_NAMES.add( "invalidEmail" );
        STRIPES_VALIDATION_ERROR_NAMES.add( "valueNotPresent" );
        STRIPES_VALIDATION_ERROR_NAMES.add( "valueTooShort" );
        STRIPES_VALIDATION_ERROR_NAMES.add( "valueTooLong" );
        STRIPES_VALIDATION_ERROR_NAMES.add( "valueBelowMinimum" );
        STRIPES_VALIDATION_ERROR_NAMES.add( "valueAboveMaximum" );
        STRIPES_VALIDATION_ERROR_NAMES.add( "valueDoesNotMatch" );
        STRIPES_VALIDATION_ERROR_NAMES.add( "valueFailedExpression" );
    }

    /**
     * @see LocalizationBundleFactory#getErrorMessageBundle(Locale)
     */
    @Override
    public ResourceBundle getErrorMessageBundle( Locale locale ) throws MissingResourceException {
        ResourceBundle resourceBundle = resourceBundles.get( locale );

        // The first request for a locale builds the bundle and later requests reuse it, so the
        // cache grows by one entry for each distinct locale seen.
        if ( resourceBundle == null )
        {
            resourceBundle = new MyResourceBundle( messageSourceBean, locale );
            resourceBundles.put( locale, resourceBundle );
        }

        return resourceBundle;
    }

    /**
     * @see LocalizationBundleFactory#getFormFieldBundle(Locale)
     */
    @Override
    public ResourceBundle getFormFieldBundle( Locale locale ) throws MissingResourceException {
        // Form field names and error messages resolve through the same cached bundle and therefore
        // the same message source.
        return getErrorMessageBundle( locale );
    }

    /**
     * @see LocalizationBundleFactory#init(Configuration)
     */
    @Override
    public void init( Configuration configuration ) throws Exception {
        String messageSourceBeanName = configuration.getBootstrapPropertyResolver()
                                                    .getProperty( INIT_PARAM_MESSAGE_SOURCE_BEAN_NAME );

        // A null, empty or whitespace-only name fails here, before any bean lookup is attempted.
        if ( StringUtils.isBlank( messageSourceBeanName ) ) {
            throw new StripesRuntimeException("Missing required " + INIT_PARAM_MESSAGE_SOURCE_BEAN_NAME + " init parameter.");
        }

        messageSourceBean = SpringContext.getCurrent().getBean( messageSourceBeanName, MessageSource.class );

        if ( messageSourceBean == null ) {
            throw new StripesRuntimeException("MessageSource bean: " + messageSourceBeanName + " not found in Spring application context");
        }

        if ( log.isInfoEnabled() ) {
            log.info( "Successfully initialized {}, Spring message source: {}", getClass().getName(), messageSourceBean );
        }
    }

    private static class MyResourceBundle extends MessageSourceResourceBundle {

        private MyResourceBundle( MessageSource messageSource, Locale locale ) {
            super( messageSource, locale );
        }

        @Override
        public Enumeration<String> getKeys() {
            return super.getKeys();
        }

        @Override
        protected Object handleGetObject( String code ) {

            // On a miss, a "@." key returns the key string itself, so the page shows the raw key
            // and ResourceBundle.getObject does not throw MissingResourceException; a warning is
            // logged.
            if ( code.startsWith( "@." ) ) {
                // detect and log missing Stripes i18n keys

                Object msg = super.handleGetObject( code );
                if ( msg == null ) {
                    if ( log.isWarnEnabled() ) {
                        log.warn( "Missing Stripes i18n resource key: {}, locale: {}", code, getLocale() );
                    }

                    return code;
                }

                return msg;
            }

            // For all other keys a miss still returns null, so the caller sees the key as missing;
            // the block below only decides whether to log a warning.
            Object msg = super.handleGetObject( code );
            if ( msg == null ) {
                // possibly a missing Stripes validation error message

                ActionBean actionBean = StripesUtils.getCurrentActionBean( RequestResponseThreadLocal.getRequest() );
                // Only keys that begin with the current action bean's class name are checked, e.g.
                // "com.example.OrderAction.email.valueNotPresent" during an OrderAction request.
                if ( actionBean != null && code.startsWith( actionBean.getClass().getName() ) ) {

                    // Takes the text after the last dot; in the example that is "valueNotPresent",
                    // which is in the set, so a warning is logged. A key ending in a dot has no
                    // suffix and is skipped.
                    int i = code.lastIndexOf( '.' );
                    if ( i > 0 && code.length() > i+1 ) {
                        String errorName = code.substring( i+1 );
                        if ( STRIPES_VALIDATION_ERROR_NAMES.contains( errorName ) ) {
                            // Stripes validation error name

                            if ( log.isWarnEnabled() ) {
                                log.warn( "Missing Stripes i18n resource key: {}, locale: {}", code, getLocale() );
                            }
                        }
                    }
                }
            }

            // Either the resolved message or null on a miss, whether or not a warning was logged.
            return msg;
        }

    }
}
