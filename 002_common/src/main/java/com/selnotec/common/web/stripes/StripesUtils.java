package com.selnotec.common.web.stripes;

import com.selnotec.common.CommonConst;

import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

import net.sourceforge.stripes.action.ActionBean;
import net.sourceforge.stripes.controller.ActionResolver;
import net.sourceforge.stripes.controller.StripesFilter;
import net.sourceforge.stripes.util.UrlBuilder;
import net.sourceforge.stripes.validation.ValidationError;
import net.sourceforge.stripes.validation.ValidationErrors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This class contains reusable Stripes related utility methods.
 *
 */
public final class StripesUtils {

    /**
     * Unused by the methods shown.
     */
    private static final Logger log = LoggerFactory.getLogger(StripesUtils.class);

    /**
     * Static utility holder; not instantiable.
     */
    private StripesUtils() {
    }

    /**
     * Builds a <code>String</code> listing all validation error messages in <code>validationErrors</code>.
     *
     * @param validationErrors validation error messages
     * @param locale           locale
     * @return string with all validation errors or an empty string if <code>validationErrors</code>
     *         is an empty collection.
     */
    public static String dumpValidationErrors(ValidationErrors validationErrors, Locale locale) {
        // An empty ValidationErrors yields "". Messages are localized with the given locale, in
        // the iteration order of the map.
        StringBuilder dump = new StringBuilder();
        for (List<ValidationError> errors : validationErrors.values()) {
            Iterator<ValidationError> errorIter = errors.iterator();
            while (errorIter.hasNext()) {
                // The newline goes before every message but the first, across fields too, so there
                // is no trailing newline.
                if (dump.length() > 0) dump.append(CommonConst.NL);
                dump.append(errorIter.next().getMessage(locale));
            }
        }
        return dump.toString();
    }

    /**
     * Returns the {@link ActionBean} class that is bound to the specified <code>bindingUrl</code> by the
     * configured {@link net.sourceforge.stripes.controller.ActionResolver}.
     *
     * @param bindingUrl the URL binding pattern (i.e. '/action/admin/addUser')
     * @return the <code>ActionBean</code> class that is bound to the specified <code>bindingUrl</code>.
     */
    public static Class<? extends ActionBean> getActionBeanType(String bindingUrl) {
        // Uses the static Stripes configuration, so this only works once StripesFilter has been
        // initialized.
        ActionResolver resolver = StripesFilter.getConfiguration().getActionResolver();
        return resolver.getActionBeanType(bindingUrl);
    }

    /**
     * Returns the action bean stored in the <code>actionBean</code> attribute of the specified request.
     *
     * @param req HTTP web request
     * @return current action bean
     */
    @SuppressWarnings("unchecked")
    public static <T extends ActionBean> T getCurrentActionBean(HttpServletRequest req) {
        // Unchecked cast. Returns null when no bean is bound. A type mismatch surfaces as
        // ClassCastException at the caller's assignment, not here.
        return (T) req.getAttribute("actionBean");
    }

    /**
     * Returns a Stripes URL binding for the specific combination of <code>beanType</code> and <code>eventName</code>.
     * For example, <code>getUrlBinding(UserAdminBean.class, "edit")</code> may return
     * <code>/action/user-admin/edit</code> URL.
     *
     * @param beanType  action bean type
     * @param eventName event name
     * @param <T>       action bean type
     * @return URL binding
     */
    public static <T extends ActionBean> String getUrlBinding(Class<T> beanType, String eventName) {
        // No parameters, so the result is just the binding plus any event.
        return getUrlBinding(beanType, eventName, Collections.EMPTY_MAP);
    }

    /**
     * Returns a Stripes URL binding for the specific combination of <code>beanType</code> and <code>eventName</code> and
     * <code>params</code>. For example, <code>getUrlBinding(UserAdminBean.class, "edit", ["user", "userA"])</code>
     * may return <code>/action/user-admin/edit?user=userA</code> URL.
     *
     * @param beanType  action bean type
     * @param eventName event name
     * @param params    parameters
     * @param <T>       action bean type
     * @return URL binding
     */
    public static <T extends ActionBean> String getUrlBinding(Class<T> beanType, String eventName, Map<?, ?> params) {
        // Not for page embedding, so parameter separators are left unescaped.
        UrlBuilder urlBuilder = new UrlBuilder(Locale.US, beanType, false);
        urlBuilder.setEvent(eventName);
        urlBuilder.addParameters(params);
        return urlBuilder.toString();
    }

    /**
     * Returns a Stripes binding for the specified <code>beanType</code>.
     *
     * @param beanType action bean type
     * @param <T>      action bean type
     * @return URL binding
     */
    public static <T extends ActionBean> String getUrlBinding(Class<T> beanType) {
        return getUrlBinding(beanType, null);
    }

    /**
     * Unbinds currently bound action bean with session scope from session attribute. The URL binding of the
     * action bean class is used as the session attribute name.
     *
     * @param req web request
     */
    public static void unbindCurrentSessionScopeActionBean(HttpServletRequest req) {
        // Requires a current action bean. If the attribute is absent, the null bean makes getClass
        // throw NullPointerException.
        unbindSessionScopeActionBean(req, getCurrentActionBean(req));
    }

    /**
     * Unbinds action bean with session scope from session. The URL binding of the action bean class is used
     * as the session attribute name.
     *
     * @param req        web request
     * @param actionBean action bean
     */
    public static <T extends ActionBean> void unbindSessionScopeActionBean(HttpServletRequest req, T actionBean) {
        // getSession() creates a session if none exists, so calling this without a session still
        // allocates one.
        HttpSession session = req.getSession();

        // The binding is built without an event or parameters, so it must equal the attribute name
        // used when the bean was stored.
        String urlBinding = getUrlBinding(actionBean.getClass());

        session.removeAttribute(urlBinding);
    }
}
