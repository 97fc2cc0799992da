/*
 * Filters departments by evaluating a stored expression against each DeptInfo. Each accept call
 * builds a fresh context holding the current online user, the two optional department ids and,
 * when set, the departments they refer to. It then evaluates the expression with BeanUtils against
 * the candidate. equals and hashCode cover the expression and both ids, so filters with the same
 * settings compare equal.
 */
package com.jalderia.platform.organ;

import com.jalderia.platform.login.UserOnlineInfo;

import java.util.HashMap;
import java.util.Map;

import net.cyan.commons.util.BeanUtils;
import net.cyan.commons.util.Filter;
import net.cyan.commons.util.Provider;
import net.cyan.nest.annotation.Inject;

/**
 * 一个部门过滤器的实现，根据一个表达式来过滤
 *
 */
public class ExpressionDeptFilter implements Filter<DeptInfo>
{
    /**
     * Static providers filled by injection. accept asks them for the current user and service on
     * every call rather than keeping the values.
     */
    @Inject
    private static Provider<UserOnlineInfo> userOnlineInfoProvider;

    @Inject
    private static Provider<DeptService> deptServiceProvider;

    private String expression;

    private Integer businessDeptId;

    private Integer baseDeptId;

    public ExpressionDeptFilter(String expression, Integer baseDeptId, Integer businessDeptId)
    {
        this.expression = expression;
        this.businessDeptId = businessDeptId;
        this.baseDeptId = baseDeptId;
    }

    public static ExpressionDeptFilter getFilter(String expression)
    {
        return new ExpressionDeptFilter(expression, null, null);
    }

    /**
     * 是否接受一个对象
     *
     * @param data 要判断的对象
     * @return 是否接受
     * @throws Exception 判断时可能抛出的异常
     */
    public boolean accept(DeptInfo data) throws Exception
    {
        Map<String, Object> context = new HashMap<String, Object>();

        DeptService deptService = deptServiceProvider.get();

        context.put("user", userOnlineInfoProvider.get());
        context.put("businessDeptId", businessDeptId);
        context.put("baseDeptId", baseDeptId);

        // The department objects are looked up only when their ids are set. Otherwise the context
        // carries just the null ids.
        if(businessDeptId != null)
            context.put("businessDept", deptService.getDept(businessDeptId));

        if(baseDeptId != null)
            context.put("baseDept", deptService.getDept(baseDeptId));

        Object result = BeanUtils.eval(expression, data, context);

        // Null and Boolean false reject. Any other result is accepted because only Booleans are
        // inspected, so a numeric 0 result still accepts.
        return result != null && (!(result instanceof Boolean) || (Boolean) result);
    }

    public String getExpression()
    {
        return expression;
    }

    public Integer getBusinessDeptId()
    {
        return businessDeptId;
    }

    /**
     * Changing either id changes hashCode, so a filter already held in a hash-based collection
     * should not be altered.
     */
    public void setBusinessDeptId(Integer businessDeptId)
    {
        this.businessDeptId = businessDeptId;
    }

    public Integer getBaseDeptId()
    {
        return baseDeptId;
    }

    public void setBaseDeptId(Integer baseDeptId)
    {
        this.baseDeptId = baseDeptId;
    }

    public boolean equals(Object o)
    {
        if(this == o)
            return true;

        if(!(o instanceof ExpressionDeptFilter))
            return false;

        ExpressionDeptFilter that = (ExpressionDeptFilter) o;

        return expression.equals(that.expression) && (businessDeptId != null ?
                businessDeptId.equals(that.businessDeptId) : that.businessDeptId == null)
                && (baseDeptId != null ? baseDeptId.equals(that.baseDeptId) :
                that.baseDeptId == null);
    }

    /**
     * Compares against raw settings without building a filter. The argument order is expression,
     * base, business, as in the constructor. A null expression argument throws
     * NullPointerException.
     */
    public boolean equals(String expression, Integer baseDeptId, Integer businessDeptId)
    {
        return expression.equals(this.expression) && (businessDeptId != null ?
                businessDeptId.equals(this.businessDeptId) : this.businessDeptId == null)
                && (baseDeptId != null ? baseDeptId.equals(this.baseDeptId) :
                this.baseDeptId == null);
    }

    public int hashCode()
    {
        // Combines the fields with the usual multiplier of 31, and a null id contributes 0. The
        // expression must be non-null.
        int result = expression.hashCode();
        result = 31 * result + (businessDeptId != null ? businessDeptId.hashCode() : 0);
        result = 31 * result + (baseDeptId != null ? baseDeptId.hashCode() : 0);

        return result;
    }
}
