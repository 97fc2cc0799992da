/*
 * Hooks that a flow page calls while it shows, saves, sends and ends a flow, each a no-op by
 * default so that a component overrides only the stages it needs. The type parameter C fixes the
 * context type for most hooks, while initPageItems, getBodyId and getRoleName take the base
 * FlowComponentContext. collectData runs before saveData, and beforeSend and afterSend may read or
 * change the receivers map.
 */
package com.jalderia.platform.flow;

import java.util.List;
import java.util.Map;

import net.cyan.valmiki.flow.Action;
import net.cyan.valmiki.flow.NodeReceiver;
import net.cyan.valmiki.form.FormContext;
import net.cyan.valmiki.form.PageItem;

/**
 * 流程组件：在流程页面的各个处理阶段（显示、保存、发送、结束）加入业务处理。
 * 每个方法默认不做任何事，组件只覆盖需要的阶段。
 */
public interface FlowComponent<C extends FlowComponentContext>
{
    /**
     * 组件需要加载到页面的脚本文件，没有时返回null
     */
    default String getJsFile()
    {
        // Returning null adds no script file to the page.
        return null;
    }

    /**
     * 初始化表单
     */
    default void initForm(FormContext formContext, C context) throws Exception
    {
    }

    /**
     * 初始化表单的页面
     */
    default void initPageItems(List<PageItem> items, String formName, FlowComponentContext context) throws Exception
    {
    }

    /**
     * 页面显示之前
     */
    default void beforeShow(C context) throws Exception
    {
    }

    /**
     * 从页面提取数据
     */
    default void extractData(C context) throws Exception
    {
    }

    /**
     * 汇总数据，在保存之前
     */
    default void collectData(C context) throws Exception
    {
    }

    /**
     * 保存数据
     */
    default void saveData(C context) throws Exception
    {
    }

    /**
     * 发送之前，可以修改接收者
     */
    default void beforeSend(C context, Map<String, List<List<NodeReceiver>>> receiverMap) throws Exception
    {
    }

    /**
     * 发送之后
     */
    default void afterSend(C context, Map<String, List<List<NodeReceiver>>> receiverMap) throws Exception
    {
    }

    /**
     * 流程结束之前
     */
    default void beforeEndFlow(C context) throws Exception
    {
    }

    /**
     * 流程结束时
     */
    default void endFlow(C context) throws Exception
    {
    }

    /**
     * 操作是否可以执行
     */
    default boolean accept(Action action, C context) throws Exception
    {
        // By default every action may be executed; a component returns false to disallow it.
        return true;
    }

    /**
     * 执行操作，返回null表示由流程页面自己执行
     */
    default Object execute(Action action, C context) throws Exception
    {
        // A non-null result means the component has carried out the action itself instead of
        // leaving it to the page.
        return null;
    }

    /**
     * 关联表单内容的ID，name为关联表单的名称
     */
    default Long getBodyId(String name, FlowComponentContext context) throws Exception
    {
        // Null means this component supplies no body id for the named related form.
        return null;
    }

    /**
     * 关联表单使用的角色名称
     */
    default String getRoleName(String name, FlowComponentContext context) throws Exception
    {
        // Null means this component supplies no role name for the named related form.
        return null;
    }
}
