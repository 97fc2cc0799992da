/*
 * Turns an AuthDeptIds annotation into a value factory. On each injection it picks department ids
 * for the logged-in user and narrows them by the annotation's level, condition expression and
 * filter bean. The app id comes from the annotation, or failing that from the request's menu id.
 * The ids are the user's governed departments for that app, or the user's own departments. Input
 * order is kept; a Set field gets a LinkedHashSet and any other field gets a List.
 */
package com.jalderia.platform.commons.inject;

import com.jalderia.platform.annotation.AuthDeptIds;
import com.jalderia.platform.commons.Tools;
import com.jalderia.platform.login.UserOnlineInfo;
import com.jalderia.platform.menu.MenuItem;
import com.jalderia.platform.organ.AllDeptFilter;
import com.jalderia.platform.organ.DeptInfo;
import com.jalderia.platform.organ.DeptService;
import com.jalderia.platform.organ.ExpressionDeptFilter;

import java.lang.reflect.Member;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import javax.servlet.http.HttpServletRequest;

import net.cyan.commons.util.BeanUtils;
import net.cyan.commons.util.Filter;
import net.cyan.commons.util.StringUtils;
import net.cyan.nest.BeanContainer;
import net.cyan.nest.InjectAnnotationParser;
import net.cyan.nest.ValueFactory;

/**
 * AuthDeptIds的注解解析器，注入当前用户通过注解的应用（没有时为请求的菜单menuId$）所管辖的部门，
 * 两者都没有时为用户所属的部门（管理员总是所有部门），再按注解的层级、条件和过滤器筛选；没有登录时为null
 */
public class AuthDeptIdsInjector implements InjectAnnotationParser<AuthDeptIds>
{
    /**
     * The anonymous factory captures the annotation, so each annotated field reads its own
     * settings.
     */
    public ValueFactory parse(final AuthDeptIds annotation)
    {
        return new ValueFactory()
        {
            public Object getValue(Type fieldType, BeanContainer container, Object bean, Type beanType,
                                   String beanName, Member member) throws Exception
            {
                // With no online user the field receives null, not an empty collection.
                UserOnlineInfo userOnlineInfo = container.get(UserOnlineInfo.class);
                if (userOnlineInfo == null)
                    return null;

                // An empty app attribute falls back to the current request's menu id, which may
                // itself be empty.
                String appId = annotation.app();
                if (appId.isEmpty())
                {
                    HttpServletRequest request = (HttpServletRequest) container.get(HttpServletRequest.class);
                    appId = MenuItem.getMenuId(request);
                }

                // Without an app the user's own departments, but an administrator governs all of them anyway.
                Collection<Integer> deptIds = StringUtils.isEmpty(appId) && !userOnlineInfo.isAdmin() ?
                        userOnlineInfo.getDeptIds() : userOnlineInfo.getAuthDeptIds(appId);

                // An empty condition string means no expression filtering. Otherwise the
                // expression is turned into a department filter.
                Filter<DeptInfo> condition = annotation.condition().isEmpty() ? null :
                        ExpressionDeptFilter.getFilter(annotation.condition());
                // AllDeptFilter as the filter class marks "no filter". Any other class is fetched
                // as a bean from the container.
                Filter<DeptInfo> filter = annotation.filter() == AllDeptFilter.class ? null :
                        container.get(annotation.filter());

                List<Integer> result = new ArrayList<Integer>();
                DeptService service = Tools.getBean(DeptService.class);
                for (Integer deptId : deptIds)
                {
                    // With no level, condition or filter set, every id is kept without loading its
                    // department.
                    if (annotation.level() < 0 && condition == null && filter == null)
                    {
                        result.add(deptId);
                        continue;
                    }

                    // Ids whose department is not found are dropped. A negative level accepts any
                    // level, while level 2, for example, keeps only departments whose getLevel is
                    // 2. Both the condition and the filter must accept the department.
                    DeptInfo dept = service.getDept(deptId);
                    if (dept != null && (annotation.level() < 0 || dept.getLevel() == annotation.level()) &&
                            (condition == null || condition.accept(dept)) && (filter == null || filter.accept(dept)))
                        result.add(deptId);
                }

                // Set fields get a LinkedHashSet, which drops duplicate ids and keeps first-seen
                // order. Other field types receive the list as built.
                return Set.class.isAssignableFrom(BeanUtils.toClass(fieldType)) ?
                        new LinkedHashSet<Integer>(result) : result;
            }
        };
    }
}
