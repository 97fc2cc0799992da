/*
 * Loads the init, login and valid Groovy closures from script files in a configured folder. The
 * path is resolved through Tools.getConfigPath, and each hook reads the matching file:
 * init.groovy, login.groovy or valid.groovy. An empty path, a path that is not a directory, or a
 * missing file yields null, which the parent class treats as no flow for that step. captcha holds
 * the captcha image URL that getCaptcha hands to the HTTP base class.
 */
package com.jalderia.platform.singleinput;

import com.jalderia.platform.commons.Tools;

import groovy.lang.Closure;

import java.io.File;

import net.cyan.commons.util.IOUtils;
import net.cyan.commons.util.StringUtils;
import net.cyan.groovy.commons.GroovyCommons;

/**
 * 从文件配置中获取GroovyHttpFlow形式的单点登录配置
 *
 */
public class GroovyHttpFlowSingleInputLogin extends GroovyHttpFlowSingleInputLogin0
{
    /**
     * 验证码图片的位置
     */
    private String captcha;

    /**
     * 各个闭包所在文件夹的路径,一个路径下面可能有3个文件init.groovy login.groovy valid.groovy
     */
    private String path;

    public void setCaptcha(String captcha)
    {
        this.captcha = captcha;
    }

    public String getCaptcha()
    {
        return captcha;
    }

    public String getPath()
    {
        return path;
    }

    public void setPath(String path)
    {
        this.path = path;
    }

    /**
     * 根据{@link #path}获取到文件夹位置，再配合name拼凑成文件路径，把文件内容转成闭包
     * @param name 文件名
     */
    protected Closure getClosure(String name) throws Exception
    {
        if (!StringUtils.isEmpty(this.path))
        {
            String path = Tools.getConfigPath(this.path);

            File file = new File(path);
            if (file.isDirectory())
            {
                // Example: name "login" resolves to "<configured dir>/login.groovy".
                path = path + "/" + name + ".groovy";
                file = new File(path);

                if (file.exists())
                {
                    // The file is read on every call, and this class keeps no closure between
                    // calls.
                    return GroovyCommons.toClosure(IOUtils.fileToString(file));
                }
            }
        }

        return null;
    }

    protected Closure getInit(HttpSingleInputContext context) throws Exception
    {
        return getClosure("init");
    }

    protected Closure getLogin(HttpSingleInputContext context) throws Exception
    {
        return getClosure("login");
    }

    protected Closure getValid(HttpSingleInputContext context) throws Exception
    {
        return getClosure("valid");
    }
}
