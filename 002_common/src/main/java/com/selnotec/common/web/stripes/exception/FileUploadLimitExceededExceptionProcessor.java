package com.selnotec.common.web.stripes.exception;

import com.selnotec.common.text.StringUtils;
import com.selnotec.common.web.WebUtils;
import com.selnotec.common.web.stripes.action.system.RedirectAction;
import com.selnotec.common.web.stripes.msg.MessagesUtils;

import java.io.IOException;
import java.util.Locale;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import net.sourceforge.stripes.controller.FileUploadLimitExceededException;
import net.sourceforge.stripes.controller.FlashScope;
import net.sourceforge.stripes.controller.StripesFilter;
import net.sourceforge.stripes.controller.StripesRequestWrapper;
import net.sourceforge.stripes.util.UrlBuilder;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This class is responsible for preparing error message for the user when Stripes throws {@code FileUploadLimitExceededException}
 * during its request processing. It then redirects given user back to either to the referrer URL or to the configured fallback
 * recovery page with mentioned error message. The error messages are stored in the flash scope so that they can be shown
 * to the user on the page the user is redirected to.
 *
 */
class FileUploadLimitExceededExceptionProcessor {

    private static final Logger log = LoggerFactory.getLogger( FileUploadLimitExceededExceptionProcessor.class);

    private static final String FILE_UPLOAD_LIMIT_EXCEEDED_MSG_KEY = "@.error.fileUploadLimitExceeded";

    private static final Integer FILE_UPLOAD_LIMIT_EXCEEDED_REDIRECT_TIMEOUT = 10;

    private String fallbackRecoveryPage;

    /**
     * Creates an instance of {@code FileUploadLimitExceededExceptionProcessor} with specific fallback recovery page URL.
     *
     * @param fallbackRecoveryPage An URL the user will be redirected to if the referrer URL does not exist.
     */
    protected FileUploadLimitExceededExceptionProcessor( String fallbackRecoveryPage ) {
        this.fallbackRecoveryPage = fallbackRecoveryPage;
    }

    /**
     * This method first decides to which URL should be user redirected and than sends him back there.
     *
     * @param exc The exception instance to handle.
     * @param req The current request.
     * @param res The current response.
     * @throws javax.servlet.ServletException Declared by the exception handling contract.
     */
    public void process( FileUploadLimitExceededException exc, HttpServletRequest req, HttpServletResponse res ) throws ServletException {
        if ( log.isWarnEnabled() )
            log.warn( "Exceeded file upload limit with: {} bytes, the maximum is: {} bytes." , exc.getPosted(), exc.getMaximum() );

        // maximum size in megabytes
        long maxSize = exc.getMaximum() / 1048576L;

        //Localization lookup needs request to store locale, due to that, default and more usable constructor cannot be used.
        StripesRequestWrapper wrapper = new StripesRequestWrapper( req )
        {
            @Override
            protected void constructMultipartWrapper( HttpServletRequest request ) {
                Locale locale = StripesFilter.getConfiguration().getLocalePicker().pickLocale( request );
                setLocale( locale );
            }
        };

        // Add error message, that there was issue with file upload. RedirectAction adds the info, that user will be redirect and timeout of the redirection.
        String recoveryUrl = getRecoveryPage( req );
        MessagesUtils.addLocalizedAppError(wrapper, FILE_UPLOAD_LIMIT_EXCEEDED_MSG_KEY, maxSize );

        //Redirect the user back to the referrer URL with configured timeout. If the referrer URL is blank, redirect him to
        // configured fallback URL.
        UrlBuilder autoRedirectUrl = new UrlBuilder( Locale.US, RedirectAction.class, false );
        autoRedirectUrl.addParameter( "target", recoveryUrl );
        autoRedirectUrl.addParameter( "timeout", FILE_UPLOAD_LIMIT_EXCEEDED_REDIRECT_TIMEOUT );

        autoRedirectUrl.addParameter( "__fsk", FlashScope.getCurrent( wrapper, true ).key() );

        try {
            if ( log.isInfoEnabled() )
                log.info( "Recovering from {} by redirecting user to: {}", exc, autoRedirectUrl );

            WebUtils.redirect( req.getContextPath() + autoRedirectUrl, res );
        } catch ( IOException e ) {
            if ( log.isErrorEnabled() )
                log.error( "Error redirecting after handling: {}", exc.toString(), e );
        }
    }

    /**
     * This method decides to which URL should be user redirected.
     *
     * @param req The current request.
     * @return The redirect URL.
     */
    protected String getRecoveryPage( HttpServletRequest req ) {
        String referrerUrl = WebUtils.getReferrerUrl( req );

        String recoveryPage;
        if ( StringUtils.isBlank( referrerUrl ) )
        {
            recoveryPage = fallbackRecoveryPage;

            if ( log.isInfoEnabled() )
            {
                log.info( "No referrer URL is available, user will be redirected to the configured fallback recovery page: {}", recoveryPage );
            }
        }
        else
        {
            recoveryPage = referrerUrl;

            if ( log.isInfoEnabled() )
            {
                log.info( "Referrer URL is available, user will be redirected to the referrer URL: {}", recoveryPage );
            }
        }

        return recoveryPage;
    }
}
