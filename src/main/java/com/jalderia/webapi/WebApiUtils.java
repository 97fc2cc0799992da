/*
 * Reads an API token from an HTTP request, turns it into an AuthToken through the
 * AuthTokenGenerator bean, and issues or refreshes prefixed token strings with an expiry.
 * Extraction runs getToken0, then getToken, then parseToken, then getApiToken. getApiToken caches
 * the parsed token in a request attribute, so later calls in the same request skip parsing.
 * getAuthorization sits on top and first checks a per-thread value set by mock. The default
 * lifetime is one static field shared by every caller, and generateToken and refreshToken both
 * wrap the generator's output as PREFIX plus token inside a TokenData that carries the expiry date
 * and seconds.
 */
package com.jalderia.webapi;

import com.jalderia.platform.atuh.AuthToken;
import com.jalderia.platform.atuh.AuthTokenGenerator;
import com.jalderia.platform.commons.Tools;

import java.util.Date;

import javax.servlet.http.HttpServletRequest;

import net.cyan.commons.util.StringUtils;
import net.cyan.commons.util.ThreadContext;
import net.cyan.commons.util.io.WebUtils;

/**
 * 与WebApi相关的工具类
 *
 */
public final class WebApiUtils
{
    /**
     * Default token lifetime in seconds: 30 * 24 * 3600 = 2,592,000, i.e. 30 days. It is static
     * and changed by setExpired, so a change affects every later call that relies on the default.
     */
    private static int expired = 30 * 24 * 3600; //过期时限，单位是秒

    /**
     * Key under which mock stores, and getAuthorization looks up, a per-thread Authorization in
     * ThreadContext.
     */
    public static final String THREADNAME = "$Authorization$";

    /**
     * Request attribute that caches the parsed AuthToken for the rest of one request.
     */
    private static final String REQUEST_NAME = "$ApiToken$";

    private static final String HEADER_NAME = "Authorization";

    private static final String PARAMETER_NAME = "$Authorization$";

    private static final String COOKIE_NAME = "Authorization";

    /**
     * Every issued token string starts with this prefix; incoming values without it are ignored,
     * and getToken strips it before parsing.
     */
    private static final String PREFIX = "ZMAuthorization:";

    private WebApiUtils()
    {
    }

    public static int getExpired()
    {
        return expired;
    }

    public static void setExpired(int expired)
    {
        WebApiUtils.expired = expired;
    }

    /**
     * Looked up from the bean container on every call rather than kept in a field here.
     */
    public static AuthTokenGenerator getTokenGenerator() throws Exception
    {
        return Tools.getBean(AuthTokenGenerator.class);
    }

    /**
     * 从request中获取包含token的字符串
     *
     * @param request request对象
     * @return 从request中获取包含token的字符串
     */
    private static String getToken0(HttpServletRequest request)
    {
        // Sources are tried in the order header, request parameter, cookie; a value that is
        // present but lacks PREFIX is skipped and the next source is tried, so a header like
        // "Bearer x" falls through to the parameter.
        String token = request.getHeader(HEADER_NAME);

        if (token != null && token.startsWith(PREFIX))
            return token;

        token = request.getParameter(PARAMETER_NAME);

        if (token != null && token.startsWith(PREFIX))
            return token;

        token = WebUtils.getCookie(request, COOKIE_NAME);

        if (token != null && token.startsWith(PREFIX))
            return token;

        return null;
    }

    /**
     * 从request中获取token字符串
     *
     * @param request request对象
     * @return 从request中获取token字符串
     */
    public static String getToken(HttpServletRequest request)
    {
        // getToken0 already ensures the prefix, so in practice this check only rules out null; for
        // example "ZMAuthorization:abc" becomes "abc".
        String token = getToken0(request);
        if (token != null && token.startsWith(PREFIX))
        {
            return token.substring(PREFIX.length());
        }

        return null;
    }

    /**
     * 将token字符串解析成ApiToken对象
     *
     * @param token token字符串
     * @return ApiToken
     * @throws Exception 解析异常
     */
    public static AuthToken parseToken(String token) throws Exception
    {
        AuthTokenGenerator generator = getTokenGenerator();

        try
        {
            // Parse failures are logged and reported through ApiException.tokenError() instead of
            // passing the raw exception up.
            return generator.parse(token);
        }
        catch (Exception ex)
        {
            Tools.log(ex);
            ApiException.tokenError();
            return null;
        }
    }

    /**
     * 获取或创建ApiToken
     *
     * @param request request对象
     * @return ApiToken
     * @throws Exception Token解析异常
     */
    public static AuthToken getApiToken(HttpServletRequest request) throws Exception
    {
        return getApiToken(request, false);
    }

    /**
     * 获取或创建ApiToken
     *
     * @param request      request对象
     * @param exitOnNoAuth 如果为true，则表示如果没有权限认证信息，则抛出异常
     * @return ApiToken
     * @throws Exception Token解析异常
     */
    public static AuthToken getApiToken(HttpServletRequest request, boolean exitOnNoAuth) throws Exception
    {
        // A token already parsed earlier in this request is returned at once, so exitOnNoAuth and
        // verfy are not applied again to the cached value.
        AuthToken apiToken = (AuthToken) request.getAttribute(REQUEST_NAME);

        if (apiToken == null)
        {
            String token = getToken(request);

            // With exitOnNoAuth false, a request without a token yields null instead of an error.
            if (exitOnNoAuth && StringUtils.isEmpty(token))
                ApiException.noAuthorization();

            if (!StringUtils.isEmpty(token))
            {
                apiToken = parseToken(token);
                // The token is verified before it is cached, so the value stored under
                // REQUEST_NAME is one that has been through verfy.
                apiToken.verfy();
                request.setAttribute(REQUEST_NAME, apiToken);
            }
        }

        return apiToken;
    }

    /**
     * 获取request中的Token包含的Authorization
     *
     * @param request request对象
     * @return Token包含的Authorization
     * @throws Exception Token解析异常
     */
    public static Object getAuthorization(HttpServletRequest request) throws Exception
    {
        return getAuthorization(request, false);
    }

    /**
     * 获取request中的Token包含的Authorization
     *
     * @param request      request对象
     * @param exitOnNoAuth 如果为true，则表示如果没有权限认证信息，则抛出异常
     * @return Token包含的Authorization
     * @throws Exception Token解析异常
     */
    public static Object getAuthorization(HttpServletRequest request, boolean exitOnNoAuth) throws Exception
    {
        //调用内部服务时，可以通过本地变量指定Authorization
        Object o = ThreadContext.get(THREADNAME);
        // A mocked value takes priority over any token in the request, and it is the only way to
        // get a result when request is null.
        if (o != null)
            return o;

        if (request == null)
        {
            //没有request时无法获取Authorization
            return null;
        }

        AuthToken apiToken = getApiToken(request, exitOnNoAuth);
        if (apiToken != null)
        {
            return apiToken.getAuthorization();
        }
        else
        {
            return null;
        }
    }

    /**
     * Same token lookup as getAuthorization but returns the token's name, and it does not consult
     * the mocked per-thread value.
     */
    public static Object getAuthorizationName(HttpServletRequest request, boolean exitOnNoAuth) throws Exception
    {
        AuthToken apiToken = getApiToken(request, exitOnNoAuth);
        if (apiToken != null)
        {
            return apiToken.getName();
        }
        else
        {
            return null;
        }
    }

    /**
     * 根据权限认证信息生成Token，过期时间使用系统默认的过期时间
     *
     * @param authorization 权限认证信息，就是Authorization对象，比如User对象，就可以作为Authorization
     * @return Token
     * @throws Exception Token生成异常
     */
    public static TokenData generateToken(Object authorization) throws Exception
    {
        return generateToken(authorization, expired);
    }

    /**
     * 根据权限认证信息生成Token，过期时间使用指定的过期时间
     *
     * @param authorization 权限认证信息，就是Authorization对象，比如User对象，就可以作为Authorization
     * @param expired       过期时间，单位是秒
     * @return Token
     * @throws Exception Token生成异常
     */
    public static TokenData generateToken(Object authorization, int expired) throws Exception
    {
        if (authorization == null)
            throw new IllegalArgumentException("authentication cannot be null");

        AuthTokenGenerator generator = getTokenGenerator();

        AuthToken apiToken = generator.generateToken(authorization);

        // The 1000L makes the product a long: the default 2,592,000 seconds times 1000 is
        // 2,592,000,000 ms, which exceeds Integer.MAX_VALUE (2,147,483,647) in int arithmetic.
        Date expiredDate = new Date(System.currentTimeMillis() + expired * 1000L);
        TokenData data = new TokenData();
        // The expiry date goes into the generator's token, and the same date and seconds are
        // returned alongside it so the client knows when to refresh.
        data.setToken(PREFIX + apiToken.getToken(expiredDate));
        data.setExpiredDate(expiredDate);
        data.setExpiredTime(expired);

        return data;
    }

    /**
     * 刷新Token的过期时间，过期时间使用系统默认的过期时间
     *
     * @param request 根据request获取之前Token里面的Authentication对象
     * @return 刷新后的新的过期时间信息，新的Token就是旧的Token再加上新的过期时间
     * @throws Exception Token解析异常
     */
    public static TokenData refreshToken(HttpServletRequest request) throws Exception
    {
        return refreshToken(request, expired, false);
    }

    /**
     * 刷新Token的过期时间，过期时间使用指定的过期时间
     *
     * @param request 根据request获取之前Token里面的Authentication对象
     * @param expired 新的过期时间，单位是秒
     * @return 刷新后的新的过期时间信息，新的Token就是旧的Token再加上新的过期时间
     * @throws Exception Token解析异常
     */
    public static TokenData refreshToken(HttpServletRequest request, int expired) throws Exception
    {
        return refreshToken(request, expired, false);
    }

    /**
     * 刷新Token的过期时间，过期时间使用系统默认的过期时间
     *
     * @param request      根据request获取之前Token里面的Authentication对象
     * @param exitOnNoAuth 如果为true，则表示如果没有权限认证信息，则抛出异常
     * @return 刷新后的新的过期时间信息，新的Token就是旧的Token再加上新的过期时间
     * @throws Exception Token解析异常
     */
    public static TokenData refreshToken(HttpServletRequest request, boolean exitOnNoAuth) throws Exception
    {
        return refreshToken(request, expired, exitOnNoAuth);
    }

    /**
     * 刷新Token的过期时间
     *
     * @param request      根据request获取之前Token里面的Authentication对象
     * @param expired      新的过期时间，单位是秒
     * @param exitOnNoAuth 如果为true，则表示如果没有权限认证信息，则抛出异常
     * @return 刷新后的新的过期时间信息，新的Token就是旧的Token再加上新的过期时间
     * @throws Exception Token解析异常
     */
    public static TokenData refreshToken(HttpServletRequest request, int expired, boolean exitOnNoAuth) throws Exception
    {
        // Uses the same cached, verified token as getApiToken; with no token and exitOnNoAuth
        // false the result is null.
        AuthToken apiToken = getApiToken(request, exitOnNoAuth);
        return refreshToken(apiToken, expired);
    }

    public static TokenData refreshToken(AuthToken apiToken) throws Exception
    {
        return refreshToken(apiToken, expired);
    }

    public static TokenData refreshToken(AuthToken apiToken, int expired) throws Exception
    {
        // A zero or negative lifetime falls back to the static default, so refreshToken(token, 0)
        // gives a 30-day expiry while the default stays unchanged.
        if (expired <= 0)
            expired = WebApiUtils.expired;

        // With no token there is nothing to refresh, so null is returned instead of a TokenData.
        if (apiToken != null)
        {
            Date expiredDate = new Date(System.currentTimeMillis() + expired * 1000L);
            TokenData data = new TokenData();
            data.setToken(PREFIX + apiToken.refreshToken(expiredDate));
            data.setExpiredDate(expiredDate);
            data.setExpiredTime(expired);
            return data;
        }
        return null;
    }

    /**
     * 通过模拟Authorization，可以在Service以外的地方（手工模拟Service调用）让getAuthorization能够在
     * request为null的情况下仍然能获得预期的Authorization
     *
     * @param authorization 要模拟的Authorization
     */
    public static void mock(Object authorization)
    {
        // Stored per thread; getAuthorization returns it whenever it is non-null, until removeMock
        // clears it.
        ThreadContext.set(WebApiUtils.THREADNAME, authorization);
    }

    /**
     * 取消模拟，参见{@link #mock(Object)}
     */
    public static void removeMock()
    {
        ThreadContext.remove(WebApiUtils.THREADNAME);
    }
}
