/*
 * Manages, through a list page and a dialog, which interface functions one interface user may call
 * and with what data scope. Each record is addressed by the pair of the userId property and a
 * function id key. setKey, initEntity, getEntity and delete all combine the current userId with
 * the key, so userId must be set before any of them run. The functionName property filters the
 * list with a like match on the joined function name. The two select lists feed the dialog's
 * functionId and scopeId fields.
 */
package com.jalderia.in;

import com.jalderia.platform.commons.crud.BaseNormalCrud;
import com.jalderia.platform.commons.crud.PageTableView;
import com.jalderia.platform.commons.crud.SimpleDialogView;
import com.jalderia.platform.organ.OrganDao;
import com.jalderia.platform.organ.RoleScope;
import com.jalderia.platform.organ.RoleScopeTree;

import java.util.List;

import net.cyan.arachne.annotation.NotSerialized;
import net.cyan.arachne.annotation.Select;
import net.cyan.arachne.annotation.Service;
import net.cyan.crud.annotation.Like;
import net.cyan.crud.view.components.CInput;
import net.cyan.crud.view.components.Component;
import net.cyan.nest.annotation.Inject;

@Service(url = "/interface/userfunction")
public class InterfaceUserFunctionCrud extends BaseNormalCrud<InterfaceUserFunction, Integer>
{
    @Inject
    private OrganDao organDao;

    @Inject
    private InterfaceDao interfaceDao;

    /**
     * Owner of every record this CRUD reads, creates or deletes; it is passed unchanged to each
     * DAO call and also picks the user whose name goes into the list title.
     */
    private Integer userId;

    @Like("function.functionName")
    private String functionName;

    public InterfaceUserFunctionCrud()
    {
        // Lists are ordered by function id, the same value getKey returns for each record.
        addOrderBy("functionId");
        setLog(true);
    }

    public Integer getUserId()
    {
        return userId;
    }

    public void setUserId(Integer userId)
    {
        this.userId = userId;
    }

    public String getFunctionName()
    {
        return functionName;
    }

    public void setFunctionName(String functionName)
    {
        this.functionName = functionName;
    }

    /**
     * Builds the choices for the scopeId field by adding each role scope from
     * organDao.getRoleScopes(1) to a fresh tree; the tree is rebuilt on every call.
     */
    @NotSerialized
    @Select(field = "entity.scopeId")
    public RoleScopeTree getScopeTree() throws Exception
    {
        RoleScopeTree tree = new RoleScopeTree();

        List<RoleScope> roleScopes = organDao.getRoleScopes(1);

        for (RoleScope roleScope : roleScopes)
        {
            tree.addScope(roleScope);
        }

        return tree;
    }

    /**
     * Offers as choices for functionId the functions the DAO returns for the current userId.
     */
    @NotSerialized
    @Select(field = "entity.functionId")
    public List<InterfaceFunction> getFunctions() throws Exception
    {
        return interfaceDao.getNoAuthFunctions(userId);
    }

    public void initEntity(InterfaceUserFunction entity) throws Exception
    {
        super.initEntity(entity);
        entity.setUserId(userId);
    }

    public Integer getKey(InterfaceUserFunction entity) throws Exception
    {
        return entity.getFunctionId();
    }

    /**
     * Sets userId as well as the function id, because the key alone does not identify a record.
     */
    public void setKey(InterfaceUserFunction entity, Integer key) throws Exception
    {
        entity.setUserId(userId);
        entity.setFunctionId(key);
    }

    public InterfaceUserFunction getEntity(Integer key) throws Exception
    {
        return interfaceDao.getUserFunction(userId, key);
    }

    public boolean delete(Integer key) throws Exception
    {
        return interfaceDao.deleteUserFunction(userId, key);
    }

    /**
     * Deletes the selected keys one at a time through delete and counts only those it reports as
     * removed; with no keys nothing is called and 0 is returned. For example, keys {3, 5, 8} where
     * 5 fails yield 2.
     */
    public int deleteAll() throws Exception
    {
        Integer[] keys = (Integer[]) getKeys();
        if (keys == null || keys.length == 0)
            return 0;

        int ret = 0;
        for (Integer key : keys)
        {
            if (delete(key))
                ret++;
        }

        return ret;
    }

    protected Object createListView() throws Exception
    {
        PageTableView view = new PageTableView();

        view.setTitle("用户接口权限-" + interfaceDao.getInterfaceUser(userId).getUserName());

        view.addComponent("接口名称", "functionName");

        view.addColumn("接口名称", "function.functionName");
        view.addColumn("数据范围", "scope.scopeName").setWidth("300");

        view.defaultInit(false);

        return view;
    }

    protected Object createShowView() throws Exception
    {
        SimpleDialogView view = new SimpleDialogView();

        view.setTitle("用户接口权限");

        // A new record lets the user pick the function, while an existing one shows its function
        // name read-only, since the function id is part of the key.
        if (isNew$())
            view.addComponent("接口", "functionId");
        else
            view.addComponent("接口", (Component) new CInput("function.functionName").setProperty("name",
                    "functionName").setProperty("readOnly", "true"));

        // Display text for the scope: a scopeId of -1 shows a fixed label, otherwise the joined
        // scope's name, or empty text when there is no scope.
        view.addComponent("数据范围", "scopeId").setProperty("text",
                getEntity().getScopeId() != null && getEntity().getScopeId() == -1 ? "所有部门" :
                        (getEntity().getScope() != null ? getEntity().getScope().getScopeName() : ""));

        view.addDefaultButtons();

        view.importCss("/in/userfunction.css");

        return view;
    }
}
