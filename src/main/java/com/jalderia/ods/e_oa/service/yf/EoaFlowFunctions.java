/*
 * Static helper functions for EOA flows, built on DAOs and services fetched through statically
 * injected providers. Two checks look at the form backups of a neighbouring step of an instance. A
 * third tests whether the online user's departments fall inside a named role scope.
 */
package com.jalderia.ods.e_oa.service.yf;

import com.jalderia.ods.e_oa.dao.EOADao;
import com.jalderia.ods.e_oa.dao.yf.LeaderSignDao;
import com.jalderia.ods.e_oa.entity.FormBak;
import com.jalderia.platform.commons.Tools;
import com.jalderia.platform.login.UserOnlineInfo;
import com.jalderia.platform.organ.DeptService;
import com.jalderia.platform.organ.RoleScope;
import com.jalderia.platform.organ.Scopes;

import java.util.List;

import net.cyan.commons.util.CollectionUtils;
import net.cyan.commons.util.Null;
import net.cyan.commons.util.Provider;
import net.cyan.nest.annotation.Inject;

/**
 * <b>功能：</b>EOA业务模块的自定义函数<br>
 */
public final class EoaFlowFunctions
{
    /**
     * Each function fetches what it needs from these providers at the moment it runs, which lets
     * the class stay static and uninstantiable.
     */
    @Inject
    private static Provider<EOADao> eoaDaoProvider;

    @Inject
    private static Provider<LeaderSignDao> leaderSignDaoProvider;

    @Inject
    private static Provider<DeptService> deptServiceProvider;
    @Inject
    protected static Provider<UserOnlineInfo> userOnlineInfoProvider;

    private EoaFlowFunctions()
    {
    }

    /**
     * 判断当前环节之后的抄送是否尚未完成
     * @param stepId 当前环节
     * @param instanceId 流程实例ID
     * @return 下一环节存在且其数据尚未备份时返回true
     */
    public static boolean isCancelSends(Long stepId,Long instanceId)
    {
        EOADao eoaDao = eoaDaoProvider.get();
        Long nextStepId = eoaDao.getNextStepByCurrentStep(stepId,instanceId);
        // When the DAO finds no next step, the result is false and no backups are queried.
        if(!Null.isNull(nextStepId))
        {
            List<FormBak> formBakList = eoaDao.getFormBakByStepAndInstance(nextStepId,instanceId);
            //如果该环节下的数据已经存储到备份里面去了，则返回false
            if(CollectionUtils.isNotEmpty(formBakList))
                return false;
            return true;
        }
        return false;
    }

    /**
     * True only when stepId is given and the step before it has at least one form backup in this
     * instance.
     */
    public static boolean isResetApproval(Long stepId,Long instanceId)
    {
        EOADao eoaDao = eoaDaoProvider.get();
        if(!Null.isNull(stepId))
        {
            //获取当前环节的前一个环节
            Long preStepId = eoaDao.getPreStepByCurrentStep(stepId);
            List<FormBak> formBakList = eoaDao.getFormBakByStepAndInstance(preStepId,instanceId);
            //如果该环节下的数据已经存储到备份里面去了，则返回true
            if(CollectionUtils.isNotEmpty(formBakList))
                return true;
            return false;
        }
        return false;
    }

    public static boolean isCityUser(Object scopeId)
    {
        try
        {
            UserOnlineInfo userOnlineInfo = userOnlineInfoProvider.get();
            // A non-String scopeId throws ClassCastException here, and the catch below turns it
            // into false.
            String scopeName = (String) scopeId;

            RoleScope roleScope = deptServiceProvider.get().getRoleScopeByName(1, scopeName);
            // With no role scope of that name, the user is not a match.
            if(roleScope != null)
            {
                // Scopes resolves the role scope relative to the user's own department. The user
                // matches when any of their department ids is among the scope's department ids.
                // For example, user departments [3, 7] and scope departments [7, 9] give true.
                Scopes scopes = new Scopes(roleScope.getScopeId(), userOnlineInfo.getDeptId(), deptServiceProvider.get());

                if(CollectionUtils.isNotEmpty(userOnlineInfo.getDeptIds()) && CollectionUtils.isNotEmpty(scopes.getDeptIds()))
                {
                    for(Integer deptId : userOnlineInfo.getDeptIds())
                    {
                        if(scopes.getDeptIds().stream().anyMatch(deptIdScope -> deptIdScope.equals(deptId)))
                            return true;
                    }
                }
            }
        }
        catch(Exception e)
        {
            // Any failure in the lookups is logged and reported as false, the same answer as no
            // match.
            Tools.log(e);
            return false;
        }
        return false;
    }
}
