/*
 * Handles tree-shaped entities linked by a parent-key field. A node's children are queried through
 * the parent field together with this crud's own conditions, and they are sorted by the order
 * field. New entities default to the chosen parent or the root, and text search narrows the
 * children to matching nodes and their ancestors. Export and initTree walk the tree depth-first
 * from getRoot, and initTree writes nested-set left and right values. getChildren caches its
 * parameters and its search result on the object, so one page object works from one snapshot.
 */
package com.jalderia.platform.commons.crud;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.cyan.arachne.annotation.Service;
import net.cyan.commons.transaction.Transactional;
import net.cyan.commons.util.BeanUtils;
import net.cyan.commons.util.DataConvert;
import net.cyan.crud.CrudConfig;
import net.cyan.crud.CrudException;

/**
 * 树结构实体的crud：实体通过父节点字段连成树，列表页面显示为树
 */
@Service
public abstract class BaseTreeCrud<E, K> extends BaseNormalCrud<E, K>
{
    /**
     * 新增节点的父节点，没有时为根节点
     */
    private String parentKey;

    /**
     * 查询子节点的参数（本crud的属性），每个页面对象取一次
     */
    private Map<String, Object> childParameters;

    /**
     * 树上搜索的文字（页面上的名称框）
     */
    private String text;

    /**
     * 搜索时树上显示的节点：符合搜索条件的节点和它们的各级父节点
     */
    private Set<Object> searchKeys;

    public String getParentKey()
    {
        return parentKey;
    }

    public void setParentKey(String parentKey)
    {
        this.parentKey = parentKey;
    }

    public String getText()
    {
        return text;
    }

    public void setText(String text)
    {
        this.text = text;
    }

    /**
     * 新节点放在选中的节点下，默认为根节点
     */
    @Override
    public void initEntity(E entity) throws Exception
    {
        super.initEntity(entity);

        String parentField = getParentField();
        // Nothing is done when the entity has no parent field or already has a parent.
        if (parentField == null || BeanUtils.getValue(entity, parentField) != null)
            return;

        Object parent = parentKey;
        // An empty parentKey counts as none, and the root's key is used instead. With no root, the
        // parent stays unset.
        if (parent == null || parent.toString().isEmpty())
        {
            E root = getRoot();
            parent = root == null ? null : getKey(root);
        }
        // parentKey is held as a string, so it is converted to the type of the parent property.
        if (parent != null)
            BeanUtils.setValue(entity, parentField,
                    DataConvert.convertValue(BeanUtils.getProperty(entity.getClass(), parentField).getType(), parent));
    }

    /**
     * 树的根节点
     */
    public abstract E getRoot() throws Exception;

    /**
     * 在树上修改节点的文字
     */
    public void setString(E node, String text) throws Exception
    {
    }

    /**
     * 保存父节点主键的字段
     */
    protected String getParentField() throws Exception
    {
        return CrudConfig.getPersistenceDialect().getParentKeyField(getEntityType());
    }

    /**
     * 排序值在这些字段相同的节点之间分配，如同一年、同一部门
     */
    protected String[] getOrderWithFields()
    {
        return null;
    }

    /**
     * 删除节点时是否一并删除子节点，否则有子节点的节点不能删除
     */
    protected boolean isDeleteChildren() throws Exception
    {
        return true;
    }

    /**
     * 树上搜索节点的条件，用:searchText作为搜索的文字
     */
    protected String getSearchCondition() throws Exception
    {
        return null;
    }

    /**
     * 一个节点的子节点，符合本crud的查询条件（如年度、部门），按排序字段排列；有搜索文字时只取符合搜索条件的节点和通向它们的节点
     */
    @SuppressWarnings("unchecked")
    public List<E> getChildren(K parentKey) throws Exception
    {
        // The parameters come from toMap once and are then reused. Each call copies them, so
        // parentNodeKey and searchText do not leak into the cache.
        if (childParameters == null)
            childParameters = toMap();
        Map<String, Object> parameters = new HashMap<String, Object>(childParameters);
        parameters.put("parentNodeKey", parentKey);
        List<E> children = query(getAlias() + '.' + getParentField() + "=:parentNodeKey", parameters);

        String searchCondition = getSearchCondition();
        // Without search text or a search condition, every child is returned.
        if (text == null || text.trim().isEmpty() || searchCondition == null)
            return children;
        if (searchKeys == null)
        {
            // searchText is wrapped for a contains match. For example, "road" becomes %road%.
            parameters.put("searchText", '%' + text.trim() + '%');
            searchKeys = new HashSet<Object>();
            for (E node : query(qualifyCondition(searchCondition), parameters))
            {
                // The walk goes from each match up through its parents. It stops at a null node or
                // at a key already recorded, because that key's ancestors were added earlier.
                for (E n = node; n != null && searchKeys.add(getKey(n)); )
                    n = getEntity((K) BeanUtils.getValue(n, getParentField()));
            }
        }
        // Children keep their query order, and only nodes on a path to a match remain.
        List<E> shown = new ArrayList<E>();
        for (E child : children)
        {
            if (searchKeys.contains(getKey(child)))
                shown.add(child);
        }
        return shown;
    }

    /**
     * 符合条件和本crud的查询条件的节点，按排序字段排列
     */
    private List<E> query(String condition, Map<String, Object> parameters) throws Exception
    {
        // The query takes the form select alias from ... where (condition) and (crud condition)
        // order by alias.orderField.
        StringBuilder oql = new StringBuilder("select ").append(getAlias()).append(' ').append(createFrom())
                .append(" where (").append(condition).append(')');
        String crudCondition = createCondition();
        if (crudCondition != null && crudCondition.trim().length() > 0)
            oql.append(" and (").append(qualifyCondition(crudCondition)).append(')');
        String orderField = getOrderField();
        if (orderField != null)
            oql.append(" order by ").append(getAlias()).append('.').append(orderField);

        return getCrudDao().oqlQuery(oql.toString(), parameters);
    }

    public boolean hasChildren(E node) throws Exception
    {
        return !getChildren(getKey(node)).isEmpty();
    }

    @Override
    public boolean beforeDelete(K key) throws Exception
    {
        // When isDeleteChildren is false, a node that still has children cannot be deleted.
        if (!isDeleteChildren() && !getChildren(key).isEmpty())
            throw new CrudException("the node has children:" + key);

        return super.beforeDelete(key);
    }

    /**
     * 导出的是根节点下的树（页面显示的树），每个节点后面是它的子节点
     */
    @Override
    protected List<E> loadExportData(boolean all) throws Exception
    {
        // The all flag is ignored. The result is the whole tree in pre-order, with each node
        // followed by its subtree, and it is empty when there is no root.
        List<E> nodes = new ArrayList<E>();
        E root = getRoot();
        if (root != null)
            addTree(root, nodes);
        return nodes;
    }

    private void addTree(E node, List<E> nodes) throws Exception
    {
        nodes.add(node);
        for (E child : getChildren(getKey(node)))
            addTree(child, nodes);
    }

    /**
     * 树的视图，默认是带默认按钮的树
     */
    protected Object createTreeView() throws Exception
    {
        PageTreeView view = new PageTreeView();
        view.defaultInit();
        return view;
    }

    @Override
    protected Object createListView() throws Exception
    {
        return createTreeView();
    }

    /**
     * 从根节点开始重新计算各节点的左右值（节点带leftValue和rightValue属性时），返回下一个可用的值
     *
     * @param start 根节点的左值
     */
    @Transactional
    public int initTree(int start) throws Exception
    {
        return initTree(getRoot(), start);
    }

    private int initTree(E node, int value) throws Exception
    {
        // Nodes that lack leftValue or rightValue still use up numbers but are not written.
        boolean numbered = BeanUtils.getProperty(node.getClass(), "leftValue") != null
                && BeanUtils.getProperty(node.getClass(), "rightValue") != null;

        if (numbered)
            BeanUtils.setValue(node, "leftValue", value);
        value++;

        // For example, starting at 1 with a root that has two leaf children gives the root 1/6,
        // the first child 2/3 and the second child 4/5, and the call returns 7.
        for (E child : getChildren(getKey(node)))
            value = initTree(child, value);

        if (numbered)
        {
            BeanUtils.setValue(node, "rightValue", value);
            // Only numbered nodes are saved, and only once their right value is known.
            update(node);
        }

        return value + 1;
    }
}
