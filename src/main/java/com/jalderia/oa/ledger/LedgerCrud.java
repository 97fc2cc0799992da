/*
 * Serves ledger (work item) records over the web: it builds the searchable list and export table,
 * the add/edit and read pages with attachments and linked documents and mails, and several small
 * client-callable services. createListView defines the query fields and the columns; an export
 * request gets plain-text cells and a normal request gets HTML cells. add, show and
 * showLedgerDetail fill the attachments, drs and mrs fields for the page that renders next.
 * beforeSave sets defaults on new records, stores attachments, persists the entity through dao
 * itself and then returns false.
 */
package com.jalderia.oa.ledger;

import com.jalderia.oa.ledger.dao.LedgerDao;
import com.jalderia.oa.ledger.entity.DocumentRelation;
import com.jalderia.oa.ledger.entity.FinishState;
import com.jalderia.oa.ledger.entity.Ledger;
import com.jalderia.oa.ledger.entity.MailRelation;
import com.jalderia.platform.annotation.UserId;
import com.jalderia.platform.attachment.PageAttachmentList;
import com.jalderia.platform.commons.Tools;
import com.jalderia.platform.commons.crud.BaseNormalCrud;
import com.jalderia.platform.commons.crud.Buttons;
import com.jalderia.platform.commons.crud.PageTableView;
import com.jalderia.platform.login.UserOnlineInfo;
import com.jalderia.platform.organ.AuthDeptTreeModel;
import com.jalderia.platform.organ.PageUserSelector;

import java.sql.Date;
import java.util.List;

import net.cyan.arachne.annotation.Forward;
import net.cyan.arachne.annotation.NotSerialized;
import net.cyan.arachne.annotation.ObjectResult;
import net.cyan.arachne.annotation.Select;
import net.cyan.arachne.annotation.Service;
import net.cyan.commons.util.DateUtils;
import net.cyan.commons.util.KeyValue;
import net.cyan.crud.annotation.Like;
import net.cyan.crud.view.BaseSimpleCell;
import net.cyan.crud.view.components.CButton;
import net.cyan.crud.view.components.CCombox;
import net.cyan.crud.view.components.CUnion;
import net.cyan.crud.view.components.Component;
import net.cyan.crud.view.components.ConditionComponent;
import net.cyan.nest.annotation.Inject;

@Service(url = "/oa/ledger/ledgercrud")
public class LedgerCrud extends BaseNormalCrud<Ledger, Integer>
{
    @Like
    private String jobName;
    /**
     * deptId, state and startDate are query fields bound by name to the search components in
     * createListView.
     */
    private Integer deptId;
    private Integer state;
    private Date startDate;

    //选择部门
    private AuthDeptTreeModel deptTreeModel;
    //选择用户
    private PageUserSelector userSelector;

    //上传附件
    protected PageAttachmentList attachments;
    public PageAttachmentList getAttachments()
    {
        return attachments;
    }

    public void setAttachments(PageAttachmentList attachments)
    {
        this.attachments = attachments;
    }


    /**
     * All reads and writes of ledgers and their document and mail relations go through this dao.
     */
    @Inject
    private LedgerDao dao;

    /**
     * Supplies the user id recorded as creator and as attachment owner in beforeSave.
     */
    @Inject
    private UserOnlineInfo userOnlineInfo;
    //查询关联的文件
    @NotSerialized
    private List<DocumentRelation> drs;

    // 关联的邮件
    @NotSerialized
    private List<MailRelation> mrs;

    //当前用户id
    @UserId
    private Integer currentUserId;

    public String getJobName()
    {
        return jobName;
    }

    public void setJobName(String jobName)
    {
        this.jobName = jobName;
    }

    public Integer getDeptId()
    {
        return deptId;
    }

    public void setDeptId(Integer deptId)
    {
        this.deptId = deptId;
    }

    public Integer getState()
    {
        return state;
    }

    public void setState(Integer state)
    {
        this.state = state;
    }

    public Date getStartDate()
    {
        return startDate;
    }

    public void setStartDate(Date startDate)
    {
        this.startDate = startDate;
    }
    public List<DocumentRelation> getDrs()
    {
        return drs;
    }

    public void setDrs(List<DocumentRelation> drs)
    {
        this.drs = drs;
    }

    /**
     * The columns and search components depend on getAction(): "exp" builds an export-friendly
     * table, and any other action builds the interactive HTML table.
     */
    @Override
    protected Object createListView() throws Exception
    {
        PageTableView view = new PageTableView();
        view.setHasCheckbox(false);
        view.addComponent("工作名称", "jobName");
        view.addComponent("责任科室", "deptId");
        // The combo keys 0, 1 and 2 line up with the FinishState ordinals tested in the export
        // status cell.
        view.addComponent("完成状态", new CCombox("state", new Object[]
                {new KeyValue("0", "未开始"), new KeyValue("1", "进行中"), new KeyValue("2", "已完成")}));
        view.addComponent("开始时间", "startDate");

        // Export output is a spreadsheet, so status is written as text and the job name as the raw
        // field instead of icons and links.
        if ("exp".equals(getAction()))
        {
            view.addColumn("状态", new BaseSimpleCell()
            {
                @Override
                public Object getValue(Object data) throws Exception
                {
                    Ledger ledger = (Ledger) data;

                    // Ordinal 0 maps to not started, 1 to in progress, and any other value to
                    // finished; getComplexCondition keeps rows with a null state out of the list.
                    if (ledger.getState().ordinal() == 0)
                    {
                        return "未开始";
                    } else if (ledger.getState().ordinal() == 1)
                    {
                        return "进行中";
                    } else
                    {
                        return "已完成";
                    }
                }
            }).setWidth("80px");
            view.addColumn("工作名称", "jobName");
        } else
        {
            view.addColumn("状态", new BaseSimpleCell()
            {
                @Override
                public Object getValue(Object data) throws Exception
                {
                    Ledger ledger = (Ledger) data;
                    StringBuilder builder = new StringBuilder();
                    builder.append("<span style='font-size:20px;font-weight:bold;' ");
                    // Each of the three states gets its own icon, with the state name in the span
                    // title as hover text.
                    if (ledger.getState() == FinishState.NOTSTART)
                    {
                        builder.append("title='未开始'>");
                        builder.append("<img src='/oa/ledger/images/ic_wks.png'>");
                    } else if (ledger.getState() == FinishState.PROCESSING)
                    {
                        builder.append("title='进行中'>");
                        builder.append("<img src='/oa/ledger/images/ic_jxz.png'>");
                    } else if (ledger.getState() == FinishState.FINISHED)
                    {
                        builder.append("title='已完成' >");
                        builder.append("<img src='/oa/ledger/images/ic_ywc.png'>");
                    }
                    builder.append("</span>");
                    return builder;
                }
            }).setWidth("50px");
            view.addColumn("工作名称", new BaseSimpleCell()
            {
                @Override
                public Object getValue(Object data) throws Exception
                {
                    Ledger ledger = (Ledger) data;
                    StringBuilder builder = new StringBuilder();

                    // The link passes the ledger id to the page's readLedger function.
                    builder.append("<a  onclick='readLedger(" + ledger.getLedgerId() + ")' style='cursor:pointer;");

                    // Highlighting needs both days and endDate; without either, the link stays the
                    // default colour.
                    if (ledger.getDays() != null && ledger.getEndDate() != null)
                    {
                        // days works as a warning lead time: with days=3 and an end date two days
                        // from now, now+3 is past the end date, so an unfinished item shows red.
                        long endTime = DateUtils.addDate(new java.util.Date(), ledger.getDays()).getTime();
                        if (endTime > ledger.getEndDate().getTime() && ledger.getState() != FinishState.FINISHED)
                        {
                            builder.append("color:red' >");
                        } else
                        {
                            builder.append("' >");
                        }
                    } else
                    {
                        builder.append("' >");
                    }
                    // 工作名称按纯文本输出
                    String name = ledger.getJobName();
                    // The job name is escaped so it renders as text; & is replaced first,
                    // otherwise the & inside &lt; and &gt; would be escaped again.
                    builder.append(name == null ? null
                            : name.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;"));
                    builder.append("</a>");
                    return builder.toString();
                }
            });
        }

        // Dotted paths read the name from the ledger's associated department and user.
        view.addColumn("责任科室", "dept.deptName");
        view.addColumn("责任人", "user.userName");
        view.addColumn("开始时间", "startDate");
        view.addColumn("要求完成时间", "endDate");
        view.addColumn("完成时间", "finishedDate");

        // The finish button appears only while the state ordinal is below 2, that is, not
        // finished; the edit button is always shown.
        view.addColumn("操作", new CUnion(
                new ConditionComponent()
                        .add("state.ordinal()<2", new CButton("完成", "finishJob(${ledgerId})")),
                new CButton("修改", "editLedger(${ledgerId})")
        ));
        view.addButton(Buttons.query());
        view.addButton(Buttons.getButton("新增", "addLedger()", "add"));
        view.addButton(Buttons.export("xls"));

        view.importJs("/oa/ledger/js/ledger.js");

        return view;
    }

    /**
     * Binds the department tree to both the deptId search field and the entity.deptId form field;
     * it is created lazily once per instance.
     */
    @Select(field = {"deptId", "entity.deptId"})
    public AuthDeptTreeModel getDeptTreeModel()
    {
        if (deptTreeModel == null)
        {
            deptTreeModel = new AuthDeptTreeModel();
        }
        return deptTreeModel;
    }

    /**
     * Binds the user selector to userId and entity.userId, created lazily the same way as the
     * department tree.
     */
    @Select(field = {"userId", "entity.userId"})
    public PageUserSelector getUserSelector()
    {
        if (userSelector == null)
        {
            userSelector = new PageUserSelector();
        }
        return userSelector;
    }

    /**
     * A fresh, empty attachment list lets beforeSave store uploads for a new ledger.
     */
    @Override
    @Forward(page = "/oa/ledger/add.ptl")
    public String add(String type) throws Exception
    {
        attachments = new PageAttachmentList();
        return super.add(type);
    }

    /**
     * The entity is read first to get its attachment id; the related documents and mails are
     * loaded into drs and mrs for add.ptl to show.
     */
    @Override
    @Forward(page = "/oa/ledger/add.ptl")
    public String show(Integer key, String type) throws Exception
    {
        attachments = new PageAttachmentList();
        attachments.setAttachmentId(getEntity(key).getAttachmentId());
        drs = dao.getDocumentRelationByLedgerId(key); //关联的文件
        mrs = dao.getMailRelationsByLedgerId(key); //关联的邮件
        return super.show(key, type);
    }

    /**
     * Defaults apply only when ledgerId is null, so edits keep their stored creator, creation
     * time, days and end date.
     */
    @Override
    public boolean beforeSave() throws Exception
    {
        Tools.log(getEntity() + "==============");

        if (getEntity().getLedgerId() == null)
        {
            getEntity().setCreateTime(new java.util.Date());
            getEntity().setCreatorId(userOnlineInfo.getUserId());


            // A record created already finished gets today as its finished date.
            if (getEntity().getState() == FinishState.FINISHED)
            {
                getEntity().setFinishedDate(new Date(new java.util.Date().getTime()));
            }

            // A missing or zero days value becomes 1, so the overdue check in the list always has
            // a lead time.
            if (getEntity().getDays() == null || getEntity().getDays() == 0)
            {
                getEntity().setDays(1);
            }

            // A missing or non-positive end date becomes today.
            if (getEntity().getEndDate() == null || getEntity().getEndDate().getTime() <= 0)
            {
                getEntity().setEndDate(DateUtils.toSQLDate(new java.util.Date()));
            }
        }
        // Attachments are saved under the "oa.ledger" category, and the resulting id is put on the
        // entity before dao.save so the stored row references it.
        if (attachments != null)
        {
            getEntity().setAttachmentId(attachments.save(userOnlineInfo.getUserId(), null, "oa.ledger"));

        }

        dao.save(getEntity());
        // The entity has already been saved through dao at this point, and the method returns
        // false.
        return false;
    }

    @ObjectResult
    @Service
    public DocumentRelation fillName(Integer ledgerId) throws Exception
    {
        // Returns whatever dao.getLastDocumentRelation gives for the ledger, possibly null, as an
        // object result for a client call.
        DocumentRelation dr = dao.getLastDocumentRelation(ledgerId);
        return dr;
    }

    @ObjectResult
    @Service
    public MailRelation fillMailName(Integer ledgerId) throws Exception
    {
        // Same as fillName, but for the ledger's last mail relation.
        MailRelation mr = dao.getLastMailRelation(ledgerId);
        return mr;
    }

    @ObjectResult
    @Service
    public void deleteDocumentRelation(Integer drId) throws Exception
    {
        // Deletes a single document relation by its own id, not by ledger id.
        dao.delete(DocumentRelation.class, drId);
    }

    @ObjectResult
    @Service
    public void deleteMailRelation(Integer mrId) throws Exception
    {
        // Deletes a single mail relation by its own id.
        dao.delete(MailRelation.class, mrId);
    }

    @Override

    protected String getComplexCondition() throws Exception
    {
        // Keeps ledgers with a null state out of the list, which the status cells depend on when
        // they read getState().
        return "state is not null ";
    }

    @Service
    @ObjectResult
    public void finishLedger(Integer ledgerId) throws Exception
    {
        // An unknown id does nothing. Calling this again on a finished ledger moves its finished
        // date to today.
        Ledger ledger = dao.get(Ledger.class, ledgerId);
        if (ledger != null)
        {
            ledger.setFinishedDate(new Date(new java.util.Date().getTime()));
            ledger.setState(FinishState.FINISHED);
            dao.update(ledger);
        }
    }

    /**
     * The ledger id comes from the last URL segment. This fills the same fields as show, sets the
     * entity directly and returns the read-only template path.
     */
    @Service(url = "/oa/ledger/readLedger/{$0}")
    public String showLedgerDetail(Integer ledgerId) throws Exception
    {
        Ledger ledger = dao.load(Ledger.class, ledgerId);
        attachments = new PageAttachmentList();
        attachments.setAttachmentId(ledger.getAttachmentId());
        drs = dao.getDocumentRelationByLedgerId(ledgerId);
        mrs = dao.getMailRelationsByLedgerId(ledgerId);
        setEntity(ledger);
        return "/oa/ledger/ledger_read.ptl";
    }

    public List<MailRelation> getMrs()
    {
        return mrs;
    }

    public void setMrs(List<MailRelation> mrs)
    {
        this.mrs = mrs;
    }

    public Integer getCurrentUserId()
    {
        return currentUserId;
    }

    public void setCurrentUserId(Integer currentUserId)
    {
        this.currentUserId = currentUserId;
    }
}
