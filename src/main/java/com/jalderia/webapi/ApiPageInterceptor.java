/*
 * Interceptor for pages marked with Api and for the URI /api/refreshToken. before either returns a
 * refreshed token or checks the caller's authorization. after wraps results in ResponseResult when
 * the Api wrap flag says so. catchHandle turns exceptions into a ResponseResult with an
 * ApiErrorCode. The static block registers how the current user and department are found from a
 * request's authorization.
 */
package com.jalderia.webapi;

import com.jalderia.platform.annotation.NoLogin;
import com.jalderia.platform.atuh.AuthToken;
import com.jalderia.platform.atuh.InUserAuth;
import com.jalderia.platform.atuh.UserAuth;
import com.jalderia.platform.commons.SystemMessageException;
import com.jalderia.platform.commons.Tools;
import com.jalderia.platform.login.UserOnlineInfo;

import java.lang.reflect.Method;

import javax.servlet.http.HttpServletRequest;

import net.cyan.arachne.PageConfig;
import net.cyan.arachne.PageInterceptor;
import net.cyan.arachne.PageValidator;
import net.cyan.arachne.RequestContext;
import net.cyan.commons.util.BeanUtils;
import net.cyan.commons.util.InputFile;
import net.cyan.commons.util.MessageException;
import net.cyan.commons.util.StringUtils;

/**
 * Api接口缺省的拦截器
 *
 */
public class ApiPageInterceptor implements PageInterceptor, ApiErrorCode
{
    static
    {
        // A non-null request with no RequestContext on the current thread gives null. Otherwise a
        // UserAuth authorization supplies the user id, an InUserAuth also supplies the department
        // id, and any other authorization gives null.
        UserOnlineInfo.addProvider((request) ->
                {
                    if (request != null)
                    {
                        RequestContext context = RequestContext.getContext();
                        if (context == null)
                            return null;
                    }

                    Object authorization = WebApiUtils.getAuthorization(request);
                    if (authorization instanceof UserAuth)
                    {
                        Integer userId = ((UserAuth) authorization).getUserId();
                        Integer deptId = null;
                        if (authorization instanceof InUserAuth)
                            deptId = ((InUserAuth) authorization).getDeptId();

                        return new UserOnlineInfo(userId, deptId);
                    }

                    return null;
                }
        );
    }

    /**
     * 对Token刷新接口和标注了Api的接口起作用
     *
     * @param context 上下文
     * @return 是否由本拦截器中处理
     */
    public boolean accept(RequestContext context)
    {
        //Token刷新接口需要处理
        String uri = context.getRequest().getRequestURI();
        // The refresh URI is taken whatever annotations the page has.
        if ("/api/refreshToken".equals(uri))
            return true;

        // The class annotation is checked first, then the method's.
        if (BeanUtils.getClassAnnotation(Api.class, context.getPageClass()) != null)
            return true;

        Api api = context.getPageMethod().getMethod().getAnnotation(Api.class);
        return api != null;
    }

    /**
     * 验证用户信息，同时处理Token刷新接口的请求
     *
     * @param context 上下文
     * @return Token刷新接口返回刷新后的Token，其他情况返回null
     * @throws Exception 未成功获得用户信息时抛出异常
     */
    public Object before(RequestContext context) throws Exception
    {
        HttpServletRequest request = context.getRequest();
        String uri = request.getRequestURI();
        if ("/api/refreshToken".equals(uri))
        {
            // expired stays −1 when the parameter is absent or not an integer; for example "abc"
            // is ignored without error. The refreshed token becomes before's result, and null is
            // returned when the request carries no token.
            AuthToken apiToken = WebApiUtils.getApiToken(request);
            if (apiToken != null)
            {
                int expired = -1;
                String expiredS = request.getParameter("expired");
                if (!StringUtils.isEmpty(expiredS))
                {
                    try
                    {
                        expired = Integer.parseInt(expiredS);
                    }
                    catch (NumberFormatException ex)
                    {

                    }
                }

                return WebApiUtils.refreshToken(apiToken, expired);
            }

            return null;
        }

        Method method = context.getPageMethod().getMethod();

        Class<?> returnType = method.getReturnType();
        // Pages returning TokenData skip the user check, which lets token endpoints work without
        // logging in.
        if (returnType == TokenData.class)
            return null;

        //无需验证用户的直接返回
        if (method.getAnnotation(NoLogin.class) != null)
            return null;

        if (context.getPageClass().getAnnotation(NoLogin.class) != null)
            return null;

        // The return value is discarded; the call is made only to throw when no user authorization
        // can be obtained.
        WebApiUtils.getAuthorization(request, true);

        return null;
    }

    /**
     * 如果直接返回了ResponseResult，那么直接返回该结果，否则使用ResponseResult对结果进行包装返回
     *
     * @param context 上下文
     * @param result  返回结果
     * @return 如果直接返回了ResponseResult，那么直接返回该结果，否则使用ResponseResult对结果进行包装返回
     */
    public Object after(RequestContext context, Object result)
    {
        // Returning null here leaves the page's own result in place: the refresh response, a
        // ResponseResult already built by the page, or a file download.
        String uri = context.getRequest().getRequestURI();
        if ("/api/refreshToken".equals(uri))
            return null;

        if (result instanceof ResponseResult)
            return null;

        if (result instanceof InputFile)
            return null;

        if (result != null)
        {
            String className = result.getClass().getName();
            if (className.equals("ResponseResult"))
            {
                return null;
            }
        }

        // The method's annotation wins over the class's. For example, a class with @Api and a
        // method with @Api(wrap = false) returns unwrapped; with neither, nothing is wrapped.
        boolean wrap = false;
        Api annotation = context.getPageMethod().getMethod().getAnnotation(Api.class);
        if (annotation != null)
            wrap = annotation.wrap();
        else
        {
            annotation = (Api) BeanUtils.getAnnotation(Api.class, context.getPageClass());
            if (annotation != null)
                wrap = annotation.wrap();
        }

        if (wrap)
            return new ResponseResult<>(result);

        return null;
    }

    public Object catchHandle(RequestContext context, Throwable ex)
    {
        boolean wrap = false;

        // InputFile methods are never wrapped, ResponseResult methods always are, and others
        // follow the method's Api annotation and then the class's.
        Class<?> returnType = context.getPageMethod().getMethod().getReturnType();

        if (returnType == InputFile.class)
        {
            wrap = false;
        }
        else if (ResponseResult.class.isAssignableFrom(returnType))
        {
            wrap = true;
        }
        else
        {
            Api annotation = context.getPageMethod().getMethod().getAnnotation(Api.class);
            if (annotation != null)
                wrap = annotation.wrap();
            else
            {
                annotation = (Api) context.getPageClass().getAnnotation(Api.class);
                if (annotation != null)
                    wrap = annotation.wrap();
            }
        }

        if (wrap)
        {
            try
            {
                ResponseResult result;
                // Builds the error with the declared ResponseResult subtype, which needs a
                // no-argument constructor. If instantiation or anything else here fails, the
                // failure is logged and null is returned.
                if (ResponseResult.class.isAssignableFrom(returnType))
                    result = (ResponseResult) returnType.newInstance();
                else
                    result = new ResponseResult();

                PageValidator validator = PageConfig.getValidator();
                // Checked in order: validation failures get DATA_INVALID plus the failing
                // property; then system messages, where ApiException and ApiCheckedException
                // supply their own code and others get OTHER_ERROR; then other message exceptions
                // with OTHER_ERROR.
                if (validator.isValidateException(ex))
                {
                    result.setCode(DATA_INVALID);
                    result.setMessage(validator.getMessage(ex));
                    result.setErrorComponent(validator.getProperty(ex));
                }
                else if (ex instanceof SystemMessageException)
                {
                    if (ex instanceof ApiException)
                        result.setCode(((ApiException) ex).getCode());
                    else if (ex instanceof ApiCheckedException)
                        result.setCode(((ApiCheckedException)ex).getCode());
                    else
                        result.setCode(OTHER_ERROR);
                    
                    result.setMessage(((SystemMessageException) ex).getDisplayMessage());
                }
                else if (ex instanceof MessageException)
                {
                    result.setCode(OTHER_ERROR);
                    result.setMessage(((MessageException) ex).getDisplayMessage());
                }
                else
                {
                    // Unrecognised exceptions get only a generic localised message, so their own
                    // text is not placed in the response.
                    result.setCode(UNKOWN_ERROR);
                    result.setMessage(Tools.getMessage("common.unknown_error"));
                }

                // Only exceptions the handler counts as errors are logged.
                if (context.getExceptionHandler().isError(ex))
                    Tools.log(ex);

                return result;
            }
            catch (Throwable ex1)
            {
                Tools.log(ex1);
            }
        }

        return null;
    }

    /**
     * No cleanup and no result logging are done by this interceptor.
     */
    public void finallyHandle(RequestContext context)
    {
    }

    public void logResult(RequestContext context, Object result)
    {
    }
}
