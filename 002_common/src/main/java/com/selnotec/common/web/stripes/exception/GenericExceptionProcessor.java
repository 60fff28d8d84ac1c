/*
 * Handles any other request failure by logging it at error level with its stack trace and
 * forwarding to a configured generic error page.
 */
package com.selnotec.common.web.stripes.exception;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Logs an exception and forwards the request to the generic error page.
 */
class GenericExceptionProcessor {

    private static final Logger log = LoggerFactory.getLogger( GenericExceptionProcessor.class );

    private String errorPageGeneric;

    protected GenericExceptionProcessor( String errorPageGeneric ) {
        this.errorPageGeneric = errorPageGeneric;
    }

    public void process( Throwable exc, HttpServletRequest req, HttpServletResponse res ) throws ServletException, IOException {
        // The guard means the concatenated message is built only when error logging is on; passing
        // the exception as the last argument logs its stack trace.
        if ( log.isErrorEnabled() )
            log.error( "Error processing request: " + req.getRequestURI() + ", forwarding to: " + errorPageGeneric, exc );

        // Forwarding reuses the same request and response, so the error page can read request
        // attributes; the response must not be committed yet.
        req.getRequestDispatcher( errorPageGeneric ).forward( req, res );
    }
}
