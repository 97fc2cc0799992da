/*
 * Lists flow instances, sent documents or received documents of chosen departments, deletes the
 * selected ones with their dependent records and writes a SecretDeleteLog for each. getQueryString
 * picks one of three queries by type, and each row's key is its three-letter type code followed by
 * its id. deleteSecret splits the selected keys back apart and dispatches to insDelete, senDelete
 * or recDelete. senDelete cascades into recDelete, and recDelete into insDelete, all through
 * SecretDeleteDao.
 */
package com.jalderia.ods.secretdelete;

import com.jalderia.ods.document.DocumentText;
import com.jalderia.ods.document.OfficeDocument;
import com.jalderia.ods.exchange.ReceiveBase;
import com.jalderia.ods.exchange.Send;
import com.jalderia.ods.flow.OdFlowInstance;
import com.jalderia.platform.attachment.Attachment;
import com.jalderia.platform.commons.Tools;
import com.jalderia.platform.commons.crud.BaseOQLQueryCrud;
import com.jalderia.platform.commons.crud.Buttons;
import com.jalderia.platform.commons.crud.PageTableView;
import com.jalderia.platform.login.UserOnlineInfo;
import com.jalderia.platform.organ.AuthDeptTreeModel;
import com.jalderia.platform.organ.User;

import java.sql.Date;
import java.util.ArrayList;
import java.util.List;
import java.util.SortedSet;

import net.cyan.arachne.annotation.NotSerialized;
import net.cyan.arachne.annotation.Select;
import net.cyan.arachne.annotation.Service;
import net.cyan.commons.transaction.Transactional;
import net.cyan.commons.util.CollectionUtils;
import net.cyan.commons.util.DateUtils;
import net.cyan.commons.util.KeyValue;
import net.cyan.commons.util.Null;
import net.cyan.crud.KeyBaseCrud;
import net.cyan.crud.view.Align;
import net.cyan.crud.view.components.CCombox;
import net.cyan.nest.annotation.Inject;

/**
 * 涉密记录删除管理
 */
@Service(url = "/ods/secret/delete/page")
public class SecretDeletePage extends BaseOQLQueryCrud<SecretObject> implements KeyBaseCrud<SecretObject,String>
{
    @Inject
    private UserOnlineInfo userOnlineInfo;

    @Inject
    private SecretDeleteDao dao;

    /**
     * Row keys selected in the page, each a type code plus id such as REC17, as produced by
     * getKey.
     */
    private String[] keys;

    /**
     * 部门
     */
    private Integer[] deptIds;

    /**
     * 类型
     */
    private Integer type;

    /**
     * 标题
     */
    private String title;

    /**
     * 时间
     */
    private Date startTimeLower;
    /**
     * Upper bound of the start/send time filter; beforeQuery moves it one day later before it is
     * used.
     */
    private Date startTimeUpper;

    /**
     * Lazily created by getDeptTree and reused afterwards.
     */
    private AuthDeptTreeModel deptTree;

    public String[] getKeys()
    {
        return keys;
    }

    public void setKeys(String[] keys)
    {
        this.keys = keys;
    }

    public Integer[] getDeptIds()
    {
        return deptIds;
    }

    public void setDeptIds(Integer[] deptIds)
    {
        this.deptIds = deptIds;
    }

    public Integer getType()
    {
        return type;
    }

    public void setType(Integer type)
    {
        this.type = type;
    }

    public String getTitle()
    {
        return title;
    }

    public void setTitle(String title)
    {
        this.title = title;
    }

    public Date getStartTimeLower()
    {
        return startTimeLower;
    }

    public void setStartTimeLower(Date startTimeLower)
    {
        this.startTimeLower = startTimeLower;
    }

    public Date getStartTimeUpper()
    {
        return startTimeUpper;
    }

    public void setStartTimeUpper(Date startTimeUpper)
    {
        this.startTimeUpper = startTimeUpper;
    }

    @Override
    protected void beforeQuery() throws Exception
    {
        // The queries compare with a strict less-than, so the chosen end day is pushed forward one
        // day to keep rows later on that day. An end day D becomes D+1, and a time during D still
        // passes.
        if(!Null.isNull(startTimeUpper))
        {
            java.util.Date startTimeUpper0 = new java.util.Date(startTimeUpper.getTime());
            startTimeUpper = new Date(DateUtils.addDate(startTimeUpper0, 1).getTime());
        }
    }

    /**
     * 根据所选类型生成查询语句
     */
    protected String getQueryString() throws Exception
    {
        // Without a logged-in user no query string is produced.
        if(userOnlineInfo == null)
            return null;

        // All three queries need both a department list and a type; otherwise the placeholder
        // query further down is used.
        if(deptIds != null && type != null)
        {
            if(type == 1)
            {
                // The literal type column (INS here, SEN and REC below) becomes the key prefix
                // that deleteSecret switches on. Each query applies the title, time range and
                // order filters to its own date column.
                return "select 'INS' type, i.instanceId id, i.document.title, i.state, i.startTime, i.endTime, " +
                        "i.createUser user from OdFlowInstance i where i.deptId in :deptIds and " +
                        "i.document.title like '%'||?title||'%' and i.startTime > ?startTimeLower and " +
                        "i.startTime < ?startTimeUpper order by i.startTime desc";
            }
            else if(type == 2)
            {
                return "select 'SEN' type, s.sendId id, s.title, s.state, s.sendTime startTime, " +
                        "s.createUser user from com.jalderia.ods.exchange.Send s where s.deptId in :deptIds and " +
                        "s.title like '%'||?title||'%' and s.sendTime > ?startTimeLower and " +
                        "s.sendTime < ?startTimeUpper order by s.sendTime desc";
            }
            else if(type == 3)
            {
                return "select 'REC' type, r.receiveId id, r.title, r.state, r.sendTime startTime, r.endTime, " +
                        "r.receiverUser user from ReceiveBase r where r.deptId in :deptIds and " +
                        "r.title like '%'||?title||'%' and r.sendTime > ?startTimeLower and " +
                        "r.sendTime < ?startTimeUpper order by r.sendTime desc";
            }
        }
        // Placeholder query for when no department or type is chosen; it filters on instanceId 0.
        return "select '' key from OdFlowInstance where instanceId = 0";
    }

    public Class<String> getKeyType()
    {
        return String.class;
    }

    @Override
    public String getKey(SecretObject obj) throws Exception
    {
        // Concatenates type code and id, e.g. SEN and 42 give SEN42; deleteSecret relies on the
        // code being three characters to split it back.
        return obj.getType()+obj.getId();
    }

    protected Object createListView() throws Exception
    {
        PageTableView view = new PageTableView();
        view.addComponent("部门", "deptIds");
        view.addComponent("类型", new CCombox("type", new KeyValue[]{new KeyValue("1", "仅流程"),
                new KeyValue("2", "发文"), new KeyValue("3", "收文")}));
        view.addComponent("标题", "title");
        view.addComponent("开始/发文时间", "startTimeLower", "startTimeUpper");

        view.addButton(Buttons.query());
        view.addButton(Buttons.getButton("涉密删除", "deleteSecret()", "delete"));

        view.addColumn("标题", "title");
        view.addColumn("创建/接收人", "user").setAlign(Align.center);
        view.addColumn("开始/发文时间", "startTime").setAlign(Align.center);
        view.addColumn("结束时间", "endTime").setAlign(Align.center);
        view.addColumn("状态", "state").setWidth("100").setAlign(Align.center);

        view.importJs("/ods/secretdelete/page.js");

        return view;
    }

    /**
     * 涉密删除
     */
    @Service
    @Transactional
    public boolean deleteSecret() throws Exception
    {
        // With no keys selected nothing is deleted and true is still returned.
        if(keys != null)
        {
            for (String key : keys)
            {
                // The first three characters are the type code and the rest the numeric id, e.g.
                // REC17 gives REC and 17. A shorter key or a non-numeric tail makes substring or
                // parseLong throw.
                String type = key.substring(0, 3);
                Long id = Long.parseLong(key.substring(3));

                //重新封装涉密删除日志
                SecretDeleteLog log = new SecretDeleteLog();
                log.setType(type);
                log.setId(id);

                // Title and owner are read from the entity before it is deleted, since the log is
                // written afterwards.
                String title = null;
                User user = null;

                //根据类型进行对应删除
                switch (type)
                {
                    // An unknown code matches no case, so nothing is deleted but a log with no
                    // title or user is still saved.
                    case "INS":
                    {
                        OdFlowInstance ins = dao.load(OdFlowInstance.class, id);
                        title = ins.getDocument().getTitle();
                        user = ins.getCreateUser();
                        insDelete(ins);
                        break;
                    }
                    case "SEN":
                    {
                        Send sen = dao.load(Send.class, id);
                        title = sen.getTitle();
                        user = sen.getCreateUser();
                        senDelete(sen);
                        break;
                    }
                    case "REC":
                    {
                        ReceiveBase rec = dao.load(ReceiveBase.class, id);
                        title = rec.getTitle();
                        user = rec.getReceiverUser();
                        recDelete(rec);
                        break;
                    }
                }

                log.setTitle(title);
                // When the record has no user, the log's userId and userName stay unset.
                if(user != null)
                {
                    log.setUserId(user.getUserId());
                    log.setUserName(user.getUserName());
                }
                log.setDeleteTime(new java.util.Date());
                log.setDeleteUserId(userOnlineInfo.getUserId());
                log.setDeleteUserName(userOnlineInfo.getUserName());

                dao.save(log);
            }
        }
        return true;
    }

    /**
     * @param ins 要删除的流程实例
     */
    private void insDelete(OdFlowInstance ins) throws Exception
    {
        // The id is read first because the related rows below are deleted by id after the entity
        // itself is removed.
        Long instanceId = ins.getInstanceId();
        dao.delete(ins);
        // Clears the system flow instance, queue and step rows that carry the same instanceId.
        dao.deleteOdSystemFlowInstance(instanceId);
        dao.deleteOdFlowInstanceQ(instanceId);
        dao.deleteOdFlowStepQ(instanceId);
        dao.deleteOdSystemFlowStep(instanceId);
    }

    /**
     * 发文的涉密删除
     *
     * @param sen 要删除的发文
     */
    private void senDelete(Send sen) throws Exception
    {
        // documentId ties the send to its receives and send flow instances; it is kept so the
        // deletes after the send still have it.
        Long documentId = sen.getDocumentId();
        // Every receive of the same document is removed first, each with its own flow instances
        // through recDelete.
        List<ReceiveBase> receiveBases = dao.getReceiveBaseByDocument(documentId);
        for (ReceiveBase receiveBase : receiveBases)
        {
            recDelete(receiveBase);
        }

        // Attachments and text are removed only when the send has a document; an empty attachment
        // set is skipped.
        OfficeDocument document = sen.getDocument();
        if(document != null)
        {
            SortedSet<Attachment> attachments = document.getAttachments();
            if(CollectionUtils.isNotEmpty(attachments))
            {
                dao.deleteEntities(new ArrayList<>(attachments));
            }

            DocumentText text = document.getText();
            if(text != null)
                dao.delete(text);
        }
        dao.delete(sen);
        // Send flow instances are deleted by document id, not by send id.
        dao.deleteSendFlowInstance(documentId);
    }

    /**
     * 收文的涉密删除
     *
     * @param rec 要删除的收文
     */
    private void recDelete(ReceiveBase rec) throws Exception
    {
        Long receiveId = rec.getReceiveId();
        // Flow instances started from this receive are deleted before the receive, each through
        // insDelete.
        List<OdFlowInstance> instances = dao.getInstanceByReceive(receiveId);
        for (OdFlowInstance instance : instances)
        {
            insDelete(instance);
        }
        dao.delete(rec);
        dao.deleteBack(receiveId);
        dao.deleteReceive(receiveId);
    }

    @NotSerialized
    @Select(field = "deptIds")
    public AuthDeptTreeModel getDeptTree() throws Exception
    {
        // Created once and cached in deptTree; check boxes are turned on so several departments
        // can be chosen for deptIds.
        if(deptTree == null)
        {
            deptTree = Tools.getBean(AuthDeptTreeModel.class);
            deptTree.setShowBox(true);
        }

        return deptTree;
    }
}
