/*
 * Authenticates a call to the interface service and records the result on the request. The user
 * name comes from the SOAP header or the userName http header. The method fills the request's
 * InterfaceLog, then requires, in this order: an existing valid user with a password, an allowed
 * connection address, the first InterfaceAuthorization bean that accepts the call and whose check
 * passes, a valid function matched from the url, and a grant of that function to the user. Any
 * failure throws InterfaceException with an error code. On success the ids and the grant are
 * stored as request attributes. hasFunction and getDeptIds call check first and then reuse those
 * attributes.
 */
package com.jalderia.in;

import com.jalderia.platform.commons.Tools;
import com.jalderia.platform.organ.Dept;
import com.jalderia.platform.organ.DeptService;
import com.jalderia.platform.organ.Scopes;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

import net.cyan.commons.util.Provider;
import net.cyan.commons.util.StringUtils;
import net.cyan.commons.util.io.WebUtils;
import net.cyan.nest.annotation.Inject;

/**
 * 接口用户的检查：请求头（或SOAP头）中的userName必须是一个有效的接口用户，请求的ip必须是允许的ip，
 * 密码或签名必须正确，请求的url必须属于一个授予了该用户的有效功能。检查通过后用户id、登录名、功能id和部门id
 * 保存在请求属性中，供各个注入工厂使用；同一个请求只检查一次
 */
public final class InterfaceUserCheck implements InterfaceErrorCode
{
    /**
     * 检查通过的标记
     */
    static final String CHECKED = "interface_checked";

    /**
     * 当前请求使用的功能授权
     */
    static final String USER_FUNCTION = "interface_userFunction";

    /**
     * 数据范围的部门id，计算一次后保存
     */
    static final String DEPT_IDS = "interface_deptIds";

    /**
     * Providers are injected into static fields, and get() is called at each use, so the class
     * holds no dao, cache or department service itself.
     */
    @Inject
    private static Provider<InterfaceDao> daoProvider;

    @Inject
    private static Provider<InterfaceCache> cacheProvider;

    @Inject
    private static Provider<DeptService> deptServiceProvider;

    /**
     * Only static methods are offered; no instance is ever made.
     */
    private InterfaceUserCheck()
    {
    }

    /**
     * 用请求头中的信息检查当前请求
     *
     * @param request 请求
     * @throws Exception 检查不通过时抛出InterfaceException
     */
    public static void check(HttpServletRequest request) throws Exception
    {
        // With null SOAP headers, only the request itself is read: the userName http header, plus
        // whatever each authorization reads from the request.
        check(request, null);
    }

    /**
     * 检查当前请求，headers中有用户名和认证信息时优先使用，否则使用http头userName、password、signature等
     *
     * @param request 请求
     * @param headers SOAP头中的认证信息，可以为null
     * @throws Exception 检查不通过时抛出InterfaceException
     */
    public static void check(HttpServletRequest request, InterfaceAuth headers) throws Exception
    {
        // Only a passed check is remembered: a SOAP call may first be checked without its header
        // by an injection and then again with it.
        if (request.getAttribute(CHECKED) != null)
            return;

        // A non-empty user name from the SOAP header wins; an empty or missing one falls back to
        // the userName http header.
        String userName = headers == null ? null : headers.getUserName();
        if (StringUtils.isEmpty(userName))
            userName = request.getHeader("userName");

        if (StringUtils.isEmpty(userName))
            throw new InterfaceException(USERNAME_EMPTY, "interface.username_empty");

        // The same url is logged and later matched to a function, so the log shows exactly what
        // was checked.
        String url = WebUtils.getOriginalRequestURI(request);

        // The log is filled before any lookup, so even a failing check leaves the user name, url,
        // method and address in the request's log. The log time is set only once, so a repeated
        // check in the same request keeps the first time.
        InterfaceLog log = getLog(request);
        log.setUserName(userName);
        log.setUrl(url);
        log.setHttpMethod(request.getMethod());
        // The logged address comes from WebUtils, while the check below uses
        // request.getRemoteAddr(), so the two values may differ.
        log.setIp(WebUtils.getRemoteAddr(request));
        if (log.getLogTime() == null)
            log.setLogTime(new Date());

        InterfaceDao dao = daoProvider.get();

        // A null result means no user has this login name.
        InterfaceUser user = dao.getUserByLoginName(userName);
        if (user == null)
            throw new InterfaceException(USER_NOT_EXISTS, "interface.user_not_exists", userName);

        // The user id is logged before the validity checks, so a rejected call is still traced to
        // its user. For the valid flag, null counts as valid; only an explicit false rejects.
        log.setUserId(user.getUserId());

        // A user without a password could otherwise be signed for with the text "null".
        if ((user.getValid() != null && !user.getValid()) || StringUtils.isEmpty(user.getPassword()))
            throw new InterfaceException(USER_INVALID, "interface.user_invalid", userName);

        // The connection's own address is checked, not a forwarded-for header the caller could
        // set itself.
        if (!isIpAllowed(user.getIps(), request.getRemoteAddr()))
            throw new InterfaceException(IP_ERROR, "interface.ip_error", request.getRemoteAddr());

        // Auth data exists only for SOAP calls; for plain http calls auth is null, and each
        // authorization must decide from the request alone.
        AuthInfo auth = headers == null ? null : headers.getAuth();
        InterfaceAuthorization authorization = null;
        // Beans are tried in the order Tools.getBeanList returns them, and the first whose accpet
        // returns true is used. Later beans are never asked, even if they would also accept.
        for (InterfaceAuthorization authorization1 : Tools.getBeanList(InterfaceAuthorization.class))
        {
            if (authorization1.accpet(request, auth))
            {
                authorization = authorization1;
                break;
            }
        }

        if (authorization == null)
            throw new InterfaceException(NO_AUTHORIZATION, "interface.no_authorization");

        // The authorization name is logged before its check runs, so a failed password or
        // signature still shows which method was tried.
        log.setAuthorizationName(getAuthorizationName(authorization));

        // check returns nothing, so a wrong password or signature can only show up as an exception
        // from it, which ends this method here.
        authorization.check(request, auth, user);

        // The cache maps the url to at most one function id; no match means the url is not an
        // interface function at all.
        Integer functionId = cacheProvider.get().getMatchFunctionId(url);
        if (functionId == null)
            throw new InterfaceException(NO_AUTH, "interface.no_auth", url);

        log.setFunctionId(functionId);

        // The cache may match an id the dao no longer returns; that case gives the same NO_AUTH
        // error as having no match.
        InterfaceFunction function = dao.getFunction(functionId);
        if (function == null)
            throw new InterfaceException(NO_AUTH, "interface.no_auth", url);

        // As for users, a null valid flag counts as valid.
        if (function.getValid() != null && !function.getValid())
            throw new InterfaceException(FUNCTION_INVALID, "interface.function_invalid", function.getFunctionName());

        // The grant is looked up by user and function. Its scopeId later decides the department
        // range in getDeptIds.
        InterfaceUserFunction userFunction = dao.getUserFunction(user.getUserId(), functionId);
        if (userFunction == null)
            throw new InterfaceException(NO_AUTH, "interface.no_auth", url);

        // These attributes are what the injection factories and getDeptIds0 read. CHECKED is set
        // last, so a throw anywhere above leaves nothing marked, and the next call repeats the
        // whole check.
        request.setAttribute(InterfaceUserIdFactory.NAME, user.getUserId());
        request.setAttribute(InterfaceLoginNameFactory.NAME, user.getLoginName());
        request.setAttribute(InterfaceFunctionIdFactory.NAME, functionId);
        request.setAttribute(InterfaceDeptIdFactory.NAME, user.getDeptId());
        request.setAttribute(USER_FUNCTION, userFunction);
        request.setAttribute(CHECKED, Boolean.TRUE);
    }

    /**
     * 当前的接口用户是否有某个url对应的功能，用于控制部分数据（如手机号码）是否返回
     *
     * @param request 请求
     * @param url     功能的url
     * @return 有这个功能并且功能有效时返回true，否则返回false
     * @throws Exception 当前请求不是通过检查的接口请求时抛出InterfaceException
     */
    public static boolean hasFunction(HttpServletRequest request, String url) throws Exception
    {
        // If the request is already checked this returns at once; otherwise it authenticates from
        // the http headers and throws on failure.
        check(request);

        Integer userId = InterfaceUserIdFactory.getUserId0(request);

        // The url passed in may be any function's url, not the current request's. A missing user
        // id or no matching function gives false instead of an exception.
        Integer functionId = cacheProvider.get().getMatchFunctionId(url);
        if (userId == null || functionId == null)
            return false;

        InterfaceDao dao = daoProvider.get();

        // The same rules as in check apply: a missing function, or one explicitly marked invalid,
        // means false.
        InterfaceFunction function = dao.getFunction(functionId);
        if (function == null || (function.getValid() != null && !function.getValid()))
            return false;

        return dao.getUserFunction(userId, functionId) != null;
    }

    /**
     * 当前请求的数据范围中的部门id，null表示所有部门
     *
     * @param request 请求
     * @return 部门id列表，null表示不限
     * @throws Exception 当前请求不是通过检查的接口请求时抛出InterfaceException
     */
    @SuppressWarnings("unchecked")
    static List<Integer> getDeptIds(HttpServletRequest request) throws Exception
    {
        // The range relies on the grant that check stores, so check must pass first.
        check(request);

        // Kept in a one-element array, so that a computed null (all departments) is kept too.
        Object[] holder = (Object[]) request.getAttribute(DEPT_IDS);
        if (holder == null)
        {
            // The range is computed once per request; later calls return the cached holder, even
            // when it holds null.
            holder = new Object[]{getDeptIds0(request)};
            request.setAttribute(DEPT_IDS, holder);
        }

        return (List<Integer>) holder[0];
    }

    /**
     * The scope and the base department come from attributes that check stored. The base
     * department is the interface user's own department, not the caller's choice.
     */
    private static List<Integer> getDeptIds0(HttpServletRequest request) throws Exception
    {
        InterfaceUserFunction userFunction = (InterfaceUserFunction) request.getAttribute(USER_FUNCTION);
        Integer deptId = InterfaceDeptIdFactory.getDeptId0(request);
        Integer scopeId = userFunction.getScopeId();

        // -1 stands for all departments.
        if (scopeId != null && scopeId == -1)
            return null;

        // With a real scope id, the department list comes from Scopes, built from the scope, the
        // user's department and the department service.
        if (scopeId != null)
            return new Scopes(scopeId, deptId, deptServiceProvider.get()).getDeptIds();

        // Without a scope the interface user sees its own department and those under it, the cancelled ones too,
        // which the organisation interface sends as cancelled.
        if (deptId != null)
            return addDeptIds(deptServiceProvider.get().getDept(deptId), new ArrayList<Integer>());

        // No scope and no department gives an empty list, meaning no departments. This is unlike
        // null, which means all departments.
        return Collections.emptyList();
    }

    /**
     * Adds the ids of the department and of all those under it, cancelled or not.
     */
    private static List<Integer> addDeptIds(Dept dept, List<Integer> ids)
    {
        // The walk is depth first with each parent before its children. For example, department 5
        // with children 6 and 7, where 6 has child 8, gives [5, 6, 8, 7].
        ids.add(dept.getDeptId());
        for (Dept subDept : dept.getSubDepts())
        {
            // A child with the same id as its parent is skipped, so such a self-link cannot
            // recurse forever.
            if (!subDept.getDeptId().equals(dept.getDeptId()))
                addDeptIds(subDept, ids);
        }

        return ids;
    }

    /**
     * 本次请求的日志，第一次调用时创建并保存在请求属性中
     */
    private static InterfaceLog getLog(HttpServletRequest request)
    {
        // The log is kept under "interface_log", so every check in one request fills the same log
        // object. Its id is copied from the "interface_logId" attribute when the log is first
        // made, and is null if that attribute is missing.
        InterfaceLog log = (InterfaceLog) request.getAttribute("interface_log");
        if (log == null)
        {
            log = new InterfaceLog();
            log.setLogId((String) request.getAttribute("interface_logId"));
            request.setAttribute("interface_log", log);
        }

        return log;
    }

    /**
     * 验证方式的名称，如PasswordAuthorization为password
     */
    private static String getAuthorizationName(InterfaceAuthorization authorization)
    {
        String name = authorization.getClass().getSimpleName();
        // A class name without the suffix is only lowercased; for example, TokenCheck gives
        // tokencheck.
        if (name.endsWith("Authorization"))
            name = name.substring(0, name.length() - "Authorization".length());

        return name.toLowerCase();
    }

    /**
     * ip是否在允许的列表中，列表为空时不限制；列表中的项可以以*结尾表示前缀，如192.168.1.*
     */
    private static boolean isIpAllowed(String ips, String ip)
    {
        // An empty or null list means no address restriction at all.
        if (StringUtils.isEmpty(ips))
            return true;

        // Once a list exists, an unknown address never matches.
        if (ip == null)
            return false;

        for (String s : ips.split("[,;\\s]+"))
        {
            s = s.trim();
            // A list that starts with a separator yields an empty first piece, which is skipped.
            if (s.isEmpty())
                continue;

            if (s.endsWith("*"))
            {
                // The prefix test is a plain string comparison on the text before the '*'.
                if (ip.startsWith(s.substring(0, s.length() - 1)))
                    return true;
            }
            else if (s.equals(ip))
            {
                return true;
            }
        }

        return false;
    }
}
