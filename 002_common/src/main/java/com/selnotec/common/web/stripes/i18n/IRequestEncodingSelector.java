package com.selnotec.common.web.stripes.i18n;

import java.util.Locale;

import javax.servlet.http.HttpServletRequest;

/**
 * A strategy that governs the way how we select the character encoding for a Web request.
 */
public interface IRequestEncodingSelector {

    /**
     * Returns the character encoding for the specified request.
     *
     * @param req    the current request
     * @param locale the locale picked for the request
     * @return the encoding selected for the request, or {@code null} for none
     */
    public String getEncodingForRequest( HttpServletRequest req, Locale locale );
}
