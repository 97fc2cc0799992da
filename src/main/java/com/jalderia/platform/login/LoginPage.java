/*
 * Web entry points for signing in and out, plus static helpers that other code can call. A POST to
 * /login finds the user through LoginVerifier beans, or else by name and password, then builds a
 * UserOnlineInfo for the static login. That helper validates the user, settles the department,
 * replaces any earlier login in the session, records the login through LoginService and writes the
 * loginId cookie. autoLogin rebuilds a session from that id, and logout ends the login and clears
 * the cookie. loginName, password and deptId are request-bound fields read by the service methods.
 */
package com.jalderia.platform.login;

import com.jalderia.platform.commons.GlobalConfig;
import com.jalderia.platform.commons.NoErrorException;
import com.jalderia.platform.commons.Tools;
import com.jalderia.platform.organ.Dept;
import com.jalderia.platform.organ.User;
import com.jalderia.platform.organ.UserDept;
import com.jalderia.platform.organ.UserType;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import net.cyan.arachne.HttpMethod;
import net.cyan.arachne.RequestContext;
import net.cyan.arachne.annotation.ObjectResult;
import net.cyan.arachne.annotation.Redirect;
import net.cyan.arachne.annotation.Service;
import net.cyan.captcha.ArachneCaptchaSupport;
import net.cyan.commons.util.StringUtils;
import net.cyan.commons.util.io.WebUtils;
import net.cyan.nest.annotation.Inject;

/**
 * 登录页面：用户以登录名和密码（或登录验证器支持的方式，如扫一扫）登录，选择登录部门，退出。
 * 登录后在线用户信息保存在会话中，登录id保存在cookie中，会话丢失时可用它恢复未退出的登录
 */
@Service
public class LoginPage
{
    /**
     * 保存登录id的cookie
     */
    private static final String LOGIN_ID_COOKIE = "loginId";

    /**
     * 传递登录id的请求参数
     */
    private static final String LOGIN_ID_PARAMETER = "$loginId$";

    /**
     * These injected fields serve only the instance methods; the static helpers take the
     * LoginService as a parameter or look it up with Tools.getBean.
     */
    @Inject
    private LoginService loginService;

    @Inject
    private GlobalConfig config;

    private String loginName;

    private String password;

    private Integer deptId;

    public String getLoginName()
    {
        return loginName;
    }

    public void setLoginName(String loginName)
    {
        this.loginName = loginName;
    }

    /**
     * The password has a setter but no getter, so only this class reads it.
     */
    public void setPassword(String password)
    {
        this.password = password;
    }

    public Integer getDeptId()
    {
        return deptId;
    }

    public void setDeptId(Integer deptId)
    {
        this.deptId = deptId;
    }

    @Service(url = "/login", method = HttpMethod.get)
    public String show()
    {
        // Returns the view name login for GET requests; a POST to the same url goes to login().
        return "login";
    }

    /**
     * 登录。先由登录验证器确定用户（如扫一扫登录），都未确定时使用登录名和密码。
     * 开启了登录验证码时，验证码由登录验证器检查（如WeiXinLoginVerifier），没有登录验证器时由本页检查
     *
     * @return 登录后进入的地址
     * @throws Exception 登录失败
     */
    @Service(url = "/login", method = HttpMethod.post)
    @ObjectResult
    public String login() throws Exception
    {
        RequestContext context = RequestContext.getContext();
        HttpServletRequest request = context.getRequest();

        // A null bean list is treated as empty so the captcha test and the loop below behave the
        // same.
        List<LoginVerifier> verifiers = Tools.getBeanList(LoginVerifier.class);
        if (verifiers == null)
            verifiers = new ArrayList<LoginVerifier>();

        // The captcha is checked here only when no verifier is registered; when verifiers exist,
        // this page leaves the captcha to them.
        if (config.isLoginCaptcha() && verifiers.isEmpty())
            ArachneCaptchaSupport.check();

        User user = null;
        // Verifiers are asked in list order, and the first one that returns a user wins; later
        // ones are not called.
        for (LoginVerifier verifier : verifiers)
        {
            user = verifier.getUser(request);
            if (user != null)
                break;
        }

        String loginMethod;
        if (user == null)
        {
            // An empty password is rejected before any lookup, so a form with only loginName fails
            // with login.password_error.
            if (StringUtils.isEmpty(password))
                throw new PasswordErrorException("login.password_error");

            user = loginService.passwordLogin(loginName, password, true, UserType.in);
            loginMethod = "password";
        }
        else
        {
            // Any user found by a verifier is recorded with method qr, whichever verifier produced
            // it.
            loginMethod = "qr";
        }

        UserOnlineInfo userOnlineInfo = loginService.toUserOnlineInfo(user);
        // A department sent with the form replaces the default one; the static login falls back if
        // the user does not belong to it.
        if (deptId != null)
            userOnlineInfo.setDeptId(deptId);
        userOnlineInfo.setLoginMethod(loginMethod);

        login(userOnlineInfo, request, context.getResponse(), loginService);

        // Returned as data, so the client receives / as the next address.
        return "/";
    }

    /**
     * 当前用户可以选择的登录部门
     *
     * @return 用户的部门
     * @throws Exception 系统错误
     */
    @Service(url = "/login/selectDept", method = HttpMethod.get)
    @ObjectResult
    public List<Map<String, Object>> getDepts() throws Exception
    {
        UserOnlineInfo userOnlineInfo = UserOnlineInfo.getUserOnlineInfo(RequestContext.getContext().getRequest());
        // A caller who is not logged in gets null rather than an error.
        if (userOnlineInfo == null)
            return null;

        List<Map<String, Object>> result = new ArrayList<Map<String, Object>>();
        for (Dept dept : userOnlineInfo.getDepts())
        {
            Map<String, Object> item = new LinkedHashMap<String, Object>();
            item.put("deptId", dept.getDeptId());
            item.put("deptName", dept.getAllName(1));
            // Only the entry matching the current department is marked selected; depts 3 and 8
            // with current 8 give false and then true.
            item.put("selected", dept.getDeptId().equals(userOnlineInfo.getDeptId()));
            result.add(item);
        }

        return result;
    }

    /**
     * 切换当前用户的登录部门，部门须为用户所属的部门
     *
     * @return 切换后的部门id
     * @throws Exception 部门不属于用户
     */
    @Service(url = "/login/selectDept", method = HttpMethod.post)
    @ObjectResult
    public Integer selectDept() throws Exception
    {
        UserOnlineInfo userOnlineInfo = UserOnlineInfo.getUserOnlineInfo(RequestContext.getContext().getRequest());
        if (userOnlineInfo == null)
            throw new NoErrorException("login.not_logined");

        // Membership is checked before the online info changes, so an invalid id leaves the
        // current department as it was.
        if (!loginService.isUserDept(userOnlineInfo.getUserId(), deptId))
            throw new NoErrorException("login.dept_illegal");

        // Changes the online info object in place; no new login is recorded.
        userOnlineInfo.setDeptId(deptId);

        return deptId;
    }

    @Service(url = "/login/out")
    @Redirect
    public String logout() throws Exception
    {
        RequestContext context = RequestContext.getContext();
        // Ends the login and invalidates the whole session before redirecting to /login.
        logout(context.getRequest(), context.getResponse(), true);

        return "/login";
    }

    /**
     * 登录：检查用户可以登录，部门不属于用户时使用用户的第一个部门，记录登录，
     * 然后把在线用户信息放入新的会话中
     *
     * @param userOnlineInfo 在线用户信息
     * @param request        请求
     * @param response       响应
     * @param loginService   登录服务
     * @throws Exception 用户不能登录
     */
    public static void login(UserOnlineInfo userOnlineInfo, HttpServletRequest request, HttpServletResponse response,
                             LoginService loginService) throws Exception
    {
        User user = loginService.getOrganDao().getUser(userOnlineInfo.getUserId());
        // An exception from checkUser stops the login before the session is touched.
        loginService.checkUser(user);

        if (!loginService.isUserDept(user.getUserId(), userOnlineInfo.getDeptId()))
        {
            UserDept first = null;
            for (UserDept userDept : user.getUserDepts())
            {
                // Keeps the user-dept with the smallest userOrder and ranks null orders last. With
                // orders null, 3 and 1, the choice moves from the null entry to 3, then to 1.
                if (first == null || userDept.getUserOrder() != null
                        && (first.getUserOrder() == null || userDept.getUserOrder() < first.getUserOrder()))
                {
                    first = userDept;
                }
            }

            userOnlineInfo.setDeptId(first.getDeptId());
        }

        // An existing session is reused: its earlier login is ended first and then its id is
        // changed, so an id known before sign-in no longer reaches the new login.
        HttpSession session = request.getSession(false);
        if (session != null)
        {
            UserOnlineInfo old = (UserOnlineInfo) session.getAttribute(UserOnlineInfo.SESSION_KEY);
            if (old != null)
            {
                session.removeAttribute(UserOnlineInfo.SESSION_KEY);
                // The attribute is removed before LoginService.logout so the session no longer
                // holds the old user even if that call fails.
                loginService.logout(old);
            }

            //更换会话id，防止会话固定
            request.changeSessionId();
        }
        else
        {
            session = request.getSession(true);
        }

        // The login is recorded before the object enters the session, so a failure here leaves the
        // session without a user.
        loginService.login(userOnlineInfo, request);

        session.setAttribute(UserOnlineInfo.SESSION_KEY, userOnlineInfo);

        // With a null response no cookie is written, and only the session carries the login.
        if (response != null)
            WebUtils.setCookie(response, request, LOGIN_ID_COOKIE, userOnlineInfo.getLoginId());
    }

    /**
     * 会话中没有登录用户时，用请求参数$loginId$或cookie中的登录id恢复未退出的登录
     *
     * @param request  请求
     * @param response 响应
     * @return 恢复了登录返回true
     */
    public static boolean autoLogin(HttpServletRequest request, HttpServletResponse response)
    {
        try
        {
            // The request parameter takes precedence; the cookie is read only when the parameter
            // is missing or empty.
            String loginId = request.getParameter(LOGIN_ID_PARAMETER);
            if (StringUtils.isEmpty(loginId))
                loginId = WebUtils.getCookie(request, LOGIN_ID_COOKIE);

            if (StringUtils.isEmpty(loginId))
                return false;

            // A null result means there is no login to resume, and false is returned.
            UserOnlineInfo userOnlineInfo = Tools.getBean(LoginService.class).restore(loginId);
            if (userOnlineInfo == null)
                return false;

            // The restored login takes the current request's address, not the one stored earlier.
            userOnlineInfo.setIp(request.getRemoteAddr());
            // Unlike login, this writes no cookie and does not change the session id.
            request.getSession(true).setAttribute(UserOnlineInfo.SESSION_KEY, userOnlineInfo);

            return true;
        }
        catch (Exception ex)
        {
            // Exceptions are logged and treated as not logged in, so callers get false instead of
            // an exception.
            Tools.log(ex);
            return false;
        }
    }

    /**
     * 退出登录，登录id从此失效
     *
     * @param request    请求
     * @param response   响应
     * @param invalidate 是否同时使会话失效
     * @throws Exception 系统错误
     */
    public static void logout(HttpServletRequest request, HttpServletResponse response, boolean invalidate)
            throws Exception
    {
        HttpSession session = request.getSession(false);
        if (session != null)
        {
            UserOnlineInfo userOnlineInfo = (UserOnlineInfo) session.getAttribute(UserOnlineInfo.SESSION_KEY);
            if (userOnlineInfo != null)
            {
                // Removed before LoginService.logout so the session drops the user even if that
                // call throws.
                session.removeAttribute(UserOnlineInfo.SESSION_KEY);
                Tools.getBean(LoginService.class).logout(userOnlineInfo);
            }

            // With invalidate false the session survives without its user.
            if (invalidate)
                session.invalidate();
        }

        // The cookie is cleared only when the request carries one. An empty value with max age 0,
        // on the context path or on / for the root context, tells the browser to delete it.
        if (response != null && WebUtils.getCookie(request, LOGIN_ID_COOKIE) != null)
        {
            Cookie cookie = new Cookie(LOGIN_ID_COOKIE, "");
            String path = request.getContextPath();
            cookie.setPath(StringUtils.isEmpty(path) ? "/" : path);
            cookie.setMaxAge(0);
            response.addCookie(cookie);
        }
    }
}
