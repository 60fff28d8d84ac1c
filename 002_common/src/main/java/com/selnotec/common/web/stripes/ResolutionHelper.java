package com.selnotec.common.web.stripes;

import com.selnotec.common.CommonConst;
import com.selnotec.common.CommonUtils;
import com.selnotec.common.ex.IORTException;
import com.selnotec.common.ex.ShouldNeverHappenException;
import com.selnotec.common.io.IOUtils;
import com.selnotec.common.text.MacroExpander;
import com.selnotec.common.web.WebConst;
import com.selnotec.common.web.WebException;
import com.selnotec.common.web.WebUtils;
import com.selnotec.common.web.stripes.action.ActionBase;
import com.selnotec.common.web.stripes.action.system.RedirectAction;

import java.io.IOException;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import net.sourceforge.stripes.action.ActionBean;
import net.sourceforge.stripes.action.ActionBeanContext;
import net.sourceforge.stripes.action.ErrorResolution;
import net.sourceforge.stripes.action.ForwardResolution;
import net.sourceforge.stripes.action.RedirectResolution;
import net.sourceforge.stripes.action.Resolution;
import net.sourceforge.stripes.action.StreamingResolution;
import net.sourceforge.stripes.controller.FlashScope;
import net.sourceforge.stripes.util.UrlBuilder;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This class contains methods that create {@link Resolution}s to perform various types
 * of forwards and redirects within action beans.
 *
 */
public class ResolutionHelper {
    /**
     * Shared by all instances; only used by the debug logging inside the anonymous resolutions
     * below.
     */
    private static final Logger log = LoggerFactory.getLogger(ResolutionHelper.class);

    /**
     * Read once, in the static initializer below. If reading fails, the IORTException aborts class
     * initialization, and every later use of this class fails too.
     */
    private static final String SAFE_BREAKOUT_REDIRECT_TEMPLATE;

    private static final String SAFE_REDIRECT_TEMPLATE;

    static {
        // One reader variable serves both templates. Each block closes it in its own finally
        // before the next block reassigns it.
        Reader r = null;
        try {
            // Read as UTF-8. The generated page is also declared and sent as UTF-8.
            r = CommonUtils.getResourceAsReader("safe_breakout_redirect.template", ResolutionHelper.class, StandardCharsets.UTF_8);
            SAFE_BREAKOUT_REDIRECT_TEMPLATE = IOUtils.readFully(r);
        } catch (IOException e) {
            throw new IORTException("Error reading template.", e);
        } finally {
            // Runs whether or not the read succeeded, so a failed read does not leave the stream
            // open.
            IOUtils.close(r);
        }

        // Reuses r, which the previous finally has already closed.
        try {
            r = CommonUtils.getResourceAsReader("safe_redirect.template", ResolutionHelper.class, StandardCharsets.UTF_8);
            SAFE_REDIRECT_TEMPLATE = IOUtils.readFully(r);
        } catch (IOException e) {
            throw new IORTException("Error reading template.", e);
        } finally {
            IOUtils.close(r);
        }
    }

    /**
     * The action bean which methods will be called to create resolutions.
     */
    private ActionBase action;

    /**
     * Creates a new ResolutionHelper initialized with the specified ActionBean.
     *
     * @param action action bean
     * @param <T>    action bean type
     */
    public <T extends ActionBase> ResolutionHelper(T action) {
        this.action = action;
    }

    /**
     * Converts a possibly relative URL/path to an absolute URL.
     *
     * @param req            web request
     * @param path           possibly relative URL/path
     * @param prependContext if <code>true</code>, the context path is prepended to the path unless
     *                       it is equal to <code>/</code>; if <code>false</code>, the context path
     *                       is not prepended
     * @param scheme         specifies what URL scheme to use
     * @param port           if set to a value other than <code>-1</code>, this exact port will be used;
     *                       otherwise, use default ports if <code>scheme</code> is
     *                       {@link com.selnotec.common.web.stripes.ResolutionScheme#FORCE_HTTP} or
     *                       {@link com.selnotec.common.web.stripes.ResolutionScheme#FORCE_HTTPS}, or the port
     *                       of the current request, if
     *                       <code>scheme</code> is {@link com.selnotec.common.web.stripes.ResolutionScheme#USE_CURRENT}
     * @return absolute URL if a relative URL/path is specified in <code>path</code>;
     *         if absolute URL is specified in <code>path</code>, then it is returned as-is
     */
    private static String absoluteUrl(HttpServletRequest req, String path, boolean prependContext, ResolutionScheme scheme, int port) {
        // Only these two lowercase prefixes count as absolute. Any other input, including
        // "//host/x", goes through the relative branch and gets scheme, host and port added.
        if (path.startsWith("http://") || path.startsWith("https://")) {
            // URL is absolute, return as is
            return path;
        } else {
            // prepend context if needed
            if (prependContext) {
                String contextPath = req.getContextPath();
                // A root context path has length 0 or 1, so nothing is prepended. With context
                // "/qd", "/action/x" becomes "/qd/action/x".
                if (contextPath.length() > 1) {
                    path = contextPath + path;
                }
            }

            // URL is relative - determine requested scheme and port
            String schemeStr;
            // Port -1 means "pick a default". For example, FORCE_HTTPS with -1 gives 443, while
            // FORCE_HTTPS with 8443 keeps 8443. Switching on a null scheme throws
            // NullPointerException.
            switch (scheme) {
                case FORCE_HTTP:
                    schemeStr = "http";
                    port = port == -1 ? WebConst.URL_STANDARD_PORT_HTTP : port;
                    break;
                case FORCE_HTTPS:
                    schemeStr = "https";
                    port = port == -1 ? WebConst.URL_STANDARD_PORT_HTTPS : port;
                    break;
                case USE_CURRENT:
                    // use current scheme and port
                    schemeStr = req.isSecure() ? "https" : "http";
                    // The current port is only valid alongside the current scheme. With an
                    // explicit port, that port is used even if it does not match the scheme.
                    port = port == -1 ? req.getServerPort() : port;
                    break;
                // Reached only if ResolutionScheme gets a constant not handled here.
                default:
                    throw new ShouldNeverHappenException("Unrecognized scheme: " + scheme);
            }

            // The host comes from the request's virtual host, not from path. The query string
            // stays inside path.
            return WebUtils.createAbsoluteUrl(schemeStr, WebUtils.getVirtualHost(req), port, path, null);
        }
    }

    /**
     * getCurrent(req, false) does not create a flash scope. The "__fsk" key is added only if one
     * already exists, so the next request can locate it.
     */
    private static void maybeAddFlashScopeParamToUrl(HttpServletRequest req, UrlBuilder url) {
        FlashScope flashScope = FlashScope.getCurrent(req, false);
        if (flashScope != null) {
            Integer flashScopeKey = flashScope.key();
            url.addParameter("__fsk", flashScopeKey);
        }
    }

    /**
     * Creates an HTML page which safely redirects the browser window break out of frames.
     *
     * @param req         web request
     * @param beanType    action bean type
     * @param eventName   action bean event name
     * @param params      action bean parameters
     * @param fromAction  <code>true</code> if the page is called from an action bean event handler method
     * @param scheme      specifies what URL scheme to use
     * @param port        if set to a value other than <code>-1</code>, this exact port will be used;
     *                    otherwise, use default ports if <code>scheme</code> is
     *                    {@link com.selnotec.common.web.stripes.ResolutionScheme#FORCE_HTTP} or
     *                    {@link com.selnotec.common.web.stripes.ResolutionScheme#FORCE_HTTPS}, or the port
     *                    of the current request, if
     *                    <code>scheme</code> is {@link com.selnotec.common.web.stripes.ResolutionScheme#USE_CURRENT}
     * @return safe redirect HTML page
     */
    public static Resolution safeBreakoutRedirect(HttpServletRequest req, Class<? extends ActionBean> beanType, String eventName, Map<String, Object> params, boolean fromAction, ResolutionScheme scheme, int port) {
        // The last argument marks the URL as embedded in a page, so parameter separators are
        // escaped for HTML. The URL is inserted into the template markup.
        UrlBuilder targetPath = new UrlBuilder(Locale.US, beanType, true);

        if (eventName != null) {
            // "_eventName" is the parameter Stripes uses to select the handler. Without it, the
            // bean's default event runs.
            targetPath.addParameter("_eventName", eventName);
        }

        if (params != null) {
            targetPath.addParameters(params);
        }

        // Must run after params are added so the flash-scope key is part of the same query string.
        maybeAddFlashScopeParamToUrl(req, targetPath);

        // Forced absolute so the page can redirect the browser independent of the current frame's
        // location.
        String targetUrl = absoluteUrl(req, targetPath.toString(), true, scheme, port);
        Map<String, String> macros = new HashMap<String, String>();
        macros.put("url", targetUrl);
        MacroExpander expander = new MacroExpander(macros);
        // Only the "url" macro is supplied. The template must not rely on any other.
        String page = expander.expandMacros(SAFE_BREAKOUT_REDIRECT_TEMPLATE);

        // The extra 200 characters leave room for the XML declaration and DOCTYPE lines added
        // below.
        StringBuilder html = new StringBuilder(page.length() + 200);
        // The public instance wrappers always pass true, so their output starts with an XML
        // declaration and an XHTML 1.1 DOCTYPE before the template.
        if (fromAction) {
            html.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>").append(CommonConst.NL);
            html.append("<!DOCTYPE html PUBLIC \"-//W3C//DTD XHTML 1.1//EN\" \"http://www.w3.org/TR/xhtml11/DTD/xhtml11.dtd\">").append(CommonConst.NL);
        }
        html.append(page);

        StreamingResolution resolution = new StreamingResolution("text/html", html.toString());
        // Must match the encoding named in the XML declaration and used to read the template.
        resolution.setCharacterEncoding(StandardCharsets.UTF_8.name());

        return resolution;
    }

    /**
     * Creates an HTML page which safely redirects the browser window to a different page.
     *
     * @param req         web request
     * @param beanType    action bean type
     * @param eventName   action bean event name
     * @param params      action bean parameters
     * @param fromAction  <code>true</code> if the page is called from an action bean event handler method
     * @param scheme      specifies what URL scheme to use
     * @param port        if set to a value other than <code>-1</code>, this exact port will be used;
     *                    otherwise, use default ports if <code>scheme</code> is
     *                    {@link com.selnotec.common.web.stripes.ResolutionScheme#FORCE_HTTP} or
     *                    {@link com.selnotec.common.web.stripes.ResolutionScheme#FORCE_HTTPS}, or the port
     *                    of the current request, if
     *                    <code>scheme</code> is {@link com.selnotec.common.web.stripes.ResolutionScheme#USE_CURRENT}
     * @return safe redirect HTML page
     */
    public static Resolution safeRedirect(HttpServletRequest req, Class<? extends ActionBean> beanType, String eventName, Map<String, Object> params, boolean fromAction, ResolutionScheme scheme, int port) {
        // Same steps as the static safeBreakoutRedirect, but expands SAFE_REDIRECT_TEMPLATE. Keep
        // the two methods in step.
        UrlBuilder targetPath = new UrlBuilder(Locale.US, beanType, true);

        if (eventName != null) {
            targetPath.addParameter("_eventName", eventName);
        }

        if (params != null) {
            targetPath.addParameters(params);
        }

        maybeAddFlashScopeParamToUrl(req, targetPath);

        String targetUrl = absoluteUrl(req, targetPath.toString(), true, scheme, port);
        Map<String, String> macros = new HashMap<String, String>();
        macros.put("url", targetUrl);
        MacroExpander expander = new MacroExpander(macros);
        String page = expander.expandMacros(SAFE_REDIRECT_TEMPLATE);

        StringBuilder html = new StringBuilder(page.length() + 200);
        if (fromAction) {
            html.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>").append(CommonConst.NL);
            html.append("<!DOCTYPE html PUBLIC \"-//W3C//DTD XHTML 1.1//EN\" \"http://www.w3.org/TR/xhtml11/DTD/xhtml11.dtd\">").append(CommonConst.NL);
        }
        html.append(page);

        StreamingResolution resolution = new StreamingResolution("text/html", html.toString());
        resolution.setCharacterEncoding(StandardCharsets.UTF_8.name());

        return resolution;
    }

    /**
     * Converts a possibly relative URL/path to an absolute URL.
     *
     * @param path           Possibly relative URL/path.
     * @param prependContext If <code>true</code>, the context path is prepended to the path unless it is equal to <code>/</code>.
     * @param scheme         Specifies what URL scheme to use.
     * @param port           If set to a value other than <code>-1</code>, this exact port will be used.
     *                       Otherwise, use default ports if <code>scheme</code> is {@link com.selnotec.common.web.stripes.ResolutionScheme#FORCE_HTTP} or
     *                       {@link com.selnotec.common.web.stripes.ResolutionScheme#FORCE_HTTPS}, or the port of the current
     *                       request if <code>scheme</code> is {@link com.selnotec.common.web.stripes.ResolutionScheme#USE_CURRENT}.
     * @return If a relative URL/path is specified in <code>path</code>, then it is converted to absolute URL and
     *         returned. Otherwise, the method returns the value of <code>path</code>, i.e. the absolute URL.
     */
    public String absoluteUrl(String path, boolean prependContext, ResolutionScheme scheme, int port) {
        // Needs the action's context to be set. The request is taken from it on every call.
        ActionBeanContext actionBeanContext = action.getContext();
        return absoluteUrl(actionBeanContext.getRequest(), path, prependContext, scheme, port);
    }

    /**
     * Returns a resolution that sends the 404 (not found) error to the client.
     *
     * @return error resolution
     */
    public Resolution errorPageNotFound() {
        return new ErrorResolution(HttpServletResponse.SC_NOT_FOUND);
    }

    /**
     * Returns a forward resolution to the specified JSP or servlet.
     *
     * @param targetPath target JSP or servlet
     * @return forward resolution
     */
    public ForwardResolution forward(String targetPath) {
        // The subclass only adds debug logging. The isDebugEnabled guard avoids building the URL
        // when debug is off.
        return new ForwardResolution(targetPath) {
            @Override
            public void execute(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
                if (log.isDebugEnabled()) {
                    log.debug("Forwarding to: {}", getUrl(request.getLocale()));
                }

                super.execute(request, response);
            }
        };
    }

    /**
     * Returns a forward resolution to the specified action bean and event.
     *
     * @param actionDescriptor action descriptor
     * @return forward resolution
     */
    public ForwardResolution forward(final ActionDescriptor actionDescriptor) {
        return forward(actionDescriptor.getBeanType(), actionDescriptor.getEventName());
    }

    /**
     * Returns a forward resolution to the specified action bean.
     *
     * @param beanType action bean type
     * @return forward resolution
     */
    public ForwardResolution forward(final Class<? extends ActionBean> beanType) {
        return forward(beanType, null);
    }

    /**
     * Returns a forward resolution to the specified action bean and event.
     *
     * @param beanType  action bean type
     * @param eventName action bean event name
     * @return forward resolution
     */
    public ForwardResolution forward(final Class<? extends ActionBean> beanType, final String eventName) {
        // Passing a null eventName forwards to the bean's default handler.
        return new ForwardResolution(beanType, eventName) {
            @Override
            public void execute(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
                if (log.isDebugEnabled()) {
                    log.debug("Forwarding to: {}", getUrl(request.getLocale()));
                }

                super.execute(request, response);
            }
        };
    }

    /**
     * Returns a forward resolution to an action bean that performs a redirect. The auto-redirect action bean
     * receives a target URL and an optional timeout via request parameters before redirecting to the URL.
     * This spares the action beans from building the parameters required by the auto-redirect action bean.
     *
     * @param beanType  action bean type towards which the auto-redirect action bean redirects the browser
     * @param eventName action bean event towards which the auto-redirect action bean redirects the browser
     * @param params    action bean parameters
     * @param timeout   timeout before the redirect occurs
     * @return forward resolution to the auto-redirect action bean
     */
    public ForwardResolution forwardToAutoRedirectAction(Class<? extends ActionBean> beanType, String eventName, Map<String, Object> params, final Integer timeout) {
        // Not for page embedding: this URL travels as a request parameter, so separators stay
        // plain. No flash-scope key is added here.
        UrlBuilder targetPath = new UrlBuilder(Locale.US, beanType, false);

        if (eventName != null) {
            targetPath.addParameter("_eventName", eventName);
        }

        if (params != null) {
            targetPath.addParameters(params);
        }

        // Keeps the scheme and port of the current request.
        final String targetUrl = absoluteUrl(targetPath.toString(), true, ResolutionScheme.USE_CURRENT, -1);

        ForwardResolution forward = new ForwardResolution(RedirectAction.class) {
            @Override
            public void execute(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
                if (log.isDebugEnabled()) {
                    // targetUrl and timeout are final because the anonymous class captures them.
                    log.debug("Forwarding to auto-redirect page: {} with target URL: {} and timeout: {}", getUrl(request.getLocale()), targetUrl, timeout);
                }

                super.execute(request, response);
            }
        }.addParameter("target", targetUrl);

        if (timeout != null) {
            // Sent only when non-null. Otherwise the parameter is absent from the forward.
            forward.addParameter("timeout", timeout);
        }

        return forward;
    }

    /**
     * Returns a redirect resolution towards the specified JSP or servlet.
     *
     * @param targetPath target JSP or servlet
     * @return redirect resolution
     * @deprecated Use the {@link #safeRedirect(Class, String, java.util.Map, ResolutionScheme, int)} method instead.
     */
    @Deprecated
    public RedirectResolution redirect(String targetPath) {
        return new RedirectResolution(targetPath) {
            @Override
            public void execute(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
                if (log.isDebugEnabled()) {
                    log.debug("Redirecting to: {}", getUrl(request.getLocale()));
                }

                super.execute(request, response);
            }
        };
    }

    /**
     * Returns a redirect resolution to the specified action bean and event.
     *
     * @param actionDescriptor action descriptor
     * @return redirect resolution
     */
    public RedirectResolution redirect(final ActionDescriptor actionDescriptor) {
        return redirect(actionDescriptor.getBeanType(), actionDescriptor.getEventName());
    }

    /**
     * Returns a redirect resolution to the specified action bean.
     *
     * @param beanType action bean type
     * @return redirect resolution
     */
    public RedirectResolution redirect(final Class<? extends ActionBean> beanType) {
        return redirect(beanType, null);
    }

    /**
     * Returns a redirect resolution to the specified action bean and event.
     *
     * @param beanType  action bean type
     * @param eventName action bean event name
     * @return redirect resolution
     */
    public RedirectResolution redirect(final Class<? extends ActionBean> beanType, final String eventName) {
        return new RedirectResolution(beanType, eventName) {
            @Override
            public void execute(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
                if (log.isDebugEnabled()) {
                    log.debug("Redirecting to: {}", getUrl(request.getLocale()));
                }

                super.execute(request, response);
            }
        };
    }

    /**
     * Returns a redirect resolution to an action bean that performs a redirect. The auto-redirect action bean
     * receives a target URL and an optional timeout via request parameters before redirecting to the URL.
     * This spares the action beans from building the parameters required by the auto-redirect action bean.
     *
     * @param beanType  action bean type towards which the auto-redirect action bean redirects the browser
     * @param eventName action bean event towards which the auto-redirect action bean redirects the browser
     * @param params    action bean parameters
     * @param timeout   timeout before the redirect occurs
     * @return redirect resolution to the auto-redirect action bean
     */
    public RedirectResolution redirectToAutoRedirectAction(Class<? extends ActionBean> beanType, String eventName, Map<String, Object> params, final Integer timeout) {
        UrlBuilder targetPath = new UrlBuilder(Locale.US, beanType, false);

        if (eventName != null) {
            targetPath.addParameter("_eventName", eventName);
        }

        if (params != null) {
            targetPath.addParameters(params);
        }

        // Built the same way as in forwardToAutoRedirectAction, but the browser is sent to
        // RedirectAction with a redirect instead of a server-side forward.
        final String targetUrl = absoluteUrl(targetPath.toString(), true, ResolutionScheme.USE_CURRENT, -1);

        RedirectResolution redirect = new RedirectResolution(RedirectAction.class) {
            @Override
            public void execute(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
                if (log.isDebugEnabled()) {
                    log.debug("Redirecting to auto-redirect page: {} with target URL: {} and timeout: {}", getUrl(request.getLocale()), targetUrl, timeout);
                }

                super.execute(request, response);
            }
        }.addParameter("target", targetUrl);

        if (timeout != null) {
            redirect.addParameter("timeout", timeout);
        }

        return redirect;
    }

    /**
     * Returns a redirect resolution that breaks out frames on the client side.
     *
     * @param beanType    action bean type
     * @param eventName   action bean event name
     * @param params      action bean parameters
     * @param targetScheme The URL scheme used to break out of frames.
     * @param targetPort   The URL port used to break out of frames.
     *                    If set to a value other than <code>-1</code>, this exact port will be used.
     *                    Otherwise, use default ports if <code>scheme</code> is {@link com.selnotec.common.web.stripes.ResolutionScheme#FORCE_HTTP} or
     *                    {@link com.selnotec.common.web.stripes.ResolutionScheme#FORCE_HTTPS}, or the port of the current request
     *                    if <code>scheme</code> is {@link com.selnotec.common.web.stripes.ResolutionScheme#USE_CURRENT}.
     * @return resolution that breaks out of frames on the client side
     */
    public Resolution safeBreakoutRedirect(Class<? extends ActionBean> beanType, String eventName, Map<String, Object> params, ResolutionScheme targetScheme, int targetPort) {
        ActionBeanContext actionBeanContext = action.getContext();
        return safeBreakoutRedirect(actionBeanContext.getRequest(), beanType, eventName, params, true, targetScheme, targetPort);
    }

    /**
     * Returns a resolution that breaks out of frames and redirects to an action bean that performs a redirect.
     * The auto-redirect action bean receives a target URL and an optional timeout via request parameters
     * before redirecting to the URL. This spares the action beans from building the parameters required
     * by the auto-redirect action bean.
     *
     * @param beanType  action bean type towards which the auto-redirect action bean redirects the browser
     * @param eventName action bean event towards which the auto-redirect action bean redirects the browser
     * @param params    action bean parameters
     * @param timeout   timeout before the redirect occurs
     * @return redirect resolution to the auto-redirect action bean
     */
    public Resolution safeBreakoutRedirectToAutoRedirectAction(Class<? extends ActionBean> beanType, String eventName, Map<String, Object> params, Integer timeout, ResolutionScheme targetScheme, int targetPort) {
        // Two URLs are built. This one becomes the "target" parameter, so it uses plain
        // separators. The breakout page URL built later uses HTML escaping.
        UrlBuilder targetPath = new UrlBuilder(Locale.US, beanType, false);

        if (eventName != null) {
            targetPath.addParameter("_eventName", eventName);
        }

        if (params != null) {
            targetPath.addParameters(params);
        }

        // targetScheme and targetPort are applied here and again to the RedirectAction URL below,
        // so both URLs share scheme and port.
        String targetUrl = absoluteUrl(targetPath.toString(), true, targetScheme, targetPort);

        if (log.isDebugEnabled()) {
            log.debug("Breaking out of frames to auto-redirect action with target URL: {} and timeout: {}", targetUrl, timeout);
        }

        // These entries become RedirectAction's query parameters. A null timeout is left out
        // rather than sent empty.
        Map<String, Object> autoRedirectParams = new HashMap<String, Object>();
        autoRedirectParams.put("target", targetUrl);
        if (timeout != null) {
            autoRedirectParams.put("timeout", timeout);
        }

        ActionBeanContext actionBeanContext = action.getContext();
        // A null event selects RedirectAction's default handler. Any existing flash-scope key is
        // appended to its URL, not to the target URL.
        return safeBreakoutRedirect(actionBeanContext.getRequest(), RedirectAction.class, null, autoRedirectParams, true, targetScheme, targetPort);
    }

    /**
     * Returns a redirect resolution that redirects the browser window to another page. The target
     * page may be a completely different page or the same page with different request parameters.
     * The redirect is performed by an HTML page generated from a template.
     *
     * @param beanType action bean type
     * @param eventName action bean event name
     * @param params    action bean parameters
     * @param targetScheme The URL scheme used to achieve the redirect.
     * @param targetPort   The URL port used to achieve the redirect.
     *                    If set to a value other than <code>-1</code>, this exact port will be used.
     *                    Otherwise, use default ports if <code>scheme</code> is {@link com.selnotec.common.web.stripes.ResolutionScheme#FORCE_HTTP} or
     *                    {@link com.selnotec.common.web.stripes.ResolutionScheme#FORCE_HTTPS}, or the port of the current request
     *                    if <code>scheme</code> is {@link com.selnotec.common.web.stripes.ResolutionScheme#USE_CURRENT}.
     * @return resolution that redirects the browser window to another page
     */
    public Resolution safeRedirect(Class<? extends ActionBean> beanType, String eventName, Map<String, Object> params, ResolutionScheme targetScheme, int targetPort) {
        ActionBeanContext actionBeanContext = action.getContext();
        return safeRedirect(actionBeanContext.getRequest(), beanType, eventName, params, true, targetScheme, targetPort);
    }

    /**
     * Returns a resolution that safely redirects to an action bean that performs a redirect.
     * The auto-redirect action bean receives a target URL and an optional timeout via request parameters
     * before redirecting to the URL. This spares the action beans from building the parameters required
     * by the auto-redirect action bean.
     *
     * @param beanType  action bean type towards which the auto-redirect action bean redirects the browser
     * @param eventName action bean event towards which the auto-redirect action bean redirects the browser
     * @param params    action bean parameters
     * @param timeout   timeout before the redirect occurs
     * @return redirect resolution to the auto-redirect action bean
     */
    public Resolution safeRedirectToAutoRedirectAction(Class<? extends ActionBean> beanType, String eventName, Map<String, Object> params, Integer timeout, ResolutionScheme targetScheme, int targetPort) {
        // Mirrors safeBreakoutRedirectToAutoRedirectAction but produces the non-breakout page.
        // Keep the two methods in step.
        UrlBuilder targetPath = new UrlBuilder(Locale.US, beanType, false);

        if (eventName != null) {
            targetPath.addParameter("_eventName", eventName);
        }

        if (params != null) {
            targetPath.addParameters(params);
        }

        String targetUrl = absoluteUrl(targetPath.toString(), true, targetScheme, targetPort);

        if (log.isDebugEnabled()) {
            log.debug("Safely redirecting to auto-redirect action with target URL: {} and timeout: {}", targetUrl, timeout);
        }

        Map<String, Object> autoRedirectParams = new HashMap<String, Object>();
        autoRedirectParams.put("target", targetUrl);
        if (timeout != null) {
            autoRedirectParams.put("timeout", timeout);
        }

        ActionBeanContext actionBeanContext = action.getContext();
        return safeRedirect(actionBeanContext.getRequest(), RedirectAction.class, null, autoRedirectParams, true, targetScheme, targetPort);
    }

    /**
     * Returns a forward resolution to the source JSP.
     *
     * @return forward resolution
     * @throws WebException no source page available for the current request
     */
    public ForwardResolution sourceForward() {
        // The check happens when the resolution is built, so a missing source page fails in the
        // handler rather than during execute.
        String sourcePage = action.getContext().getSourcePage();
        if (sourcePage == null) {
            throw new WebException("No source page available for the current request.");
        }

        return new ForwardResolution(sourcePage) {
            @Override
            public void execute(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
                if (log.isDebugEnabled()) {
                    log.debug("Forwarding to source page: {}", getUrl(request.getLocale()));
                }

                super.execute(request, response);
            }
        };
    }

    /**
     * Returns a redirect resolution to the source JSP.
     *
     * @return redirect resolution
     * @throws WebException no source page available for the current request
     */
    public RedirectResolution sourceRedirect() {
        // Same precondition as sourceForward: the request must carry a source page.
        String sourcePage = action.getContext().getSourcePage();
        if (sourcePage == null) {
            throw new WebException("No source page available for the current request.");
        }

        return new RedirectResolution(sourcePage) {
            @Override
            public void execute(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
                if (log.isDebugEnabled()) {
                    log.debug("Redirecting to source page: {}", getUrl(request.getLocale()));
                }

                super.execute(request, response);
            }
        };
    }
}
