/*
 * Runs department merges from a web list. saveDeptMerge saves a new item in state process, creates
 * a noStart DeptMergeRecord for every MergeConfig, then calls updateDeptMerge for each config,
 * which runs the DAO's backup and department update for that table with the source and target ids.
 * The first failing table ends the run with the item marked fail, and deptMerge later retries the
 * configs that getFailMergeTableName returns for that item. Both methods report progress when the
 * request carries a MergeProgressInfo and answer the string true or false.
 */
package com.jalderia.platform.deptmerge.crud;

import com.jalderia.platform.commons.Tools;
import com.jalderia.platform.commons.crud.BaseNormalCrud;
import com.jalderia.platform.commons.crud.Buttons;
import com.jalderia.platform.commons.crud.PageTableView;
import com.jalderia.platform.deptmerge.dao.DeptMergeDao;
import com.jalderia.platform.deptmerge.entity.DeptMergeItem;
import com.jalderia.platform.deptmerge.entity.DeptMergeRecord;
import com.jalderia.platform.deptmerge.entity.MergeConfig;
import com.jalderia.platform.deptmerge.entity.MergeProgressInfo;
import com.jalderia.platform.deptmerge.entity.MergeState;
import com.jalderia.platform.login.UserOnlineInfo;
import com.jalderia.platform.organ.AuthDeptTreeModel;
import com.jalderia.platform.organ.Dept;

import java.util.Date;
import java.util.List;

import net.cyan.arachne.RequestContext;
import net.cyan.arachne.annotation.Forward;
import net.cyan.arachne.annotation.NotSerialized;
import net.cyan.arachne.annotation.ObjectResult;
import net.cyan.arachne.annotation.Select;
import net.cyan.arachne.annotation.Service;
import net.cyan.commons.transaction.Transactional;
import net.cyan.commons.util.CollectionUtils;
import net.cyan.crud.view.components.CButton;
import net.cyan.crud.view.components.ConditionComponent;
import net.cyan.nest.annotation.Inject;

@Service(url = "/platform/deptmerge/deptMergeItemCrud")
public class DeptMergeItemCrud extends BaseNormalCrud<DeptMergeItem, Integer>
{
    @Inject
    private DeptMergeDao deptMergeDao;
    @Inject
    private UserOnlineInfo userOnlineInfo;

    private Date mergeTime;
    /**
     * Bound from the request: the list uses both as query components, and saveDeptMerge reads them
     * as the merge pair.
     */
    private Integer sourceDeptId;
    private Integer targetDeptId;

    public Integer getSourceDeptId()
    {
        return sourceDeptId;
    }

    public void setSourceDeptId(Integer sourceDeptId)
    {
        this.sourceDeptId = sourceDeptId;
    }

    public Integer getTargetDeptId()
    {
        return targetDeptId;
    }

    public void setTargetDeptId(Integer targetDeptId)
    {
        this.targetDeptId = targetDeptId;
    }

    public Date getMergeTime()
    {
        return mergeTime;
    }

    public void setMergeTime(Date mergeTime)
    {
        this.mergeTime = mergeTime;
    }

    /**
     * Overridden only to forward the add action to the merge page.
     */
    @Override
    @Forward(page = "/platform/deptmerge/deptMerge.ptl")
    public String add(String forward) throws Exception
    {
        return super.add(forward);
    }

    protected Object createListView() throws Exception
    {
        PageTableView view = new PageTableView();

        view.addComponent("源部门", "sourceDeptId");
        view.addComponent("目标部门", "targetDeptId");

        view.addColumn("源部门", "sourceDept.deptName");
        view.addColumn("目标部门", "targetDept.deptName");
        view.addColumn("操作人", "user.userName");
        view.addColumn("合并时间", "mergeTime");
        // Each row offers details, and shows the merge button only when the state string is fail,
        // which the two merge methods below set when a table throws.
        view.addColumn("详情",
                new CButton("详情", "toDeptMergeRecord(${itemId})"));
        view.addColumn("合并", new ConditionComponent().add("state.toString() == 'fail'",
                new CButton("合并", "deptMergeItem0(${itemId})"))).setWidth("60");

        view.addButton(Buttons.query());
        view.addButton(Buttons.delete());

        view.importJs("/platform/deptmerge/deptMerge.js");
        return view;
    }

    @Service
    @ObjectResult
    public String saveDeptMerge() throws Exception
    {
        // Without both departments nothing is saved, and the client still gets true.
        if (getSourceDeptId() == null || getTargetDeptId() == null)
        {
            return "true";
        }

        DeptMergeItem deptMergeItem = new DeptMergeItem();
        deptMergeItem.setSourceDeptId(getSourceDeptId());
        deptMergeItem.setTargetDeptId(getTargetDeptId());
        // An unknown department id leaves its name unset, and the merge still proceeds with the
        // id.
        Dept sourceDept = deptMergeDao.load(Dept.class, sourceDeptId);
        if (sourceDept != null)
            deptMergeItem.setSourceDeptName(sourceDept.getDeptName());
        Dept targetDept = deptMergeDao.load(Dept.class, targetDeptId);
        if (targetDept != null)
            deptMergeItem.setTargetDeptName(targetDept.getDeptName());
        // The item is saved as process before any table is touched, and its item id ties the
        // records and DAO calls below to it.
        deptMergeItem.setState(MergeState.process);
        deptMergeItem.setUserId(userOnlineInfo.getUserId());
        deptMergeItem.setMergeTime(new Date());
        deptMergeDao.save(deptMergeItem);

        List<MergeConfig> mergeConfigList = deptMergeDao.getAllEntities(MergeConfig.class);
        // With no config at all the item is marked success straight away.
        if (CollectionUtils.isNotEmpty(mergeConfigList))
        {
            for (MergeConfig mergeConfig : mergeConfigList)
            {
                // All records start as noStart up front, so after a failure the tables never
                // reached still show noStart.
                DeptMergeRecord deptMergeRecord = new DeptMergeRecord();
                deptMergeRecord.setTableName(mergeConfig.getTableName());
                deptMergeRecord.setItemId(deptMergeItem.getItemId());
                deptMergeRecord.setState(MergeState.noStart);
                deptMergeRecord.setUpdateTime(new Date());
                deptMergeDao.save(deptMergeRecord);
            }

            // Progress info may be absent, so each use is null-checked; its size is the config
            // count and each finished table adds one, e.g. three configs count 1, 2, 3.
            MergeProgressInfo mergeProgressInfo = RequestContext.getContext().getProgressInfo(MergeProgressInfo.class);
            if (mergeProgressInfo != null)
                mergeProgressInfo.setSize(mergeConfigList.size());

            for (MergeConfig mergeConfig : mergeConfigList)
            {
                // Tables run in config order, and an exception stops the loop, so later tables are
                // not attempted on this run.
                try
                {
                    updateDeptMerge(mergeConfig, deptMergeItem);
                    if (mergeProgressInfo != null)
                        mergeProgressInfo.inc();
                }
                catch (Exception e)
                {
                    Tools.log(e);
                    // The failing table's record is updated with 3 and the item is saved as fail
                    // before false is returned.
                    deptMergeDao.updateDeptMergeProcess(3, mergeConfig.getTableName(), deptMergeItem.getItemId());
                    deptMergeItem.setState(MergeState.fail);
                    deptMergeDao.save(deptMergeItem);
                    return "false";
                }
            }
        }
        deptMergeItem.setState(MergeState.success);
        deptMergeDao.save(deptMergeItem);

        return "true";

    }

    @Service
    @ObjectResult
    public String deptMerge(Integer itemId) throws Exception
    {
        // itemId must name an existing item; a null load throws on the next line.
        DeptMergeItem deptMergeItem = deptMergeDao.load(DeptMergeItem.class, itemId);
        deptMergeItem.setMergeTime(new Date());
        // Only the configs this DAO query returns for the item are retried, not the full config
        // list.
        List<MergeConfig> mergeConfigList = deptMergeDao.getFailMergeTableName(itemId);

        MergeProgressInfo mergeProgressInfo = RequestContext.getContext().getProgressInfo(MergeProgressInfo.class);
        if (mergeProgressInfo != null)
            mergeProgressInfo.setSize(mergeConfigList.size());

        for (MergeConfig mergeConfig : mergeConfigList)
        {
            try
            {
                updateDeptMerge(mergeConfig, deptMergeItem);
                if (mergeProgressInfo != null)
                    mergeProgressInfo.inc();
            }
            catch (Exception e)
            {
                // The first failing table marks the item fail again and ends the retry with false.
                Tools.log(e);
                deptMergeItem.setState(MergeState.fail);
                deptMergeDao.save(deptMergeItem);
                return "false";
            }

        }

        deptMergeItem.setState(MergeState.success);
        deptMergeDao.save(deptMergeItem);
        return "true";
    }

    /**
     * Four DAO steps for one table inside one transactional method: the record is updated with 1,
     * insertDeptMergeBak runs with the source id, updateDeptTable gets the source and target ids,
     * then the record is updated with 2; a throw before the last step means 2 is never written.
     */
    @Transactional
    public void updateDeptMerge(MergeConfig mergeConfig, DeptMergeItem deptMergeItem) throws Exception
    {
        deptMergeDao.updateDeptMergeProcess(1, mergeConfig.getTableName(), deptMergeItem.getItemId());
        deptMergeDao.insertDeptMergeBak(mergeConfig.getTableName(), mergeConfig.getDeptField(), deptMergeItem.getItemId(),
                deptMergeItem.getSourceDeptId());
        deptMergeDao.updateDeptTable(mergeConfig.getTableName(), mergeConfig.getDeptField(), deptMergeItem.getSourceDeptId(),
                deptMergeItem.getTargetDeptId());
        deptMergeDao.updateDeptMergeProcess(2, mergeConfig.getTableName(), deptMergeItem.getItemId());
    }

    @NotSerialized
    private AuthDeptTreeModel deptTreeModel;

    /**
     * Supplies the department tree used to pick both sourceDeptId and targetDeptId; it is built
     * lazily once per instance and kept out of serialization.
     */
    @NotSerialized
    @Select(field = {"sourceDeptId", "targetDeptId"})
    public AuthDeptTreeModel getDeptTree()
    {
        if (deptTreeModel == null)
            deptTreeModel = new AuthDeptTreeModel();

        return deptTreeModel;
    }
}
