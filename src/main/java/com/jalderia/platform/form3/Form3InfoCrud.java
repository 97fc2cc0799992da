/*
 * Serves form definitions at /form3info, scoped to departments. Drafts are saved through
 * saveForm3Info or the standard insert and update. publish turns a draft into a numbered version
 * that shares the draft's ieFormId. Before a stored form is overwritten, its current name, content
 * and version are copied into a Form3InfoBak row. Rows that share an ieFormId form one version
 * group, which removeAll flags as deleted together.
 */
package com.jalderia.platform.form3;

import com.jalderia.platform.annotation.UserId;
import com.jalderia.platform.commons.Tools;
import com.jalderia.platform.commons.crud.ComplexTableView;
import com.jalderia.platform.commons.crud.DeptOwnedNormalCrud;
import com.jalderia.platform.commons.crud.PageTableView;
import com.jalderia.platform.commons.crud.SimpleDialogView;
import com.jalderia.platform.commons.crud.SystemCrudUtils;
import com.jalderia.platform.log.LogAction;
import com.jalderia.platform.organ.AuthDeptDisplay;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import net.cyan.arachne.annotation.Service;
import net.cyan.commons.transaction.Transactional;
import net.cyan.commons.util.CollectionUtils;
import net.cyan.commons.util.InputFile;
import net.cyan.commons.util.StringUtils;
import net.cyan.crud.OrderType;
import net.cyan.crud.annotation.Like;
import net.cyan.crud.annotation.NotCondition;
import net.cyan.crud.view.components.CButton;
import net.cyan.crud.view.components.CFile;
import net.cyan.crud.view.components.CHref;
import net.cyan.nest.annotation.Inject;

@Service(url = "/form3info")
public class Form3InfoCrud extends DeptOwnedNormalCrud<Form3Info, Integer>
{
    /**
     * Used for direct reads of form rows and versions and for writing backup rows, outside the
     * base CRUD's own entity handling.
     */
    @Inject
    private Form3Dao dao;

    /**
     * The current user's id, written as the creator of new rows and as the user on each backup
     * row.
     */
    @UserId
    private Integer userId;

    /**
     * The list filter on form name, matched with like rather than equality.
     */
    @Like
    private String formName;

    /**
     * Kept out of query conditions. It holds the design page URL that the preview button uses.
     */
    @NotCondition
    private String form3DesignUrl;

    public String getFormName()
    {
        return formName;
    }

    public void setFormName(String formName)
    {
        this.formName = formName;
    }

    /**
     * Lists the most recently updated forms first, then sorts by form name descending. Also turns
     * on logging and reads the design URL from the form3_design_url message key.
     */
    public Form3InfoCrud()
    {
        addOrderBy("updateTime", OrderType.desc);
        addOrderBy("formName", OrderType.desc);
        setLog(true);
        setForm3DesignUrl(Tools.getMessage("form3_design_url"));
    }

    @Override
    protected String getComplexCondition() throws Exception
    {
        // Limits every query to rows whose published flag is false. Versions created by publish
        // set it to true, so the list shows only drafts.
        return "published=?false";
    }

    protected void beforeShowList() throws Exception
    {
        super.beforeShowList();

        setDefaultDeptId();
    }

    @Override
    protected Object createListView() throws Exception
    {
        // The list is filtered by the authorised department display on the deptId field.
        PageTableView view = new ComplexTableView(
                new AuthDeptDisplay(),"deptId");
        view.addComponent("表单名称", "formName");
        view.addColumn("表单名称", "formName");
        view.addColumn("创建人", "createUser.userName");
        // ${formId} is filled in per row, so the button calls the client function publish with
        // that row's id.
        view.addColumn("发布", new CButton("发布", "publish(${formId})"));
        // The row id is appended as "&formId=...", so the configured design URL must already
        // contain a query string.
        view.addColumn("预览", new CButton("预览", "window.open('" +
                getForm3DesignUrl() + "&formId=${formId}')"));
        // Links to the down service below, which opens in a new window.
        view.addColumn("下载", new CHref("下载", "/form3/${formId}/down").setTarget("_blank"));
        view.defaultInit();
        view.importJs("/platform/form3/form3info.js");
        return view;
    }

    @Override
    protected Object createShowView() throws Exception
    {
        SimpleDialogView view = new SimpleDialogView();
        view.addComponent("表单名称", "formName", true);
        // The upload is bound to the form property and limited to json and txt types.
        view.addComponent("上传文件", new CFile("form").setFileType("json txt"));
        view.addDefaultButtons();
        return view;
    }

    @Override
    public Form3Info clone(Form3Info entity) throws Exception
    {
        // Clears ieFormId so the copy does not join the source's version group.
        Form3Info c = super.clone(entity);
        c.setIeFormId(null);
        return c;
    }

    @Override
    public void initEntity(Form3Info entity) throws Exception
    {
        super.initEntity(entity);
    }

    @Override
    public boolean beforeInsert() throws Exception
    {
        // Fills in creator, times, the unpublished and unused flags, and the current department.
        // ieFormId is not set here, unlike in saveForm3Info.
        super.beforeInsert();
        getEntity().setCreator(userId);
        getEntity().setPublishTime(new Date());
        getEntity().setPublished(false);
        getEntity().setUsed(false);
        getEntity().setUpdateTime(new Date());
        getEntity().setDeptId(getDeptId());
        return true;
    }

    @Override
    public boolean beforeUpdate() throws Exception
    {
        super.beforeUpdate();
        // Touches the update time, then backs up the stored row before the edit is written.
        getEntity().setUpdateTime(new Date());

        // Reads the row by its key, and the backup fields are copied from that row rather than
        // from the edited entity.
        Form3Info entity = getEntity(getEntity().getFormId());
        Form3InfoBak bak = new Form3InfoBak();
        bak.setIeFormId(entity.getIeFormId());
        bak.setFormName(entity.getFormName());
        bak.setForm(entity.getForm());
        bak.setUserId(userId);
        bak.setVersion(entity.getVersion());
        bak.setUpdateTime(new Date());
        dao.add(bak);
        return true;
    }

    @Override
    public boolean beforeDeleteAll() throws Exception
    {
        return super.beforeDeleteAll();
    }

    @Override
    public boolean remove(Integer key) throws Exception
    {
        return super.remove(key);
    }

    @Override
    public boolean beforeDelete(Integer key) throws Exception
    {
        return super.beforeDelete(key);
    }

    @Override
    public int removeAll(Integer[] keys) throws Exception
    {
        // For each selected key, sets deleteTag to 1 on every PFFORM3INFO row with the same
        // ieFormId. Every version of the form is therefore flagged before the base removal handles
        // the selected keys themselves. Null or empty keys skip straight to the base call.
        if (CollectionUtils.isNotEmpty(keys))
        {
            for (Integer key : keys)
            {
                Form3Info form3Info = getEntity(key);
                Integer ieFormId = form3Info.getIeFormId();
                Map<String, Object> map = new HashMap<>(1);
                map.put("deleteTag", 1);
                // Updates columns from the map where ieFormId matches the first bound parameter.
                dao.sqlUpdate("PFFORM3INFO", "ieFormId=:1", map, ieFormId);
            }
        }
        return super.removeAll(keys);
    }

    /**
     * 下载模板
     *
     * @param formId formId
     * @return 文件
     * @throws Exception 异常
     */
    @Service(url = "/form3/{$0}/down")
    public InputFile down(Integer formId) throws Exception
    {
        // 查表单
        Form3Info formInfo = getEntity(formId);
        // The download file name is the form name plus ".json". For example, "Leave" becomes
        // "Leave.json".
        String formName = formInfo.getFormName() + ".json";
        if (formInfo.getForm() != null)
        {
            // The stored char array is turned into a String and encoded as UTF-8. A row with no
            // form content returns null instead of a file.
            return new InputFile(new String(formInfo.getForm()).getBytes("UTF-8"), formName);
        }
        else
        {
            return null;
        }
    }

    /**
     * 根据传入的form_info表的formId获取相应formInfo的最新版本
     *
     * @param formId form_info表的主键
     * @return 最新版本的Form3Info对象
     * @throws Exception 异常
     */
    @Service
    public Form3Info getLastForm(Integer formId) throws Exception
    {
        // Finds the row first, then asks the dao for the latest entry in the version group of that
        // row's ieFormId.
        Form3Info formInfo = dao.getFormInfo(formId);
        return dao.getLastForm(formInfo.getIeFormId());
    }

    /**
     * 根据传入的formId获取表单相关信息
     *
     * @param formId 表单的formId
     * @return code 0成功
     * @throws Exception 异常
     */
    @Service
    public Map<String, Object> getFormInfoByFormId(Integer formId) throws Exception
    {
        // The result defaults to code 0 with null data. An unknown formId still returns code 0,
        // with data left null.
        Map<String, Object> res = new HashMap<>(3);

        res.put("code", 0);
        res.put("msg", "获取成功");
        res.put("data", null);

        Form3Info formInfo = dao.getFormInfo(formId);
        if (formInfo != null)
        {
            // 查最新版本
            Form3Info form3Info = dao.getLastForm(formInfo.getIeFormId());
            // Falls back to the row itself when its version group yields no latest form.
            if (form3Info == null)
            {
                // 没查到则使用当前表单
                form3Info = formInfo;
            }
            Map<String, Object> data = new HashMap<>(3);
            data.put("formName", form3Info.getFormName());
            data.put("formId", form3Info.getFormId());
            // Converts the stored char array to text and keeps null as null.
            data.put("form", form3Info.getForm() == null ? null : new String(form3Info.getForm()));
            res.put("data", data);
        }

        return res;
    }


    /**
     * 发布表单
     *
     * @param formId 当前表单的formId
     * @param cover  是否覆盖原有版本
     * @return 新版本号
     * @throws Exception 异常
     */
    @Service
    @Transactional
    public Integer publish(Integer formId, boolean cover) throws Exception
    {
        // Publishing runs in one transaction. With cover, the latest version is backed up and then
        // overwritten in place. Without cover, a new version row is appended.
        Form3Info formInfo = dao.getFormInfo(formId);
        if (cover)
        {
            // 覆盖原表单作为新版本
            Form3Info lastFormInfo = dao.getLastForm(formInfo.getIeFormId());

            Form3InfoBak bak = new Form3InfoBak();
            bak.setIeFormId(lastFormInfo.getIeFormId());
            bak.setFormName(lastFormInfo.getFormName());
            bak.setForm(lastFormInfo.getForm());
            bak.setUserId(userId);
            bak.setVersion(lastFormInfo.getVersion());
            bak.setUpdateTime(new Date());
            // Saves the previous content of the latest version before its name and form are
            // replaced.
            dao.add(bak);

            lastFormInfo.setFormName(formInfo.getFormName());
            lastFormInfo.setForm(formInfo.getForm());
            lastFormInfo.setUpdateTime(new Date());
            // The version number stays the same when overwriting, and that number is returned.
            dao.update(lastFormInfo);
            SystemCrudUtils.saveLog(lastFormInfo, LogAction.modify, this,
                    "覆盖原表单(" + formInfo.getFormName() + ")版本号:" + lastFormInfo.getVersion());
            return lastFormInfo.getVersion();
        }
        else
        {
            // 新增表单作为新版本
            Form3Info newFormInfo = new Form3Info();
            newFormInfo.setFormName(formInfo.getFormName());
            newFormInfo.setIeFormId(formInfo.getIeFormId());

            // 版本号
            Integer version = dao.getMaxVersion(formInfo.getIeFormId());
            // The next number is one past the group's highest: with versions 1 and 2 present this
            // gives 3, and with none it gives 1.
            if (version != null)
            {
                newFormInfo.setVersion(version = version + 1);
            }
            else
            {
                newFormInfo.setVersion(version = 1);
            }
            newFormInfo.setForm(formInfo.getForm());
            newFormInfo.setCreator(userId);
            newFormInfo.setPublishTime(new Date());
            // The new row is published, so the draft list hides it while the draft itself remains
            // listed.
            newFormInfo.setPublished(true);
            newFormInfo.setUsed(false);
            // The new version takes its department from the draft, not from the current user.
            newFormInfo.setDeptId(formInfo.getDeptId());
            newFormInfo.setUpdateTime(new Date());
            dao.add(newFormInfo);
            SystemCrudUtils.saveLog(newFormInfo, LogAction.add, this,
                    "发布新表单(" + newFormInfo.getFormName() + ")版本号:" + version);
            return version;
        }
    }

    /**
     * 保存&更新表单
     *
     * @param formName 表单formName
     * @param formId   表单formId（如果没保存，传null或0；如果已经保存了，传表单的formId）
     * @param deptId   辖区ID
     * @param form     表单数据
     * @return code 0成功 1失败
     * @throws Exception 异常
     */
    @Service
    @Transactional
    public Map<String, Object> saveForm3Info(String formName, Integer formId,
                                             Integer deptId, Object form) throws Exception
    {
        Map<String, Object> res = new HashMap<>(3);

        // Rejects an empty name or the literal default name with code 1. Nothing is written in
        // that case.
        if (StringUtils.isEmpty(formName) || "未命名表单".equals(formName))
        {
            res.put("code", 1);
            res.put("msg", "表单需要命名");
            return res;
        }
        else
        {
            // A formId of null or 0 means the form is new.
            if (formId == null || formId == 0)
            {
                // 新增
                Form3Info form3Info = new Form3Info();
                form3Info.setCreator(userId);
                form3Info.setFormName(formName);
                form3Info.setPublishTime(new Date());
                form3Info.setPublished(false);
                form3Info.setUsed(false);
                form3Info.setDeptId(deptId);
                form3Info.setUpdateTime(new Date());
                // The form content is stored as the characters of the argument's toString.
                form3Info.setForm(form.toString().toCharArray());
                //保存到formInfo表
                dao.add(form3Info);
                // 新增的情况下自身传过来的ieFormId是空的
                form3Info.setIeFormId(form3Info.getFormId());
                // A second write is needed to store the ieFormId that was only known after the
                // add.
                dao.save(form3Info);
                res.put("data", form3Info.getFormId());
                SystemCrudUtils.saveLog(form3Info, LogAction.add, this, "新增表单:" + formName);
            }
            else
            {
                // 已经存在，要更新
                Form3Info entity = getEntity(formId);

                Form3InfoBak bak = new Form3InfoBak();
                bak.setIeFormId(entity.getIeFormId());
                bak.setFormName(entity.getFormName());
                bak.setForm(entity.getForm());
                bak.setUserId(userId);
                bak.setVersion(entity.getVersion());
                bak.setUpdateTime(new Date());
                dao.add(bak);

                entity.setFormName(formName);
                entity.setForm(form.toString().toCharArray());
                entity.setUpdateTime(new Date());
                dao.save(entity);
                res.put("data", entity.getFormId());
                SystemCrudUtils.saveLog(entity, LogAction.modify, this, "修改表单:" + formName);
            }
            // Both the new and update paths end with code 0 and a success message.
            res.put("code", 0);
            res.put("msg", "保存成功");
            return res;
        }
    }

    @Override
    public String getDeleteTagField()
    {
        // Names the column used as the delete marker, the same one that removeAll sets.
        return "deleteTag";
    }

    public String getForm3DesignUrl()
    {
        return form3DesignUrl;
    }

    public void setForm3DesignUrl(String form3DesignUrl)
    {
        this.form3DesignUrl = form3DesignUrl;
    }
}
