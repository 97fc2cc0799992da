/*
 * Defines a fixed two-level tree under a hidden string root: the root's children come from
 * loadCatalogs and each catalog's children from loadItems. Node ids carry a "c" or "i" prefix in
 * front of the base id, so getNode can pick the right abstract loader. The concrete N1 and N2
 * classes are resolved by reflection from the subclass's type arguments and cached, which is why
 * subclasses must bind them to real classes. Only N2 nodes are leaves and selectable, and every
 * node except the root loads lazily.
 */
package com.jalderia.platform.commons.components;

import java.util.List;

import net.cyan.arachne.components.AbstractPageTreeModel;
import net.cyan.arachne.components.LazyPageTreeModel;
import net.cyan.arachne.components.SelectableModel;
import net.cyan.commons.util.BeanUtils;

/**
 * 两级树形模型，通常第一级对应一个分类，第二级对应第一级下属的项目
 * 这两个类型可以是同一个类，也可以是两个不同的类。
 * <p/>
 * 继承这个类时，要在类型参数中传递两个实体类的类型，这两个类型可以是同一个实体类型，但是不能用类型变量。
 */
public abstract class DoubleLevelPageTreeModel<N1, N2> extends AbstractPageTreeModel<Object>
        implements LazyPageTreeModel<Object>, SelectableModel<Object>
{
    private Class<N1> nodeType1;

    private Class<N2> nodeType2;

    public DoubleLevelPageTreeModel()
    {
    }

    /**
     * Resolves the named type variable against the runtime subclass; if the subclass leaves N1 or
     * N2 as a type variable, no concrete class can be found.
     */
    protected <T> Class<T> getNodeType(String name) throws Exception
    {
        return (Class<T>)BeanUtils.toClass(
                BeanUtils.getRealType(DoubleLevelPageTreeModel.class, name, getClass()));
    }

    protected Class<N1> getNodeType1() throws Exception
    {
        if(nodeType1 == null)
            nodeType1 = getNodeType("N1");
        return nodeType1;
    }

    protected Class<N2> getNodeType2() throws Exception
    {
        if(nodeType2 == null)
            nodeType2 = getNodeType("N2");
        return nodeType2;
    }

    protected abstract N1 getNode1(String id) throws Exception;

    protected abstract N2 getNode2(String id) throws Exception;

    public Object getRoot() throws Exception
    {
        return "root";
    }

    public Boolean isRootVisible()
    {
        return false;
    }

    protected abstract List<N1> loadCatalogs() throws Exception;

    protected abstract List<N2> loadItems(N1 parent) throws Exception;

    /**
     * Any parent other than the root is cast to N1, which holds because N2 nodes are leaves and
     * are never expanded.
     */
    protected List<Object> loadChildren(Object parent) throws Exception
    {
        if("root".equals(parent))
            return (List)loadCatalogs();
        else
            return (List)loadItems((N1)parent);
    }

    /**
     * 返回String类型的node id，根节点为root，分类的前缀为c，项目的前缀为i
     */
    public String getId(Object o) throws Exception
    {
        // When N1 and N2 are the same class the N1 check runs first, so every entity node gets the
        // "c" prefix.
        if("root".equals(o))
            return "root";

        if(getNodeType1().isInstance(o))
            return "c" + super.getId(o);

        if(getNodeType2().isInstance(o))
            return "i" + super.getId(o);

        return null;
    }

    public Object getNode(String id) throws Exception
    {
        if("root".equals(id))
            return id;

        // For example "c12" loads catalog "12" through getNode1; an id without either prefix is
        // passed to getNode2 unchanged.
        if(id.startsWith("c"))
            return getNode1(id.substring(1));

        if(id.startsWith("i"))
            return getNode2(id.substring(1));

        return getNode2(id);
    }

    /**
     * 判断指定节点是否是终节点
     *
     * @param o node
     * @return 是否是终节点
     */
    public boolean isLeaf(Object o) throws Exception
    {
        return getNodeType2().isInstance(o);
    }

    /**
     * 是否延迟加载
     *
     * @param o 节点
     * @return 是否延迟加载
     */
    public boolean isLazyLoad(Object o)
            throws Exception
    {
        // The root's children are loaded up front; each catalog fetches its items only when
        // expanded.
        return !"root".equals(o);
    }

    public void beforeLazyLoad(String id) throws Exception
    {
    }

    public boolean isSelectable(Object o) throws Exception
    {
        return getNodeType2().isInstance(o);
    }
}
