/*
 * Holds one configuration value, myServer, through a plain getter and setter.
 */
package com.jalderia.weixin;

/**
 * 微信公众号相关参数
 *
 */
public class WeiXinConfig
{
    private String myServer;

    public String getMyServer()
    {
        return myServer;
    }

    public void setMyServer(String myServer)
    {
        this.myServer = myServer;
    }
}
