/*
 * Decides for each HTTP request whether a logged-in user is required, and answers 401 before the
 * rest of the filter chain runs when none is found. init collects prefix rules from built-in
 * paths, from Service classes and methods marked NoLogin, RequireLogin or RequireAdmin, from the
 * checked_paths and no_checked_paths init parameters, and from files under WEB-INF that a periodic
 * job re-reads when their modification time changes. The rules live in one sorted set shared by
 * init, the reload job and doFilter. doFilter lets the longest matching prefix decide, then falls
 * back to keyword and extension exemptions, then looks for a session user, one of the listed
 * headers, or a LoginChecker bean that accepts the request.
 */
package com.jalderia.platform.login;

import com.jalderia.platform.annotation.NoLogin;
import com.jalderia.platform.annotation.NoLoginUrl;
import com.jalderia.platform.annotation.NoLoginUrls;
import com.jalderia.platform.annotation.RequireAdmin;
import com.jalderia.platform.annotation.RequireLogin;
import com.jalderia.platform.commons.SystemExceptionHandler;
import com.jalderia.platform.commons.Tools;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.SortedSet;
import java.util.TreeSet;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import net.cyan.arachne.PageClass;
import net.cyan.arachne.annotation.Default;
import net.cyan.arachne.annotation.Service;
import net.cyan.commons.pool.job.SingleRunnable;
import net.cyan.commons.util.IOUtils;
import net.cyan.commons.util.Jobs;
import net.cyan.commons.util.StringUtils;
import net.cyan.commons.util.SystemConfig;
import net.cyan.commons.util.io.WebUtils;

/**
* <p>
* 针对权限进行检查
* <p>
* 其中checked_path是需要验证权限的url，no_checked_path是不需要验证权限的url
* <p>
* 系统是处于开发阶段的时候，建议没有使用验证组件的url都设置为需要验证权限的url，以免后面上线忘记了权限验证
*/
public class AuthorityFilter0 implements Filter
{
    /**
     * Tracks one rule file by its modification time and keeps the exact CheckedPath objects it
     * contributed, so a reload can take back only those.
     */
    private static class FileItem
    {
        private File file;

        private long lastModified;

        private List<CheckedPath> paths = new ArrayList<CheckedPath>();

        public FileItem(File file)
        {
            this.file = file;
            this.lastModified = file.lastModified();
        }

        /**
         * Reports a change at most once per new modification time: the stored stamp is updated
         * before returning true, so the next call on an unchanged file returns false. Any
         * difference counts, including a time that moves backwards.
         */
        public boolean check()
        {
            long modified = file.lastModified();

            if (lastModified != modified)
            {
                lastModified = modified;

                return true;
            }

            return false;
        }
    }

    /**
     * A root given to addCheckedPaths, either a file or a directory, and whether entries read
     * below it mark paths as checked or as exempt; each reload walks these roots again.
     */
    private static class PathItem
    {
        private File file;
        private boolean checked;

        public PathItem(File file, boolean checked)
        {
            this.file = file;
            this.checked = checked;
        }
    }

    /**
     * One prefix rule. Equality, hashing and ordering use only the path, so a set holds at most
     * one rule per path whatever its flags.
     */
    private static class CheckedPath implements Comparable<CheckedPath>
    {
        private String path;

        private boolean checked;

        private boolean admin;

        /**
         * Set only for entries read from rule files; on reload such entries may be replaced by
         * another file's line, while rules from init, parameters or annotations are left alone.
         */
        private boolean fromFile;

        public CheckedPath(String path, boolean checked, boolean admin)
        {
            this.path = path;
            this.checked = checked;
            this.admin = admin;
        }

        @Override
        public int compareTo(CheckedPath o)
        {
            // Longer paths sort first and equal lengths fall back to string order, so iterating
            // the set tries the most specific prefix first; for example /login/ (7 chars) comes
            // before /login (6 chars).
            int val = Integer.compare(o.path.length(), path.length());
            if (val != 0)
                return val;

            return path.compareTo(o.path);
        }

        @Override
        public boolean equals(Object obj)
        {
            if (obj instanceof CheckedPath)
                return path.equals(((CheckedPath) obj).path);

            return false;
        }

        @Override
        public int hashCode()
        {
            return path.hashCode();
        }

        @Override
        public String toString()
        {
            return path;
        }
    }

    /**
     * 定期重新加载的路径文件或目录
     */
    private List<PathItem> pathItems = new ArrayList<PathItem>();

    /**
     * Keyed by absolute file path; entries are never removed, so the paths a file last contributed
     * stay known across reloads.
     */
    private Map<String, FileItem> fileItems = new HashMap<String, FileItem>();

    /**
     * 需要或无需检查登陆的路径列表，按路径长度从长到短排序
     */
    private SortedSet<CheckedPath> checked_paths = new TreeSet<CheckedPath>();

    /**
     * Lower-case file extensions, without the dot, that exempt a request only when no prefix rule
     * matched it.
     */
    private final Set<String> no_checked_exts = new HashSet<String>();

    /**
     * 请求头部中必须至少存在其中一个请求头才认为是登录用户
     */
    private final Set<String> headers = new HashSet<String>();

    /**
     * 跳过登录检查的ip
     */
    private final Set<String> ips = new HashSet<String>();

    /**
     * Filled lazily by getCheckerList; volatile so the double-checked lookup there publishes the
     * list to other request threads.
     */
    private volatile List<LoginChecker> checkerList;

    /**
     * TreeSet.add ignores a path that is already present, so for any path the first rule
     * registered wins and later calls with other flags have no effect.
     */
    private void addNoCheckedPath(String path)
    {
        checked_paths.add(new CheckedPath(path, false, false));
    }

    private void addCheckedPath(String path)
    {
        addCheckedPath(path, false);
    }

    private void addAdminPath(String path)
    {
        addCheckedPath(path, true);
    }

    private void addCheckedPath(String path, boolean admin)
    {
        checked_paths.add(new CheckedPath(path, true, admin));
    }

    private void addCheckedPaths(FilterConfig filterConfig, String path, boolean checked)
    {
        addCheckedPaths(new File(filterConfig.getServletContext().getRealPath(path)), checked);
    }

    /**
     * Records the root for later reloads, then loads it at once with loading set to true so the
     * rules take effect during init.
     */
    private void addCheckedPaths(File file, boolean checked)
    {
        pathItems.add(new PathItem(file, checked));

        //无论如何都先加载一次列表
        loadCheckedPaths(file, checked, true);
    }

    private void reloadCheckedPaths()
    {
        for (PathItem pathItem: pathItems)
        {
            loadCheckedPaths(pathItem.file, pathItem.checked, false);
        }
    }

    /**
     * A missing root is skipped, so paths a deleted file last added stay in the set. Directories
     * are walked recursively, so a file added to a directory later is picked up by the next reload
     * as a new FileItem.
     */
    private void loadCheckedPaths(File file, boolean checked, boolean loading)
    {
        if (!file.exists())
        {
            return;
        }

        if (file.isFile())
        {
            loadCheckedPathsFormFile(file, checked, loading);
        }
        else if (file.isDirectory())
        {
            File[] files = file.listFiles();
            if (files != null)
            {
                for (File subFile : files)
                {
                    loadCheckedPaths(subFile, checked, loading);
                }
            }
        }
    }

    /**
     * Finds the stored element equal to the probe: tailSet starts at the first element not smaller
     * than it, which is the equal element if one exists. Returns the stored instance, whose flags
     * may differ from the probe's.
     */
    private static CheckedPath findCheckedPath(SortedSet<CheckedPath> checked_paths, CheckedPath checkedPath)
    {
        SortedSet<CheckedPath> tail = checked_paths.tailSet(checkedPath);
        if (!tail.isEmpty() && tail.first().equals(checkedPath))
            return tail.first();

        return null;
    }

    /**
     * Unchanged files return early. While loading, the live set is edited directly; on reload a
     * copy is edited and assigned back at the end, so a request that already took the earlier set
     * keeps iterating a set this method does not modify.
     */
    private void loadCheckedPathsFormFile(File file, boolean checked, boolean loading)
    {
        FileItem fileItem = fileItems.get(file.getAbsolutePath());

        boolean changed;

        if (fileItem == null)
        {
            changed = true;
            fileItems.put(file.getAbsolutePath(), fileItem = new FileItem(file));
        }
        else
        {
            changed = fileItem.check();
        }

        if (!changed)
            return;

        SortedSet<CheckedPath> checked_paths;

        if (loading)
            checked_paths = this.checked_paths;
        else
            checked_paths = new TreeSet<CheckedPath>(this.checked_paths);

        //先移除此文件上次加载的路径
        for (CheckedPath old : fileItem.paths)
        {
            // The identity test removes an old entry only if the set still holds this file's own
            // object, not an equal-path rule that came from somewhere else.
            if (findCheckedPath(checked_paths, old) == old)
                checked_paths.remove(old);
        }
        fileItem.paths.clear();

        try
        {
            // Each line may hold several comma-separated paths. An IOException ends reading
            // silently, keeping whatever paths were added before it.
            for (String line : IOUtils.readLines(file))
            {
                for (String s : line.split(","))
                {
                    if (!StringUtils.isBlank(s))
                    {
                        s = s.trim();
                        // A bare / is ignored, since every URI starts with it and it would decide
                        // every request that no longer rule matches.
                        if (!"/".equals(s))
                        {
                            CheckedPath checkedPath = new CheckedPath(s, checked, false);
                            CheckedPath existing = findCheckedPath(checked_paths, checkedPath);
                            // During reload an equal path that came from a file is dropped so this
                            // line's flag replaces it; TreeSet.add would otherwise keep the old
                            // element. At initial load, or when the existing rule did not come
                            // from a file, the existing rule wins and this line is not recorded
                            // for the file.
                            if (existing != null && !loading && existing.fromFile)
                            {
                                checked_paths.remove(existing);
                                existing = null;
                            }
                            if (existing == null)
                            {
                                checkedPath.fromFile = true;
                                checked_paths.add(checkedPath);
                                fileItem.paths.add(checkedPath);
                            }
                        }
                    }
                }
            }
        }
        catch (IOException ex)
        {
        }

        if (!loading)
            this.checked_paths = checked_paths;
    }

    /**
     * Registration order matters because the first rule for a path wins: built-in prefixes, then
     * the init parameters, then the WEB-INF files; annotation rules are added by the resolver
     * registered below whenever it is invoked for a class.
     */
    @Override
    public void init(FilterConfig filterConfig) throws ServletException
    {
        no_checked_exts.add("js");
        no_checked_exts.add("css");
        no_checked_exts.add("ico");
        no_checked_exts.add("jpg");
        no_checked_exts.add("jpge");
        no_checked_exts.add("gif");
        no_checked_exts.add("bmp");
        no_checked_exts.add("png");
        no_checked_exts.add("zip");
        no_checked_exts.add("rar");
        no_checked_exts.add("jar");
        no_checked_exts.add("tar");
        no_checked_exts.add("gz");
        no_checked_exts.add("doc");
        no_checked_exts.add("xls");
        no_checked_exts.add("pdf");
        no_checked_exts.add("ppt");
        no_checked_exts.add("swf");
        no_checked_exts.add("lp");
        no_checked_exts.add("html");
        no_checked_exts.add("ptl");
        no_checked_exts.add("jsp");
        no_checked_exts.add("txt");
        no_checked_exts.add("ttf");

        addNoCheckedPath("/remotecall");
        addNoCheckedPath("/captcha");
        addNoCheckedPath("/login");
        addNoCheckedPath("/login/");
        addNoCheckedPath("/sso/");
        addNoCheckedPath("/oauth2/");
        addNoCheckedPath("/platform/login/");
        addNoCheckedPath("/mobile/office/login");
        addNoCheckedPath("/mobile/office/resetpwd");
        addNoCheckedPath("/mobile/office/loginByLoginNameAndPassword");
        addNoCheckedPath("/mobile/office/sendCaptcha");
        addNoCheckedPath("/mobile/office/loginToken");
        addNoCheckedPath("/newmo/signin/SignInService");
        addNoCheckedPath("/net/cyan/arachne/");
        addNoCheckedPath("/zmoa/");
        addNoCheckedPath("/htmltemp/");
        addNoCheckedPath("/weixin/");
        addNoCheckedPath("/weixin");
        addNoCheckedPath("/web/");
        addNoCheckedPath("/api/token");
        addNoCheckedPath("/api/refreshToken");
        addNoCheckedPath("/api/phone/send");
        addNoCheckedPath("/api/jwt_config");
        addNoCheckedPath("/api/common/verification/");
        addNoCheckedPath("/api/common/attachment/file/");
        addNoCheckedPath("/attachment/");
        addNoCheckedPath("/sms_verifier");
        addNoCheckedPath("/sms/");

        //根据类和方法上的注解登记需要或无需登录的路径
        SystemConfig.getInstance().addClassResolver(c ->
        {
            if (!c.isEnum() && !c.isAnnotation())
            {
                Service service = c.getAnnotation(Service.class);

                if (service != null)
                {
                    String[] urls = service.url();

                    //标记应该以类上的url为初始路径
                    String url = null;
                    // The class URL is the first entry of Service.url unless that is empty or
                    // holds the {@method} placeholder, in which case PageClass.getDefaultUrl
                    // supplies it.
                    if (urls.length > 0)
                    {
                        url = urls[0];
                        if (StringUtils.isEmpty(url) || url.contains("{@method}"))
                            url = null;
                    }

                    if (url == null)
                        url = PageClass.getDefaultUrl(c);

                    // At class level RequireAdmin outranks RequireLogin, which outranks NoLogin;
                    // at most one rule is added for the class URL.
                    if (c.getAnnotation(RequireAdmin.class) != null)
                    {
                        addAdminPath(url);
                    }
                    else if (c.getAnnotation(RequireLogin.class) != null)
                    {
                        addCheckedPath(url);
                    }
                    else if (c.getAnnotation(NoLogin.class) != null)
                    {
                        addNoCheckedPath(url);
                    }

                    for (Method method : c.getMethods())
                    {
                        //跳过静态方法和不是服务方法的方法
                        if (!Modifier.isStatic(method.getModifiers()) && method.getAnnotation(Service.class) != null)
                        {
                            NoLogin noLogin = method.getAnnotation(NoLogin.class);
                            RequireLogin requireLogin = method.getAnnotation(RequireLogin.class);
                            RequireAdmin requireAdmin = method.getAnnotation(RequireAdmin.class);

                            //如果即有requireAdmin，还有requireLogin，那么将requireAdmin作为路径的标记
                            if (requireAdmin != null || requireLogin != null || noLogin != null)
                            {
                                // Method paths are built from the class URL: with url /x/Y a
                                // method save yields /x/Y!save.page, while a method marked Default
                                // yields /x/Y.page.
                                StringBuilder result = new StringBuilder(url);

                                //缺省方法直接作为类的路径来处理，不需要添加！method
                                if (method.getAnnotation(Default.class) == null)
                                {
                                    result.append('!').append(method.getName());
                                }

                                result.append(".page");

                                String path = result.toString();

                                // Same precedence as for the class: admin, then login, then
                                // exempt.
                                if (requireAdmin != null)
                                {
                                    addAdminPath(path);
                                }
                                else if (requireLogin != null)
                                {
                                    addCheckedPath(path);
                                }
                                else
                                {
                                    addNoCheckedPath(path);
                                }
                            }
                        }
                    }
                }

                // NoLoginUrl values, and each NoLoginUrl inside NoLoginUrls, are added as exempt
                // prefixes whether or not the class carries Service; empty strings are skipped.
                NoLoginUrl noLoginUrl = c.getAnnotation(NoLoginUrl.class);

                if (noLoginUrl != null)
                {
                    for (String url: noLoginUrl.value())
                    {
                        if (!StringUtils.isEmpty(url))
                            addNoCheckedPath(url);
                    }
                }

                NoLoginUrls noLoginUrls = c.getAnnotation(NoLoginUrls.class);

                if (noLoginUrls != null)
                {
                    for (NoLoginUrl noLoginUrl2: noLoginUrls.value())
                    {
                        for (String url: noLoginUrl2.value())
                        {
                            if (!StringUtils.isEmpty(url))
                                addNoCheckedPath(url);
                        }
                    }
                }
            }
        });

        String no_checked_paths = filterConfig.getInitParameter("no_checked_paths");
        if (!StringUtils.isEmpty(no_checked_paths))
        {
            for (String s : no_checked_paths.split(","))
            {
                if (!StringUtils.isBlank(s))
                    addNoCheckedPath(s.trim());
            }
        }

        // Since no_checked_paths were added first, a path listed in both parameters stays exempt.
        String checked_paths = filterConfig.getInitParameter("checked_paths");
        if (!StringUtils.isEmpty(checked_paths))
        {
            for (String s : checked_paths.split(","))
            {
                if (!StringUtils.isBlank(s))
                    addCheckedPath(s.trim());
            }
        }

        // Each list is read from both a .txt file and a same-named file or directory; exempt files
        // load first, so on initial load a path that a checked file also lists stays exempt.
        addCheckedPaths(filterConfig,"/WEB-INF/no_checked_paths.txt", false);
        addCheckedPaths(filterConfig,"/WEB-INF/no_checked_paths", false);
        addCheckedPaths(filterConfig,"/WEB-INF/checked_paths.txt", true);
        addCheckedPaths(filterConfig,"/WEB-INF/checked_paths", true);

        headers.add("Authorization");
        headers.add("x-tif-uid");
        headers.add("x-tif-paasid");
        headers.add("zm_bizid");

        ips.add("127.0.0.1");
        ips.add("localhost");

        // Entries are split on commas without trimming, so each must match the remote address or
        // host exactly.
        String ips = filterConfig.getInitParameter("ips");
        if (!StringUtils.isEmpty(ips))
        {
            this.ips.addAll(Arrays.asList(ips.split(",")));
        }

        // Schedules reloadCheckedPaths, wrapped in SingleRunnable, with an interval argument of
        // 60*1000; only files whose modification time changed are re-read.
        Jobs.addJob(new SingleRunnable(this::reloadCheckedPaths), 60 * 1000);
    }

    public void doFilter(ServletRequest request, ServletResponse response, FilterChain filterChain) throws IOException, ServletException
    {
        HttpServletRequest httpRequest = (HttpServletRequest) request;
        HttpServletResponse httpResponse = (HttpServletResponse) response;

        // Two URI forms are taken from WebUtils, and a rule matches when either one starts with
        // its path.
        String uri = WebUtils.getOriginalRequestURI(httpRequest);

        try
        {
            boolean checked = !ips.contains(request.getRemoteAddr()) || ips.contains(request.getRemoteHost());
            boolean requireLogin = false;
            boolean requireAdmin = false;

            if (checked)
            {
                String requestUI = WebUtils.getRequestURI(httpRequest);

                //最长的匹配路径决定是否需要检查
                SortedSet<CheckedPath> checked_paths = this.checked_paths;

                for (CheckedPath checked_path : checked_paths)
                {
                    String path = checked_path.path;
                    if (uri.startsWith(path) || requestUI.startsWith(path))
                    {
                        if (checked_path.checked)
                        {
                            requireLogin = true;
                            requireAdmin = checked_path.admin;
                        }
                        else
                        {
                            checked = false;
                        }

                        break;
                    }
                }
            }

            // Reached only when no prefix rule matched. The keyword tests use contains rather than
            // a prefix: /app/tokenList is exempt because it contains token.
            if (checked && !requireLogin)
            {
                //首页，登录路径，登出路径和resource等静态文件是可以匿名访问的
                if (StringUtils.isEmpty(uri) || uri.equals("/") || uri.contains("index")
                    || uri.contains("login") || uri.contains("logout") || uri.contains("sso")
                    || uri.contains("auth2") || uri.contains("register") || uri.contains("captcha") || uri.contains("token"))
                {
                    checked = false;
                }
                else
                {
                    // index > 0 ignores a leading dot; the text after the last dot is lower-cased,
                    // so /a/b.JS is exempt as js, while /a.b/c gives b/c, which is not listed, and
                    // stays checked.
                    int index = uri.lastIndexOf(".");
                    if (index > 0)
                    {
                        checked = !no_checked_exts.contains(uri.substring(index + 1).toLowerCase());
                    }
                }
            }

            if (checked)
            {
                try
                {
                    boolean logined = false;

                    UserOnlineInfo userOnlineInfo = UserOnlineInfo.getUserOnlineInfo(httpRequest);
                    // An admin rule accepts only a session user whose isAdmin is true; headers and
                    // LoginChecker beans are not consulted in that case.
                    if (requireAdmin)
                    {
                        logined = userOnlineInfo != null && userOnlineInfo.isAdmin();
                    }
                    else if (userOnlineInfo == null)
                    {
                        //当在session中未找到登录对象时，我们再在请求头部中检查登录情况
                        for (String header : headers)
                        {
                            // Any one of the listed headers with a non-empty value counts as
                            // logged in; its content is not examined here.
                            if (!StringUtils.isEmpty(httpRequest.getHeader(header)))
                            {
                                logined = true;
                                break;
                            }
                        }

                        if (!logined)
                        {
                            List<LoginChecker> checkerList = getCheckerList();

                            // Checkers run in list order until one accepts; an exception from a
                            // checker is swallowed and the next one is tried.
                            for (LoginChecker loginChecker : checkerList)
                            {
                                try
                                {
                                    if (loginChecker.isLogined(httpRequest))
                                    {
                                        logined = true;
                                        break;
                                    }
                                }
                                catch (Throwable th)
                                {
                                }
                            }
                        }
                    }
                    else
                    {
                        logined = true;
                    }

                    if (!logined)
                    {
                        //未登录时返回401
                        httpResponse.sendError(HttpServletResponse.SC_UNAUTHORIZED);
                        return;
                    }
                }
                catch (Throwable ex)
                {
                    // Failures during the login check go to SystemExceptionHandler and end the
                    // request here, so the outer catch only sees errors from other steps,
                    // including the rest of the chain.
                    SystemExceptionHandler.process(ex, httpRequest, httpResponse);
                    return;
                }
            }

            filterChain.doFilter(request, response);
        }
        catch (Throwable ex)
        {
            // Errors from downstream filters and servlets also land here; a 500 is sent only if
            // the response has not already been committed.
            Tools.log(ex);
            if (!httpResponse.isCommitted())
                httpResponse.sendError(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
        }
    }

    /**
     * Double-checked lazy lookup of all LoginChecker beans. If the lookup throws, the exception is
     * passed to Tools.wrapException and the field stays null, so a later call tries again.
     */
    private List<LoginChecker> getCheckerList()
    {
        if (checkerList == null)
        {
            synchronized (this)
            {
                if (checkerList == null)
                {
                    try
                    {
                        checkerList = Tools.getBeanList(LoginChecker.class);
                    }
                    catch (Exception ex)
                    {
                        Tools.wrapException(ex);
                    }
                }
            }
        }

        return checkerList;
    }

    public void destroy()
    {
    }
}
