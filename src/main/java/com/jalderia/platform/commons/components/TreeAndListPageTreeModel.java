/*
 * Shapes a tree whose root is a real N1 catalog from getRootCatalog, kept hidden, in which each
 * node expands to its child catalogs first and falls back to N2 items only when it has none. Node
 * ids carry a "c" or "i" prefix so getNode can route to the matching abstract loader. N1 and N2
 * are resolved by reflection from the subclass's type arguments and cached. Only N2 nodes are
 * leaves and selectable, and every node, including the root, loads lazily.
 */
package com.jalderia.platform.commons.components;

import java.util.List;

import net.cyan.arachne.components.AbstractPageTreeModel;
import net.cyan.arachne.components.LazyPageTreeModel;
import net.cyan.arachne.components.SelectableModel;
import net.cyan.commons.util.BeanUtils;

/**
 * 两级树形模型，第一级为树形结构，第二级的子目录，没有下一级子目录的时候则为子项目
 * 这两个参数中的类型可以是一样的，也可以是不一样的。
 * <p/>
 * 继承这个类时，要在类型参数中传递两个实体类的类型，这两个类型可以是同一个实体类型，但是不能用类型变量。
 */
public abstract class TreeAndListPageTreeModel<N1, N2> extends AbstractPageTreeModel<Object>
        implements LazyPageTreeModel<Object>, SelectableModel<Object>
{
    private Class<N1> nodeType1;

    private Class<N2> nodeType2;

    public TreeAndListPageTreeModel()
    {
    }

    protected <T> Class<T> getNodeType(String name) throws Exception
    {
        return (Class<T>)BeanUtils.toClass(
                BeanUtils.getRealType(TreeAndListPageTreeModel.class, name, getClass()));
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
        return getRootCatalog();
    }

    public abstract N1 getRootCatalog() throws Exception;

    public Boolean isRootVisible()
    {
        return false;
    }

    protected abstract List<N1> loadChildCatalogs(N1 parent) throws Exception;

    protected abstract List<N2> loadItems(N1 parent) throws Exception;

    /**
     * A catalog with child catalogs shows only those, never its own items; for example, one with
     * two sub-catalogs and five items shows just the two sub-catalogs. loadChildCatalogs must
     * return a list rather than null.
     */
    protected List<Object> loadChildren(Object parent) throws Exception
    {
        List<N1> children = loadChildCatalogs((N1)parent);
        if(children.isEmpty())
            return (List)loadItems((N1)parent);
        else
            return (List)children;
    }

    public String getId(Object o) throws Exception
    {
        // The root is an N1 too, so it gets the "c" prefix; when both types are the same class,
        // every node does.
        if(getNodeType1().isInstance(o))
            return "c" + super.getId(o);

        if(getNodeType2().isInstance(o))
            return "i" + super.getId(o);

        return null;
    }

    public Object getNode(String id) throws Exception
    {
        // There is no special case for the root here, since its id is "c"-prefixed and goes
        // through getNode1.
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
    public boolean isLazyLoad(Object o) throws Exception
    {
        return true;
    }

    public void beforeLazyLoad(String id) throws Exception
    {
    }

    public boolean isSelectable(Object o) throws Exception
    {
        return getNodeType2().isInstance(o);
    }
}
