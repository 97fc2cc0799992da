package com.jalderia.platform.flow;

import java.util.List;

import net.cyan.commons.util.InputFile;
import net.cyan.valmiki.flow.Action;

/**
 * 工作流扩展对象
 *
 */
public interface FlowExtension<C extends FlowComponentContext> extends FlowComponent<C>
{
    /**
     * 初始化操作，可以增加或修改操作
     *
     * @param actions 操作集合
     * @param context 上下文
     * @throws Exception 执行异常
     */
    void initActions(List<Action> actions, C context) throws Exception;

    /**
     * 获取forward
     *
     * @param name    forward名称
     * @param context 上下文
     * @return 自定义的forward路径
     * @throws Exception 执行异常
     */
    String forward(String name, C context) throws Exception;

    /**
     * 执行
     *
     * @param path    执行路径
     * @param args    执行参数
     * @param context 上下文
     * @return 执行后的返回值
     * @throws Exception 执行异常
     */
    Object execute(String path, Object[] args, C context) throws Exception;

    /**
     * 下载文件
     *
     * @param path    文件路径
     * @param context 上下文
     * @return 返回文件对象
     * @throws Exception 执行异常
     */
    InputFile down(String path, C context) throws Exception;

    /**
     * 初始化扩展对象
     *
     * @param context 上下文
     * @throws Exception 执行异常
     */
    void initExtension(C context) throws Exception;
}
