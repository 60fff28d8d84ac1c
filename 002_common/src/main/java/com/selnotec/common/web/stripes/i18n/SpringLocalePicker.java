/*
 * Routes Stripes locale and character-encoding choices to two Spring beans whose names come from
 * Stripes bootstrap properties. init must run first: it reads both bean names, looks the beans up
 * through SpringContext and stores them. pickLocale and pickCharacterEncoding then pass each
 * request to those beans and log what they return. If either bean-name property is missing,
 * initialization stops with a StripesRuntimeException.
 */
package com.selnotec.common.web.stripes.i18n;

import com.selnotec.common.spring.SpringContext;

import java.util.Locale;

import javax.servlet.http.HttpServletRequest;

import net.sourceforge.stripes.config.Configuration;
import net.sourceforge.stripes.exception.StripesRuntimeException;
import net.sourceforge.stripes.localization.LocalePicker;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This class extends Stripes Locale and character encoding selection mechanism to be based on Spring beans for concrete request.
 *
 */
public class SpringLocalePicker implements LocalePicker {

    private static final Logger log = LoggerFactory.getLogger( SpringLocalePicker.class );

    /**
     * Bootstrap property names read in init; each property's value is a Spring bean name, not the
     * selector itself.
     */
    private static final String INIT_PARAM_ENCODING_SELECTOR_BEAN_NAME = "SpringLocalePicker.EncodingSelectorBeanName";
    private static final String INIT_PARAM_LOCALE_SELECTOR_BEAN_NAME = "SpringLocalePicker.LocaleSelectorBeanName";

    /**
     * Both are set only by init and stay null until it has run, so the pick methods depend on init
     * having completed.
     */
    private IRequestEncodingSelector encodingSelector;
    private IRequestLocaleSelector localeSelector;

    /**
     * @see LocalePicker#init(Configuration)
     */
    @Override
    public void init( Configuration configuration ) throws Exception {
        String localeSelectorBeanName = configuration.getBootstrapPropertyResolver().getProperty( INIT_PARAM_LOCALE_SELECTOR_BEAN_NAME );
        // The locale selector is resolved first, so when both properties are absent the exception
        // names only the locale property.
        if (localeSelectorBeanName == null) {
            throw new StripesRuntimeException("Missing required " + INIT_PARAM_LOCALE_SELECTOR_BEAN_NAME + " init parameter.");
        } else {
            localeSelector = SpringContext.getCurrent().getBean( localeSelectorBeanName, IRequestLocaleSelector.class );
        }

        String encodingSelectorBeanName = configuration.getBootstrapPropertyResolver().getProperty( INIT_PARAM_ENCODING_SELECTOR_BEAN_NAME );
        if (encodingSelectorBeanName == null) {
            throw new StripesRuntimeException("Missing required " + INIT_PARAM_ENCODING_SELECTOR_BEAN_NAME + " init parameter.");
        } else {
            encodingSelector = SpringContext.getCurrent().getBean( encodingSelectorBeanName, IRequestEncodingSelector.class );
        }

        if ( log.isInfoEnabled() )
            log.info( "Successfully initialized {}, locale selector: {}, encoding selector: {}", getClass().getName(), localeSelector, encodingSelector );
    }

    @Override
    public String pickCharacterEncoding( HttpServletRequest req, Locale locale ) {
        String encoding = encodingSelector.getEncodingForRequest( req, locale );

        // A null encoding from the selector is returned as null, so this picker chooses no
        // encoding for the request; only the log message differs between the branches.
        if ( encoding == null ) {
            if ( log.isDebugEnabled() )
                log.debug( "Picked no character encoding for: {} and locale: {}", req.getServletPath(), locale );

            return null;
        } else {
            if ( log.isDebugEnabled() )
                log.debug( "Picked character encoding: {} for: {} and locale: {}", encoding, req.getServletPath(), locale );

            return encoding;
        }
    }

    /**
     * @see LocalePicker#pickLocale(HttpServletRequest)
     */
    @Override
    public Locale pickLocale( HttpServletRequest req ) {
        // The result is not checked, so whatever the selector returns, including null, goes
        // straight back to Stripes.
        Locale locale = localeSelector.getLocaleForRequest( req );

        if ( log.isDebugEnabled() )
            log.debug( "Picked locale: {} for: {}", locale, req.getServletPath() );

        return locale;
    }
}
