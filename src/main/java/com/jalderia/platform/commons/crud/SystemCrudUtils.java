/*
 * Static helpers for system CRUD classes. The forward lookups turn a null forward into an empty
 * string. saveLog builds an OperationLog from an entity and its CRUD object and hands it to the
 * LogDao bean.
 */
package com.jalderia.platform.commons.crud;

import com.jalderia.platform.commons.Tools;
import com.jalderia.platform.log.LogAction;
import com.jalderia.platform.log.LogDao;
import com.jalderia.platform.log.OperationLog;
import com.jalderia.platform.login.UserOnlineInfo;

import net.cyan.crud.KeyBaseCrud;
import net.cyan.crud.ToString;
import net.cyan.crud.util.CrudBeanUtils;

/**
 * 系统crud共用的方法：页面forward的选择和操作日志
 */
public final class SystemCrudUtils
{
    private SystemCrudUtils()
    {
    }

    /**
     * 列表以外页面的forward，null表示默认页面
     */
    public static String forward(String forward, Object crud)
    {
        // A null forward becomes the empty string, so null gives "" and any other value, such as
        // "edit", is returned unchanged.
        return forward == null ? "" : forward;
    }

    /**
     * 编辑或显示一条记录的页面的forward，null表示默认的编辑页面
     */
    public static String editForward(String forward, Object crud)
    {
        // Delegates to forward, so edit pages follow the same null-to-empty rule.
        return forward(forward, crud);
    }

    /**
     * 树页面的forward
     */
    public static String treeForward(String forward, Object crud)
    {
        return forward(forward, crud);
    }

    /**
     * 记录一条操作日志：目标为记录的主键，目标名称为给出的说明（没有时用记录的显示文字），
     * 备注为记录的xml
     *
     * @param entity 操作的记录
     * @param action 新增、修改或删除
     * @param crud   操作记录的crud
     * @param remark 操作的说明，可以为null
     */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public static void saveLog(Object entity, LogAction action, Object crud, String remark) throws Exception
    {
        OperationLog log = new OperationLog();

        // When no online user bean is found, the log is written without the details that fill
        // would copy from the user.
        UserOnlineInfo userOnlineInfo = Tools.getBean(UserOnlineInfo.class);
        if (userOnlineInfo != null)
            log.fill(userOnlineInfo);

        log.setLogAction(action);
        log.setType(entity.getClass().getName());

        // A key can only come from a KeyBaseCrud. Otherwise, or when the key is null, the target
        // stays null.
        Object key = null;
        if (crud instanceof KeyBaseCrud)
            key = ((KeyBaseCrud) crud).getKey(entity);
        log.setTarget(key == null ? null : key.toString());

        // A non-null remark wins. Failing that, the CRUD's ToString rendering is used, and failing
        // that, the entity's own toString.
        String targetName = remark;
        if (targetName == null)
        {
            if (crud instanceof ToString)
                targetName = ((ToString) crud).toString(entity);
            else
                targetName = entity.toString();
        }
        log.setTargetName(targetName);
        // The whole entity is serialized to XML into the remark, so the log keeps a snapshot of
        // the record.
        log.setRemark(CrudBeanUtils.serialBeanToXml(entity));

        // Exceptions from serialization or from writing the log propagate to the caller.
        Tools.getBean(LogDao.class).log(log);
    }
}
