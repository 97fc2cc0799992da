/*
 * Runs an approval workflow for recorded operations: submitAudit stores a request naming a class,
 * method and arguments, and doAudit or doCancel later settle it. A record can be settled only
 * while OPERA_ABLE holds, meaning it is still waiting and its year is one of getYears(), i.e. this
 * year or last. Approving an auto-type request replays the stored call by reflection through
 * runMethod. Any exception there turns the outcome into fail and stores the trace. The remaining
 * methods build the remark text from bean properties or id lists.
 */
package com.jalderia.platform.audit;

import com.jalderia.platform.commons.BaseConfig;
import com.jalderia.platform.commons.Tools;
import com.jalderia.platform.login.UserOnlineInfo;
import com.jalderia.platform.message.Message;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Optional;
import java.util.StringJoiner;
import java.util.function.Function;

import net.cyan.arachne.PageConfig;
import net.cyan.arachne.PageValidator;
import net.cyan.commons.util.BeanUtils;
import net.cyan.commons.util.CollectionUtils;
import net.cyan.commons.util.DataConvert;
import net.cyan.commons.util.DateUtils;
import net.cyan.commons.util.ExceptionUtils;
import net.cyan.commons.util.Filter;
import net.cyan.commons.util.Null;
import net.cyan.commons.util.PropertyInfo;
import net.cyan.commons.util.StringUtils;
import net.cyan.commons.util.Tuple;
import net.cyan.commons.util.json.JsonObject;
import net.cyan.commons.util.json.JsonParser;
import net.cyan.commons.util.language.Language;
import net.cyan.nest.annotation.Inject;

/**
 * 操作审核服务
 */
public class OperationAuditService
{
    /**
     * 可以审核处理的条件
     */
    final Filter<OperationAudit> OPERA_ABLE = audit ->
            AuditAction.wait.equals(audit.getAuditAction()) && getYears().contains(audit.getYear());

    /**
     * Source of the auditor id that doAudit writes.
     */
    @Inject
    private UserOnlineInfo userOnlineInfo;

    @Inject
    private OperationAuditDao auditDao;

    @Inject
    private BaseConfig baseConfig;

    public OperationAuditDao getAuditDao() throws Exception
    {
        return auditDao;
    }

    /**
     * Cached two-element list [previous year, current year], rebuilt by getYears when the calendar
     * year changes.
     */
    private List<Integer> years;

    /**
     * 获取年份，取今年和去年
     * @return 年份
     */
    public List<Integer> getYears()
    {
        // Index 1 holds the year the list was built for, so comparing it with the current year
        // detects a year change; in year Y the list becomes [Y-1, Y].
        int year = DateUtils.getYear();
        if (years == null || years.get(1) != year) {
            years = Arrays.asList(year - 1, year);
        }

        return years;
    }

    /**
     * 执行审核同意的方法
     *
     * @param audit 审核日志
     * @throws Exception 执行异常
     */
    @SuppressWarnings("unchecked")
    private void runMethod(OperationAudit audit) throws Exception
    {
        // Both stay null when no arguments were stored, which getDeclaredMethod and invoke treat
        // as an empty parameter list, so a no-argument method is called.
        Object[] args = null;
        Class[] cls = null;

        if (CollectionUtils.isNotEmpty(audit.getMethodArgs())) {
            // The stored arguments form a JSON list whose elements are objects keyed by the
            // parameter's class name, with the serialized argument as the value. The list order
            // gives the parameter order, and only the first key of each element is read.
            List<JsonObject> objs = new JsonParser(new String(audit.getMethodArgs())).parse(List.class);

            args = new Object[objs.size()];
            cls = new Class[objs.size()];
            PageValidator validator = PageConfig.getValidator();
            for (int i = 0; i < objs.size(); i++) {
                JsonObject json = JsonObject.class.cast(objs.get(i));
                String className = json.keySet().iterator().next();

                // The class named by the key both deserializes the value and becomes the parameter
                // type used for the method lookup.
                Class cl = BeanUtils.getClassForName(className);

                Object obj = json.get(className, cl);

                if (cl.isArray() && obj != null) {
                    //长度为1且内容为null的数组视为空值
                    Object[] arr = Object[].class.cast(obj);
                    if (arr.length == 1 && arr[0] == null) {
                        obj = null;
                    }
                } else if (obj instanceof List) {
                    //只含一个null元素的列表视为空值
                    List<Object> list = List.class.cast(obj);
                    if (list.size() == 1 && list.get(0) == null) {
                        obj = null;
                    }
                }

                //javaBean进行验证
                if (obj != null) {
                    // Null arguments, including arrays and lists collapsed to null above, skip
                    // validation.
                    validator.validate(obj, null, null);
                }

                args[i] = obj;

                cls[i] = cl;
            }
        }

        Class<?> cl = BeanUtils.getClassForName(audit.getClassName());

        // getDeclaredMethod matches only methods declared directly on that class with exactly
        // these parameter classes, so the stored class names must equal the declared parameter
        // types.
        Method method = cl.getDeclaredMethod(audit.getMethod(), cls);
        // The call goes to the instance Tools.getBean returns for the class; an exception it
        // throws reaches doAudit wrapped by reflection, and doAudit unwraps it with
        // getRealException before storing the trace.
        method.invoke(Tools.getBean(cl), args);
    }

    /**
     * 提交审核方法
     *
     * @param cl         要调用的类
     * @param methodName 要调用的方法名
     * @param methodArgs 参数
     * @param remark     备注
     * @param auditId    审核事务id
     * @param auditType  审核方式
     * @throws Exception 执行异常
     */
    public void submitAudit(Class cl, String methodName, Tuple[] methodArgs, String remark,
                            Long auditId, AuditType auditType, String targetName) throws Exception
    {
        // Builds the request from the caller's values and writes it with auditDao.update under the
        // given auditId; the call is replayed later only if auditType is auto.
        OperationAudit audit = new OperationAudit();
        audit.setAuditId(auditId);
        audit.setClassName(cl != null ? cl.getName() : null);
        audit.setMethod(methodName);
        audit.setMethodArgs(methodArgs);
        audit.setRemark(remark);
        audit.setAuditType(auditType);

        // Names longer than 250 characters are cut to 250 and suffixed with "...", giving at most
        // 253; a null name is stored as an empty string.
        String subName = Optional.ofNullable(targetName)
                .map(name -> name.length() > 250 ? name.substring(0, 250) + "..." : name)
                .orElse("");

        audit.setTargetName(subName);

        auditDao.update(audit);
    }

    /**
     * 提交的目标对象是否可以操作
     *
     * @param targetType 目标对象类型
     * @param targetId   目标对象Id
     * @return 是否可以操作
     */
    public boolean submitAble(TargetType targetType, String targetId) throws Exception
    {
        // A blank targetId always allows submission; otherwise it is blocked when unAuditAble
        // reports true for that target type and id within the two years of getYears().
        return StringUtils.isEmpty(targetId)
                || !auditDao.unAuditAble(getYears(), targetType, targetId);
    }

    /**
     * 审核操作
     *
     * @param auditId 审核Id
     * @param message 审核意见
     * @param auditAction 审核结果
     * @return 失败返回AuditAction.fail 否则null
     * @throws Exception 审核异常
     */
    public AuditAction doAudit(Long auditId, String message, AuditAction auditAction) throws Exception
    {
        // Stays null unless an approved auto-type call throws, so null covers success, refusal and
        // a record that could no longer be settled.
        AuditAction state = null;
        // The lock is taken before the read so the OPERA_ABLE check and the update below act on
        // the same locked record.
        auditDao.lock(OperationAudit.class, auditId);
        OperationAudit audit = auditDao.getAudit(auditId);
        if (OPERA_ABLE.accept(audit)) {
            OperationAudit upAuidt = new OperationAudit();
            upAuidt.setAuditId(auditId);
            upAuidt.setAuditorId(userOnlineInfo.getUserId());
            upAuidt.setAuditOpinion(message);
            upAuidt.setAuditAction(auditAction);
            upAuidt.setAuditTime(new Date());

            // The submitter is notified whatever the outcome; for an action that is neither agree
            // nor refuse no content is set.
            Message nmessage = new Message();
            nmessage.setUserId(audit.getSubmitorId());
            nmessage.setForce(true);
            nmessage.setMethods("im");
            nmessage.setUrl("/OperationAuditQuery");

            if (AuditAction.agree.equals(auditAction)) {
                try {
                    // 自动审核时执行提交的方法
                    if (AuditType.auto.equals(audit.getAuditType())) {
                        // Manual-type requests are only marked agreed here; the stored call is
                        // replayed solely for auto type.
                        runMethod(audit);
                    }
                    nmessage.setContent("您提交的操作已审核，请留意");
                } catch (Exception ex) {
                    // A failure of the replayed call replaces the requested action with fail, and
                    // since fail is not wait the request cannot be audited again.
                    state = AuditAction.fail;
                    upAuidt.setAuditAction(state);
                    // The trace of the unwrapped exception is kept to its first 512 characters; if
                    // writing or cutting it fails, the inner catch stores the exception's toString
                    // instead.
                    try (StringWriter sw = new StringWriter(); PrintWriter pw = new PrintWriter(sw)) {
                        ExceptionUtils.getRealException(ex).printStackTrace(pw);
                        upAuidt.setError(sw.toString().substring(0, 512));
                    } catch (Exception e) {
                        upAuidt.setError(ex.toString());
                    }
                    Tools.log(ex);
                }

            } else if (AuditAction.refuse.equals(auditAction)) {
                nmessage.setContent("您提交的操作被驳回，请留意");
            }

            nmessage.send();
            // 修改审核结果
            auditDao.update(upAuidt);
        }

        return state;

    }

    /**
     * 取消操作
     *
     * @param auditId 审核id
     * @return 是否取消成功
     * @throws Exception 审核操作异常
     */
    public boolean doCancel(Long auditId) throws Exception
    {
        // Same lock-then-check sequence as doAudit: only a waiting request from this or last year
        // can be cancelled; otherwise false is returned and nothing changes.
        auditDao.lock(OperationAudit.class, auditId);
        if (OPERA_ABLE.accept(auditDao.getAudit(auditId))) {
            OperationAudit audit = new OperationAudit();
            audit.setAuditId(auditId);
            audit.setAuditAction(AuditAction.cancel);
            auditDao.update(audit);
            return true;
        }

        return false;
    }

    /**
     * 获取备注内容
     *
     * @param auditId 审核id
     * @return 备注内容
     * @throws Exception 获取异常
     */
    public String getRemark(Long auditId) throws Exception
    {
        char[] remark = auditDao.getRemark(auditId);
        // A missing remark is shown as "无" rather than null.
        return remark == null ? "无" : new String(remark);
    }


    /**
     * 获取错误内容
     *
     * @param auditId 审核id
     * @return 错误内容
     * @throws Exception 获取异常
     */
    public String getError(Long auditId) throws Exception
    {
        char[] remark = auditDao.getError(auditId);
        return remark == null ? "无" : new String(remark);
    }

    /**
     * 添加对象生成备注
     * @param obj  对象
     * @return 添加字符串
     * @throws Exception 生成异常
     */
    public String addObj(Object obj) throws Exception
    {
        //先得到所有字段信息的列表
        StringJoiner joiner = new StringJoiner("\n");
        Class<?> cl = BeanUtils.getRealClass(obj.getClass());

        List<PropertyInfo> propertyInfos = BeanUtils.getProperties(cl, null);
        for (PropertyInfo propertyInfo : propertyInfos) {
            // Labels come from the language entry "<class name>.<property>"; the empty default
            // means properties without an entry are left out.
            String propertyName = Language.getLanguage().getWord(cl.getName() + "." + propertyInfo.getName(), "");

            if (StringUtils.isNotEmpty(propertyName)) {
                Object value = propertyInfo.get(obj);
                // Null values are skipped, so the result lists only filled-in properties, one
                // "label：value" line each.
                if (Null.isNull(value)) {
                    continue;
                }

                // deptLevel values are replaced by their entry in
                // baseConfig.getDeptLevelMapWithEmpty(), keyed by the value's string form.
                if ("deptLevel".equals(propertyInfo.getName())) {
                    value = baseConfig.getDeptLevelMapWithEmpty().get(String.valueOf(value));
                } else {
                    value = DataConvert.toString(value);
                }
                joiner.add(propertyName + "：" + value);
            }
        }

        return joiner.toString();
    }

    /**
     * 更改对象前后生成备注
     *
     * @param oldObj 更改前对象
     * @param newObj 更改后对象
     * @return 生成更改前后对象的字符串
     * @throws Exception 生成异常
     */
    public String modifyObj(Object oldObj, Object newObj) throws Exception
    {
        //先得到所有字段信息的列表
        StringJoiner joiner = new StringJoiner("\n");
        Class<?> cl = BeanUtils.getRealClass(oldObj.getClass());

        List<PropertyInfo> propertyInfos = BeanUtils.getProperties(cl, null);

        String pattern = "【{0}】的值由【{1}】变为【{2}】";

        for (PropertyInfo propertyInfo : propertyInfos) {
            // Unlike addObj, no default is passed to getWord; only properties whose label is
            // non-empty are compared.
            String propertyName = Language.getLanguage().getWord(cl.getName() + "." + propertyInfo.getName());

            if (StringUtils.isNotEmpty(propertyName)) {
                Object oldValue = propertyInfo.get(oldObj);
                Object newValue = propertyInfo.get(newObj);

                // A property is skipped only when both sides are null; a change from or to null is
                // still reported.
                if (Null.isNull(oldValue) && Null.isNull(newValue)) {
                    continue;
                }

                // A Date at or before the epoch (time below 1 ms) is treated as empty, so
                // resetting a date to zero time reads as cleared.
                String value = oldValue instanceof Date && Date.class.cast(oldValue).getTime() < 1 ? ""
                        : DataConvert.toString(oldValue);
                String newString = newValue instanceof Date && Date.class.cast(newValue).getTime() < 1 ? ""
                        : DataConvert.toString(newValue);

                //判断修改前后的值是否一样
                if (!value.equals(newString)) {
                    // deptLevel codes are translated only after the comparison, so equality is
                    // judged on the raw values; each change becomes a line like
                    // 【label】的值由【old】变为【new】.
                    if ("deptLevel".equals(propertyInfo.getName())) {
                        value = baseConfig.getDeptLevelMapWithEmpty().get(String.valueOf(value));
                        newString = baseConfig.getDeptLevelMapWithEmpty().get(String.valueOf(newString));
                    }
                    joiner.add(Tools.getMessage(pattern, propertyName, value, newString));
                }
            }
        }

        return joiner.toString();
    }


    /**
     * 对比之前的ID信息，取增加、删除的部分做不同的处理
     *
     * @param oldIds 之前的Id列表
     * @param newIds 新id列表
     * @param deal   处理函数
     * @return 经过处理的id列表字符串
     * @throws Exception 生成异常
     */
    public String dealModify(List<Integer> oldIds, List<Integer> newIds, Function<Integer, String> deal) throws Exception
    {
        // remainIds is the intersection; removing it from both lists leaves only deleted ids in
        // oldIds and added ids in newIds, and both caller lists are modified in place.
        List<Integer> remainIds = new ArrayList<>(oldIds);
        remainIds.retainAll(newIds);
        oldIds.removeAll(remainIds);
        newIds.removeAll(remainIds);

        StringBuilder sb = new StringBuilder();

        // Example: old [1,2,3] and new [2,4] give 删除【d(1)】,【d(3)】;新增【d(4)】; where d is the deal
        // function; identical lists yield an empty string.
        if (oldIds.size() > 0) {
            sb.append("删除");
            StringJoiner joiner = new StringJoiner(",");
            oldIds.forEach(id -> joiner.add("【" + deal.apply(id) + "】"));
            sb.append(joiner.toString()).append(";");
        }
        if (newIds.size() > 0) {
            sb.append("新增");
            StringJoiner joiner = new StringJoiner(",");
            newIds.forEach(id -> joiner.add("【" + deal.apply(id) + "】"));
            sb.append(joiner.toString()).append(";");
        }

        StringJoiner joiner = new StringJoiner(",");

        return sb.toString();
    }
}
