package com.jalderia.platform.message.comet;

/**
 * 像 CometService 注册了Comet监听器之后，Comet接受有连接关闭的时侯都会回调CometListener接口的方法
 */
public interface CometListener
{
    /**
     * 通道连接时会调用本方法
     *
     * @param connection 通道
     * @param service    当前的Service
     * @throws Exception
     */
    public void connect(CometInfo connection, CometService service) throws Exception;

    /**
     * 通道断开时会调用本方法
     *
     * @param connection 通道
     * @param service    当前的service
     * @throws Exception
     */
    public void disconnect(CometInfo connection, CometService service) throws Exception;
}
