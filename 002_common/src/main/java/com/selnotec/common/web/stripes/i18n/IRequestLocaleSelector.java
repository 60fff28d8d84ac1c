package com.selnotec.common.web.stripes.i18n;

import java.util.List;
import java.util.Locale;

import javax.servlet.http.HttpServletRequest;

/**
 * A strategy that governs the way how we select the locale for a Web request.
 *
 */
public interface IRequestLocaleSelector {

    /**
     * Returns a locale for the specified request.
     *
     * @param req the current request
     * @return the Locale selected for the request
     */
    public Locale getLocaleForRequest( HttpServletRequest req );

    /**
     * Return list of supported locales.
     *
     * @return supported locales
     */
    public List<Locale> getSupportedLocales();
}
