package com.jalderia.platform.singleinput;

import java.util.Map;

import net.cyan.commons.httpclient.HttpForm;
import net.cyan.commons.httpclient.HttpResponse;

/**
 * 简单的使用登录地址和初始化登录表单提交的方式的单点登录
 *
 */
public abstract class HttpSingleInputLogin<C extends HttpSingleInputContext> extends HttpSingleInputLogin0<C>
{
    /**
     * 获取登录所要发送的头部信息
     * @return 返回头部信息的<key,value>值对
     */
    protected Map<String, String> getHeaders()
    {
        return null;
    }

    /**
     * 获取提交登录表单的URL地址
     */
    protected abstract String getLoginAddress();


    /**
     * 初始化登录的表单信息
     *
     * @param form       HttpForm表单对象
     * @param parameters 登录所需要的参数
     */
    protected abstract void initLoginForm(HttpForm form, Map<String, String> parameters);

    /**
     * 对返回的消息进行解析，查看是否登陆成功
     *
     * @param response 登录后的HTTPResponse
     * @param context  登录信息的上下文
     * @return 返回检测到的错误信息或空的String字符串
     */
    protected abstract String parseLoginResult(HttpResponse response, C context) throws Exception;

    /**
     * 使用登录表单的方式来登录单点的系统，这种登录的方式比较简单，因为登录的地址是已知的，
     * 而且登录的表单内容往往比较简单，所以用表单提交的方式就可以了
     *
     * @param parameters 参数信息值对
     * @param context    获取到的关于单点信息的上下文
     * @return 返回登录出错时的错误信息
     * @throws Exception 可能产生的各种异常
     */
    public String login(Map<String, String> parameters, C context) throws Exception
    {
        // The form is filled by the subclass from the page parameters and posted through the
        // context, so cookies from initLogin apply.
        HttpForm form = new HttpForm();

        initLoginForm(form, parameters);

        HttpResponse response = context.post(getLoginAddress(), form, getHeaders());

        // An empty or null result means success; any other text is the error shown.
        return parseLoginResult(response, context);
    }
}
