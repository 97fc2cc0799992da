/*
 * Serves a paged, filterable list of document registrations and the endpoints that edit, delete
 * and link them, limiting single edits and deletes to the user who created the record. The filter
 * fields feed the list query, and toRegisterModal puts an entity into the crud state before the
 * form page is shown. register then reads the entity back through getEntity and saves it. A
 * registered number is four year digits, one type digit and a six-digit serial. computeNumber
 * hands out recycled numbers first, while type changes and bulk deletes push freed numbers into
 * the RegisterNumber recycle table.
 */
package com.jalderia.ods.query;

import com.jalderia.platform.annotation.UserId;
import com.jalderia.platform.commons.NoErrorException;
import com.jalderia.platform.commons.crud.BaseNormalCrud;
import com.jalderia.platform.commons.crud.Buttons;
import com.jalderia.platform.commons.crud.PageTableView;
import com.jalderia.platform.flow.SystemFlowInstance;
import com.jalderia.platform.form.FormApi;
import com.jalderia.platform.login.UserOnlineInfo;

import java.sql.Date;
import java.util.Optional;

import net.cyan.arachne.HttpMethod;
import net.cyan.arachne.annotation.ObjectResult;
import net.cyan.arachne.annotation.Service;
import net.cyan.commons.transaction.Transactional;
import net.cyan.commons.util.DataConvert;
import net.cyan.commons.util.DateUtils;
import net.cyan.commons.util.KeyValue;
import net.cyan.commons.util.StringUtils;
import net.cyan.crud.OrderType;
import net.cyan.crud.annotation.Like;
import net.cyan.crud.annotation.Lower;
import net.cyan.crud.annotation.Upper;
import net.cyan.crud.view.Align;
import net.cyan.crud.view.FieldCell;
import net.cyan.crud.view.components.CCombox;
import net.cyan.crud.view.components.CHref;
import net.cyan.crud.view.components.ConditionComponent;
import net.cyan.nest.annotation.Inject;
import net.cyan.valmiki.form.FormData;

/**
 * 公文登记的查询Crud
 */
@Service(url = "/ods/query/RegisterCrud")
public class RegisterCrud extends BaseNormalCrud<Register, Long>
{
    @Inject
    private RegisterDao dao;

    @Inject
    private UserOnlineInfo userOnlineInfo;

    /**
     * Id of the current user. It is checked against each stored record's creator before saving,
     * updating or deleting, and getUserId exposes it to the list view's crud$.userId expressions.
     */
    @UserId
    private Integer userId;

    @Like
    private String number;

    @Like
    private String title;

    @Like
    private String receiveDeptName;

    @Like
    private String receiveWord;

    private Integer type;

    @Like
    private String dealDeptName;

    @Like
    private String creatorName;

    @Lower(column = "receiveDate")
    private java.sql.Date receiveDateStart;

    @Upper(column = "receiveDate")
    private java.sql.Date receiveDateEnd;

    @Lower(column = "registerTime")
    private java.sql.Date registerTimeStart;

    @Upper(column = "registerTime")
    private java.sql.Date registerTimeEnd;

    public RegisterCrud()
    {
        setLog(true);
        // Newest registrations come first. Ties fall to receive date, then state, then registerId,
        // so rows with equal times still come out in a fixed order.
        addOrderBy("registerTime", OrderType.desc);
        addOrderBy("receiveDate", OrderType.desc);
        addOrderBy("state", OrderType.desc);
        addOrderBy("registerId", OrderType.desc);
    }

    public String getNumber()
    {
        return number;
    }

    public void setNumber(String number)
    {
        this.number = number;
    }

    public String getTitle()
    {
        return title;
    }

    public void setTitle(String title)
    {
        this.title = title;
    }

    public String getReceiveDeptName()
    {
        return receiveDeptName;
    }

    public void setReceiveDeptName(String receiveDeptName)
    {
        this.receiveDeptName = receiveDeptName;
    }

    public String getReceiveWord()
    {
        return receiveWord;
    }

    public void setReceiveWord(String receiveWord)
    {
        this.receiveWord = receiveWord;
    }

    public Integer getType()
    {
        return type;
    }

    public void setType(Integer type)
    {
        this.type = type;
    }

    public String getDealDeptName()
    {
        return dealDeptName;
    }

    public void setDealDeptName(String dealDeptName)
    {
        this.dealDeptName = dealDeptName;
    }

    public String getCreatorName()
    {
        return creatorName;
    }

    public void setCreatorName(String creatorName)
    {
        this.creatorName = creatorName;
    }

    public java.sql.Date getReceiveDateStart()
    {
        return receiveDateStart;
    }

    public void setReceiveDateStart(java.sql.Date receiveDateStart)
    {
        this.receiveDateStart = receiveDateStart;
    }

    public java.sql.Date getReceiveDateEnd()
    {
        return receiveDateEnd;
    }

    public void setReceiveDateEnd(java.sql.Date receiveDateEnd)
    {
        this.receiveDateEnd = receiveDateEnd;
    }

    public java.sql.Date getRegisterTimeStart()
    {
        return registerTimeStart;
    }

    public void setRegisterTimeStart(java.sql.Date registerTimeStart)
    {
        this.registerTimeStart = registerTimeStart;
    }

    public java.sql.Date getRegisterTimeEnd()
    {
        return registerTimeEnd;
    }

    public void setRegisterTimeEnd(java.sql.Date registerTimeEnd)
    {
        this.registerTimeEnd = registerTimeEnd;
    }

    public Integer getUserId()
    {
        return userId;
    }

    @Override
    protected Object createListView() throws Exception
    {
        PageTableView view = new PageTableView();

        // Only rows created by the current user get a checkbox, matching the creator checks in the
        // server-side hooks.
        view.setCheckable("${creator == crud$.userId}");

        view.addComponent("登文编号", "number");
        view.addComponent("公文标题", "title");
        view.addComponent("来文单位", "receiveDeptName");
        view.addComponent("来文字号", "receiveWord");
        // The combo values are the stored codes: 2 for 办文 and 1 for 发文. The type column below
        // shows any value other than 1 as 办文.
        view.addComponent("类型", new CCombox("type", new KeyValue("2", "办文"), new KeyValue("1", "发文")));
        view.addComponent("办理科室", "dealDeptName");
        view.addComponent("登记人", "creatorName");
        view.addComponent("来文时间", "receiveDateStart", "receiveDateEnd");
        view.addComponent("登记时间", "registerTimeStart", "registerTimeEnd");

        view.addColumn("登文编号", "number").setWidth("120");
        view.addColumn("公文标题", "title").setAutoExpand(true);
        view.addColumn("来文时间", "receiveDate").setWidth("120").setAlign(Align.center);
        view.addColumn("来文单位", "receiveDeptName");
        view.addColumn("文号", "receiveWord");
        view.addColumn("类型", "type == 1 ? '发文' : '办文'").setWidth("100").setAlign(Align.center);
        view.addColumn("办理科室", "dealDeptName");
        view.addColumn("备注", "remark");
        view.addColumn("登记人", "creatorName");
        view.addColumn("登记时间", new FieldCell("registerTime").setFormat("yyyy-MM-dd HH:mm")).setWidth("150")
                .setAlign(Align.center);
        // State 0 is a draft and any other state shows as registered. register is called with 1 to
        // complete a registration.
        view.addColumn("状态", "state == 0 ? '草稿' : '已登记'").setWidth("100").setAlign(Align.center);

        ConditionComponent operate = new ConditionComponent();
        // The creator gets an editable form and everyone else a read-only one. Both open through
        // toRegisterModal with the row's id.
        operate.add("creator == crud$.userId", new CHref("修改").setAction("toRegisterModal(${registerId}, false)"));
        operate.add("creator != crud$.userId", new CHref("详情").setAction("toRegisterModal(${registerId}, true)"));
        view.addColumn("操作", operate);

        view.addButton(Buttons.getButton("新增", "toRegisterModal(null, false)", "add"));
        view.addButton(Buttons.delete());
        view.addButton(Buttons.export("xls"));
        view.addButton(Buttons.query());

        view.importJs("/ods/query/register.js");

        return view;
    }

    @Service
    public String toRegisterModal(Long key, boolean readOnly) throws Exception
    {
        setReadOnly(readOnly);

        // A null key opens a blank registration owned by the current user. Its number stays empty
        // until register is called with state 1.
        if (key == null)
        {
            setEntity(new Register());

            getEntity().setCreatorName(userOnlineInfo.getUserName());
            getEntity().setCreator(userId);
        }
        else
        {
            setEntity(getEntity(key));
        }

        return "/ods/query/register.ptl";
    }

    @Transactional
    @Service(method = HttpMethod.post)
    public Boolean register(Integer state) throws Exception
    {
        java.util.Date now = new java.util.Date();

        Register entity = getEntity();

        // A new record has no id, so there is no stored row to check. For an existing record,
        // ownership is decided by the stored creator, not by the submitted one.
        Register stored = entity.getRegisterId() == null ? null : getEntity(entity.getRegisterId());
        if (stored != null && !userId.equals(stored.getCreator()))
            throw new NoErrorException("只能修改自己登记的公文");

        // An existing register time and creator are kept. Re-saving a draft therefore leaves its
        // owner and its place in the newest-first order unchanged.
        if (entity.getRegisterTime() == null)
            entity.setRegisterTime(now);

        if (entity.getCreator() == null)
            entity.setCreator(userId);

        entity.setState(state);

        // Only state 1 assigns a number. A draft keeps whatever number it already had, possibly
        // none.
        if (state == 1)
        {
            String year = String.valueOf(DateUtils.getYear());
            Integer type = entity.getType();

            String number = entity.getNumber();

            if (StringUtils.isEmpty(number))
            {
                entity.setNumber(computeNumber(year, type, number));
            }
            else
            {
                //如果类型有变化，重新计算一个编号
                Integer nowType = Integer.valueOf(number.substring(4, 5));
                // The fifth character of a number is its type digit, at index 4 after the year. If
                // the record's type no longer matches it, the record gets a number in the new
                // type's series, and the old number is recycled.
                if (!nowType.equals(type))
                    entity.setNumber(computeNumber(year, type, number));
            }
        }

        // The update time is stamped on every save, drafts included.
        entity.setUpdateTime(now);

        dao.save(entity);

        return true;
    }

    /**
     * 计算一个登记编号，其中年为4位数字，类型一位数字，其余为流水号。流水号从1开始自动增长
     *
     * @param year   年
     * @param type   类型
     * @param number 旧编号
     * @return 登记编号
     * @throws Exception 如果出错，抛出异常
     */
    private String computeNumber(String year, Integer type, String number) throws Exception
    {
        String nowNumber = null;

        // The prefix is the year followed by the type digit. Matching number LIKE prefix% limits
        // both lookups to this year and this type.
        String numberPrefix = year + type;

        //优先使用回收站中最小的编号
        String minimumNumber = dao.getMinimumNumber(type, numberPrefix + "%");

        // Recycled numbers come first: the smallest is taken and deleted from the recycle table,
        // so a later call does not hand it out again.
        if (StringUtils.isEmpty(minimumNumber))
        {
            String maxNumber = dao.getMaximumNumber(type, numberPrefix + "%");
            if (StringUtils.isEmpty(maxNumber))
            {
                // The first number of a year and type ends in 000001.
                nowNumber = numberPrefix + "000001";
            }
            else
            {
                // The serial is everything after the five prefix characters. For example, a
                // maximum whose tail is 000041 gives 41 + 1 = 42, formatted as 000042 behind the
                // same prefix.
                nowNumber = numberPrefix + DataConvert.format(Integer.valueOf(maxNumber.substring(5)) + 1, "000000");
            }
        }
        else
        {
            nowNumber = minimumNumber;

            dao.deleteRegisterNumber(type, minimumNumber);
        }

        //把旧编号放入回收站
        if (StringUtils.isNotEmpty(number))
        {
            // The old number is recycled under the type read from its own fifth character, not the
            // new type, so it returns to its original series.
            Integer nowType = Integer.valueOf(number.substring(4, 5));

            RegisterNumber registerNumber = new RegisterNumber();
            registerNumber.setType(nowType);
            registerNumber.setNumber(number);

            dao.save(registerNumber);
        }

        return nowNumber;
    }

    @Override
    public boolean beforeUpdate() throws Exception
    {
        // Ownership is read from the stored row fetched by the entity's key, not from the
        // submitted entity.
        if (!userId.equals(getEntity(getKey(getEntity())).getCreator()))
            throw new NoErrorException("只能修改自己登记的公文");

        return super.beforeUpdate();
    }

    @Override
    public boolean beforeDelete(Long key) throws Exception
    {
        if (!userId.equals(getEntity(key).getCreator()))
            throw new NoErrorException("只能删除自己登记的公文");

        return super.beforeDelete(key);
    }

    @Override
    public boolean beforeDeleteAll() throws Exception
    {
        // Before a bulk delete, each selected record's number, if it has one, is copied into the
        // recycle table under that record's type, where computeNumber can reuse it.
        for (Long key : getKeys())
        {
            Register entity = getEntity(key);

            String number = entity.getNumber();

            if (StringUtils.isNotEmpty(number))
            {
                RegisterNumber registerNumber = new RegisterNumber();
                registerNumber.setType(entity.getType());
                registerNumber.setNumber(number);

                dao.save(registerNumber);
            }
        }

        return super.beforeDeleteAll();
    }

    /**
     * 判断某个流程是否有相关的登记表信息，如果有就返回编号
     *
     * @param instanceId 流程实例
     * @return 登文编号，可能为null
     * @throws Exception 如果出错抛出异常
     */
    @ObjectResult
    @Service(url = "/ods/query/checkRelatedRegister")
    public String checkRelatedRegister(Long instanceId) throws Exception
    {
        Register register = dao.getRegister(instanceId);

        return register == null ? null : register.getNumber();
    }

    /**
     * 关联登记表
     *
     * @param instanceId 流程实例ID
     * @return 登文编号
     * @throws Exception 如果出错抛出异常
     */
    @ObjectResult
    @Service(url = "/ods/query/relatedRegister")
    public String relatedRegister(Long instanceId) throws Exception
    {
        java.util.Date now = new java.util.Date();
        SystemFlowInstance flowInstance = dao.getFlowInstance(instanceId);

        FormData formData = FormApi.getFormContext(flowInstance.getBodyId()).getFormData();

        String title = flowInstance.getTitle();
        // The title is the first non-empty one of these, in order: the flow instance title, the
        // joined office document title, then the 文件标题 and 文件名称 form fields. If all are empty, the
        // call fails before anything is saved.
        if (StringUtils.isEmpty(title))
            title = dao.getTitleByInstanceId(instanceId);
        if (StringUtils.isEmpty(title))
            title = formData.getString("文件标题");
        if (StringUtils.isEmpty(title))
            title = formData.getString("文件名称");

        if (StringUtils.isEmpty(title))
            throw new NoErrorException("标题不能为空");

        Register entity = dao.getRegister(instanceId);

        // Only a new registration gets owner, department, state 1, type, number and receive date.
        // An existing one keeps them, and only its title, sending unit, reference number and
        // update time are refreshed below.
        if (entity == null)
        {
            entity = new Register();
            entity.setInstanceId(instanceId);
            entity.setCreatorName(userOnlineInfo.getUserName());
            entity.setCreator(userId);
            entity.setDealDeptName(userOnlineInfo.getDeptName());
            entity.setRegisterTime(now);
            entity.setState(1);
            // A flow tagged send becomes type 1 (发文). Any other tag, null included, becomes type
            // 2.
            entity.setType("send".equals(flowInstance.getFlowTag()) ? 1 : 2);

            entity.setNumber(computeNumber(String.valueOf(DateUtils.getYear()), entity.getType(), null));

            // The receive date falls back through four form date fields in order, and at last to
            // the flow's start time.
            Date receiveDate = DateUtils.toSQLDate(formData.getDate("收文日期"));
            if (receiveDate == null)
                receiveDate = DateUtils.toSQLDate(formData.getDate("拟稿日期"));
            if (receiveDate == null)
                receiveDate = DateUtils.toSQLDate(formData.getDate("日期"));
            if (receiveDate == null)
                receiveDate = DateUtils.toSQLDate(formData.getDate("发布日期"));

            entity.setReceiveDate(Optional.ofNullable(receiveDate).
                    orElseGet(() -> DateUtils.toSQLDate(flowInstance.getStartTime())));
        }

        entity.setTitle(title);

        String receiveDeptName = formData.getString("来文单位");
        // The fallback to 拟文单位 applies only when 来文单位 is null, not when it is an empty string.
        entity.setReceiveDeptName(Optional.ofNullable(receiveDeptName).orElseGet(() -> formData.getString("拟文单位")));
        entity.setReceiveWord(formData.getString("原文号"));
        entity.setUpdateTime(now);

        // getRegister finds an existing row by instance id, so linking the same flow again updates
        // that row instead of creating a second registration.
        dao.save(entity);

        return entity.getNumber();
    }

}
