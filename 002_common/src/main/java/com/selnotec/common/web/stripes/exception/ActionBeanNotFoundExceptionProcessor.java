/*
 * Handles a request for which no action bean exists by logging a warning and forwarding the
 * request to a configured not-found page; the page path is fixed at construction.
 */
package com.selnotec.common.web.stripes.exception;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Forwards a request for which no action bean exists to the not-found error page.
 */
class ActionBeanNotFoundExceptionProcessor {

    private static final Logger log = LoggerFactory.getLogger( ActionBeanNotFoundExceptionProcessor.class );

    private String errorPageActionBeanNotFound;

    protected ActionBeanNotFoundExceptionProcessor( String errorPageActionBeanNotFound ) {
        this.errorPageActionBeanNotFound = errorPageActionBeanNotFound;
    }

    /**
     * The warning names the requested URI and the target page, so a missing mapping can be traced
     * from the log.
     */
    public void process( Throwable exc, HttpServletRequest req, HttpServletResponse res ) throws ServletException, IOException {
        if ( log.isWarnEnabled() )
            log.warn( "No action bean found for: {}, forwarding to: {}", req.getRequestURI(), errorPageActionBeanNotFound );

        // A servlet forward throws IllegalStateException if the response is already committed, so
        // this must run before any output is flushed.
        req.getRequestDispatcher( errorPageActionBeanNotFound ).forward( req, res );
    }
}
