/*
 * Carries the acting user and the business department id alongside free-form parameters stored as
 * map entries. The department itself is resolved on demand from its id through the DeptService
 * bean.
 */
package com.jalderia.platform.commons;

import com.jalderia.platform.organ.DeptInfo;
import com.jalderia.platform.organ.DeptService;
import com.jalderia.platform.organ.UserInfo;

import java.util.HashMap;

/**
 * 业务上下文：办理业务的用户、业务所属的部门，以及其他业务参数（如ip），
 * 在启动流程、处理表单时传递
 */
public class BusinessContext extends HashMap<String, Object>
{
    private static final long serialVersionUID = 6118384951376930617L;

    /**
     * 办理业务的用户
     */
    private UserInfo user;

    /**
     * 业务所属的部门ID
     */
    private Integer businessDeptId;

    /**
     * user and businessDeptId are plain fields, not map entries, so HashMap's equals, hashCode and
     * entry iteration ignore them. Two contexts with equal entries but different users compare
     * equal.
     */
    public BusinessContext()
    {
    }

    public UserInfo getUser()
    {
        return user;
    }

    public void setUser(UserInfo user)
    {
        this.user = user;
    }

    public Integer getUserId()
    {
        // These name accessors return null when no user is set, rather than throwing.
        return user == null ? null : user.getUserId();
    }

    public String getUserName()
    {
        return user == null ? null : user.getUserName();
    }

    public Integer getBusinessDeptId()
    {
        return businessDeptId;
    }

    public void setBusinessDeptId(Integer businessDeptId)
    {
        this.businessDeptId = businessDeptId;
    }

    /**
     * 业务所属的部门，未设置部门时为null
     */
    public DeptInfo getBusinessDept() throws Exception
    {
        if (businessDeptId == null)
            return null;

        // The department is fetched from DeptService on every call. Nothing is cached here, so
        // repeated calls repeat the lookup.
        return Tools.getBean(DeptService.class).getDept(businessDeptId);
    }

    public String getBusinessDeptName() throws Exception
    {
        DeptInfo dept = getBusinessDept();
        return dept == null ? null : dept.getDeptName();
    }
}
