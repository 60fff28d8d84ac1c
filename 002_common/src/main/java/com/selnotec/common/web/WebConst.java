package com.selnotec.common.web;

/**
 * <p><code>WebConst</code> defines constants that are web-related, HTTP, URL, etc.</p>
 */
public interface WebConst
{
    /** Name of the JSESSIONID cookie. */
    String COOKIE_JSESSIONID = "JSESSIONID";

    /**
     * Name of the context attribute that holds temporary directory reference defined by an application server.
     */
    String CTXATTR_TEMP_DIR = "javax.servlet.context.tempdir";

    /** XHTML document type declaration. */
    String DOCTYPE_XHTML = "<!DOCTYPE html PUBLIC \"-//W3C//DTD XHTML 1.1//EN\" \"http://www.w3.org/TR/xhtml11/DTD/xhtml11.dtd\">";

    /** Name of the request attribute that holds the exception related to an error handled by an error handling page. */
    String REQATTR_JAVAX_ERROR_EXCEPTION = "javax.servlet.error.exception";

    /** Name of the request attribute that holds an error message related to an error handled by an error handling page. */
    String REQATTR_JAVAX_ERROR_MESSAGE = "javax.servlet.error.message";

    /** Name of the request attribute that holds a request_uri related to an error handled by an error handling page. */
    String REQATTR_JAVAX_ERROR_REQUEST_URI = "javax.servlet.error.request_uri";

    /** Name of the request attribute that holds a servlet name related to an error handled by an error handling page. */
    String REQATTR_JAVAX_ERROR_SERVLET_NAME = "javax.servlet.error.servlet_name";

    /** Name of the request attribute that holds a status code related to an error handled by an error handling page. */
    String REQATTR_JAVAX_ERROR_STATUS_CODE = "javax.servlet.error.status_code";

    /** Name of the request attribute that holds the original forwarded request_uri. */
    String REQATTR_JAVAX_FORWARD_URI = "javax.servlet.forward.request_uri";

    /** Name of the request attribute that holds the original included request_uri. */
    String REQATTR_JAVAX_INCLUDE_URI = "javax.servlet.include.request_uri";

    /** URI path separator. */
    char URI_PATH_SEPARATOR = '/';

    /** URL hostname separator. */
    String URL_HOST_SEPARATOR = "//";

    /** Port number separator. */
    String URL_PORT_SEPARATOR = ":";

    /** The standard HTTP scheme. */
    String URL_SCHEME_HTTP = "http";

    /** The standard HTTPS scheme. */
    String URL_SCHEME_HTTPS = "https";

    /** URL scheme separator. */
    String URL_SCHEME_SEPARATOR = ":";

    /** The standard HTTP port. */
    int URL_STANDARD_PORT_HTTP = 80;

    /** The standard HTTPS port. */
    int URL_STANDARD_PORT_HTTPS = 443;
}
