package com.selnotec.common.web.stripes.i18n;

import com.selnotec.common.i18n.CurrencyCode;
import com.selnotec.common.i18n.I18n;

import java.io.IOException;
import java.util.Locale;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.PageContext;
import javax.servlet.jsp.tagext.SimpleTagSupport;

/**
 * Custom tag for outputting of decimal prices.
 *
 */
public class FormatPriceTag extends SimpleTagSupport {

    private double amount;
    private CurrencyCode currencyCode;
    private int fractionDigits;
    private boolean useLongFormat;

    /**
     * @see SimpleTagSupport#doTag()
     */
    @Override
    public void doTag() throws JspException, IOException {
        PageContext pageCtx = (PageContext) getJspContext();
        Locale locale = pageCtx.getRequest().getLocale();
        I18n i18n = new I18n( locale );

        String result = useLongFormat ? i18n.formatPriceLong( amount, currencyCode, fractionDigits ) :
                i18n.formatPrice( amount, currencyCode, fractionDigits );

        pageCtx.getOut().write( result );
    }

    /**
     * Sets price value.
     *
     * @param amount price value
     */
    public void setAmount( double amount ) {
        this.amount = amount;
    }

    /**
     * Sets currency code used for price formatting.
     *
     * @param currencyCode currency code
     */
    public void setCurrencyCode( CurrencyCode currencyCode ) {
        this.currencyCode = currencyCode;
    }

    /**
     * Sets fraction digits.
     *
     * @param fractionDigits number of fraction digits
     */
    public void setFractionDigits( int fractionDigits ) {
        this.fractionDigits = fractionDigits;
    }

    /**
     * Sets long format information.
     *
     * @param useLongFormat long format if true, short format otherwise
     */
    public void setUseLongFormat( boolean useLongFormat ) {
        this.useLongFormat = useLongFormat;
    }
}
