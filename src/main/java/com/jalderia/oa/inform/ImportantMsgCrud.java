/*
 * Manages important notices. Administrators list, add, edit, republish and delete them, and a
 * shared endpoint shows the current user the newest notice that applies to them. Saving goes
 * through beforeSave, which stamps the operator, the uploaded file and the publish time, and then
 * afterSave, which rewrites the MessageDept links from deptIds. showLastMsg finds the user's
 * department range, fetches the newest matching notice, and counts views in a UserMessage row
 * until the notice's readTimes is reached; it then sets readAgain to 1, which hides the notice.
 * Republishing deletes those rows, so every user sees the notice again.
 */
package com.jalderia.oa.inform;

import com.jalderia.platform.annotation.DeptId;
import com.jalderia.platform.annotation.UserId;
import com.jalderia.platform.commons.Tools;
import com.jalderia.platform.commons.crud.BaseNormalCrud;
import com.jalderia.platform.commons.crud.PageTableView;
import com.jalderia.platform.login.UserOnlineInfo;
import com.jalderia.platform.organ.Dept;
import com.jalderia.platform.organ.DeptTreeModel;

import java.util.Date;
import java.util.List;

import net.cyan.arachne.annotation.Forward;
import net.cyan.arachne.annotation.ObjectResult;
import net.cyan.arachne.annotation.Select;
import net.cyan.arachne.annotation.Service;
import net.cyan.arachne.exts.ParameterCheck;
import net.cyan.commons.transaction.Transactional;
import net.cyan.commons.util.CollectionUtils;
import net.cyan.commons.util.DateUtils;
import net.cyan.commons.util.InputFile;
import net.cyan.commons.util.Null;
import net.cyan.commons.util.StringUtils;
import net.cyan.crud.OrderType;
import net.cyan.crud.annotation.Like;
import net.cyan.crud.annotation.NotCondition;
import net.cyan.crud.view.components.CButton;
import net.cyan.crud.view.components.CLabel;
import net.cyan.crud.view.components.ConditionComponent;
import net.cyan.nest.annotation.Inject;

@Service(url = "/oa/inform/immsgcrud")
public class ImportantMsgCrud extends BaseNormalCrud<ImportantMsg, Integer>
{
    static
    {
        ParameterCheck.addNoCheckURL("/oa/inform/immsgcrud");
    }

    @Inject
    private ImMsgDao dao;

    /**
     * Upload bound from the edit form; beforeSave copies its stream, extension and base name onto
     * the entity only when it is present.
     */
    private InputFile file;

    private DeptTreeModel multipleDeptTrees;

    @UserId
    private Integer currentId;

    @Like
    private String title;

    /**
     * Departments picked in the tree returned by getMultipleDeptTrees; afterSave turns each id
     * into a MessageDept row.
     */
    @NotCondition
    private List<Integer> deptIds;

    @DeptId
    private Integer currentDeptId;

    /**
     * leftValue and rightValue are set inside showLastMsg from the current department and then
     * passed to getLastMsg.
     */
    private Integer leftValue;

    private Integer rightValue;

    @Inject
    private UserOnlineInfo userOnlineInfo;

    public Integer getCurrentDeptId()
    {
        return currentDeptId;
    }

    public void setCurrentDeptId(Integer currentDeptId)
    {
        this.currentDeptId = currentDeptId;
    }

    public Integer getLeftValue()
    {
        return leftValue;
    }

    public void setLeftValue(Integer leftValue)
    {
        this.leftValue = leftValue;
    }

    public Integer getRightValue()
    {
        return rightValue;
    }

    public void setRightValue(Integer rightValue)
    {
        this.rightValue = rightValue;
    }

    public Integer getCurrentId()
    {
        return currentId;
    }

    public void setCurrentId(Integer currentId)
    {
        this.currentId = currentId;
    }

    public List<Integer> getDeptIds()
    {
        return deptIds;
    }

    public void setDeptIds(List<Integer> deptIds)
    {
        this.deptIds = deptIds;
    }

    public String getTitle()
    {
        return title;
    }

    public void setTitle(String title)
    {
        this.title = title;
    }

    public InputFile getFile()
    {
        return file;
    }

    public void setFile(InputFile file)
    {
        this.file = file;
    }

    public ImportantMsgCrud()
    {
        // Newest publishTime first; a republished notice gets the current time, so it returns to
        // the top.
        addOrderBy("publishTime", OrderType.desc);
    }

    protected Object createListView() throws Exception
    {
        PageTableView view = new PageTableView();

        view.addComponent("标题", "title");

        view.addColumn("标题", "title");
        view.addColumn("操作人", "operator.userName");
        view.addColumn("操作时间", "createTime");
        view.addColumn("发布时间", "publishTime");
        view.addColumn("有效时间", "invalidTime");

        view.addColumn("状态", new ConditionComponent().
                add("state==0", new CLabel("草稿")).
                add("state==1", new CLabel("发布")));

        // Calls rePublish with the row's messageId; the list imports /oa/inform/add_msg.js.
        view.addColumn("重新发布", new CButton("重新发布", "rePublish(${messageId})"));

        view.addDefaultButtons();
        view.makeEditable();
        view.importJs("/oa/inform/add_msg.js");

        return view;
    }

    @Override
    @Forward(page = "/oa/inform/add_msg.ptl")
    public String add(String forward) throws Exception
    {
        return super.add(forward);
    }

    @Override
    @Forward(page = "/oa/inform/add_msg.ptl")
    public String show(Integer key, String forward) throws Exception
    {
        super.show(key, forward);

        // Before the check below, the list is loaded from the links written by afterSave.
        List<Integer> ids = dao.getDeptIdsByMsgId(key);
        // only dept 1 stored means no departments were picked
        if (ids.size() == 1 && ids.get(0) == 1)
        {
            ids = null;
        }

        getEntity().setIds(ids);

        return forward;
    }

    @Override
    public boolean beforeSave() throws Exception
    {
        // One Date serves as both createTime and, when publishing, publishTime, so the two match
        // on a fresh publish.
        Date date = new Date();
        getEntity().setCreateTime(date);
        getEntity().setDeptId(userOnlineInfo.getBureauId());
        getEntity().setOperatorId(currentId);

        if (file != null)
        {
            getEntity().setFileContent(file.getInputStream());
            getEntity().setFileType(file.getExtName());
            // the name without its type, which the download adds again
            getEntity().setFileName(file.getName().replaceFirst("\\.[^.]*$", ""));
        }

        // Publish time rule: a new notice saved as published gets the current time. An existing
        // one gets it only if its stored state was 0, so re-saving an already published notice
        // keeps its first publish time. Any other state clears it to Null.Date.
        if (getEntity().getState() == 1)
        {
            if (getEntity().getMessageId() != null)
            {
                // The stored copy is read before the save, so its state is the old one, for
                // example draft 0 before this save switches it to 1.
                ImportantMsg m = dao.get(ImportantMsg.class, getEntity().getMessageId());
                if (m.getState() == 0)
                {
                    getEntity().setPublishTime(date);

                }
            } else
            {
                getEntity().setPublishTime(date);

            }
        } else
        {
            getEntity().setPublishTime(Null.Date);
        }
        return true;
    }

    @Override
    @Transactional
    public void afterSave() throws Exception
    {
        // Delete-then-insert replaces the links. For example, deptIds [5, 7] leaves two rows; an
        // empty list leaves one row for dept 1, which show turns back into no selection.
        dao.deleteMsgDept(getEntity().getMessageId());
        if (CollectionUtils.isNotEmpty(getDeptIds()))
        {
            for (Integer id : getDeptIds())
            {
                MessageDept msgDept = new MessageDept();
                msgDept.setDeptId(id);
                msgDept.setMessageId(getEntity().getMessageId());
                dao.save(msgDept);
            }
        } else
        {
            // no departments picked: bind the message to dept 1
            MessageDept msgDept = new MessageDept();
            msgDept.setDeptId(1);
            msgDept.setMessageId(getEntity().getMessageId());
            dao.save(msgDept);
        }
    }

    @Select(field = "deptIds")
    public DeptTreeModel getMultipleDeptTrees() throws Exception
    {
        // Created once per instance and then reused, with setShowBox(true) turned on before the
        // first return.
        if (multipleDeptTrees == null)
        {
            multipleDeptTrees = new DeptTreeModel();
            multipleDeptTrees.setShowBox(true);
        }
        return multipleDeptTrees;
    }

    @Transactional
    @ObjectResult
    @Service(url = "/oa/inform/showMsg")
    public ImportantMsg showLastMsg()
    {
        try
        {
            // The current department's left and right values mark its range, and getLastMsg
            // matches notices linked to any department that encloses that range.
            Dept dept = dao.get(Dept.class, currentDeptId);
            setLeftValue(dept.getLeftValue());
            setRightValue(dept.getRightValue());

            // When a notice is found, the user's other notices are flagged readAgain before the
            // expiry check, so this happens even if null is returned for an expired notice.
            ImportantMsg msg = dao.getLastMsg(leftValue, rightValue);
            if (msg == null)
            {
                return null;
            }
            //对本用户的所有已读信息的再阅提醒开关关闭
            dao.updateUserMessage(msg.getMessageId(), currentId);
            Dept creatDept = dao.get(Dept.class, msg.getDeptId());
            msg.setCreatDept(creatDept);

            // now is the current time minus one day. For example, with invalidTime yesterday 10:00
            // and the clock at 12:00 today, now is yesterday 12:00, so the notice counts as
            // expired; an invalidTime of 08:00 today still shows.
            Long now = DateUtils.addDate(new Date(), -1).getTime();
            if (msg.getInvalidTime() != null && msg.getInvalidTime().getTime() <= now)
            {
                return null;
            }

            // With no record yet, saveUserMsg counts this first view as readTimes 1 and the notice
            // is returned.
            UserMessage userMessage = dao.getUserMessage(msg.getMessageId(), currentId);
            if (userMessage == null)
            {
                saveUserMsg(msg);

                return msg;
            } else
            {
                // readAgain 1 means the user has reached the limit or turned the notice off, so
                // nothing is shown.
                if (userMessage.getReadAgain() == 1)
                {
                    return null;
                }

                // Example with msg readTimes 3: a record at 1 becomes 2 and is shown; at 2 the sum
                // is 3 >= 3, so it is capped at 3, readAgain is set and the notice is shown one
                // last time.
                if ((userMessage.getReadTimes() + 1) >= msg.getReadTimes())
                {
                    userMessage.setReadTimes(msg.getReadTimes());
                    userMessage.setReadAgain(1);
                    dao.update(userMessage);

                    return msg;
                } else
                {
                    userMessage.setReadTimes(userMessage.getReadTimes() + 1);
                    dao.update(userMessage);
                    return msg;
                }
            }
        } catch (Exception e)
        {
            // Any failure, such as a missing department, is logged by its message and the caller
            // just gets no notice.
            Tools.log(e.getMessage());
            return null;
        }
    }

    /**
     * Starts the view count for a notice the user has not seen before.
     */
    private void saveUserMsg(ImportantMsg msg) throws Exception
    {
        UserMessage userMessage = new UserMessage();
        userMessage.setMessageId(msg.getMessageId());
        userMessage.setReadAgain(0);
        userMessage.setReadTimes(1);
        userMessage.setUserId(currentId);
        dao.save(userMessage);
    }

    @Service(url = "/oa/inform/{$0}/down")
    public InputFile down(Integer messageId) throws Exception
    {
        ImportantMsg msg = dao.get(ImportantMsg.class, messageId);
        // Without a stored file type the download name stays empty; otherwise the extension is
        // appended to the base name kept by beforeSave.
        String fileName = "";
        if (!StringUtils.isEmpty(msg.getFileType()))
        {
            fileName = msg.getFileName() + "." + msg.getFileType();
        }

        return new InputFile(msg.getFileContent(), fileName, null);
    }

    @ObjectResult
    @Service(url = "/oa/inform/noReadAgain/{$0}")
    public void noReadMessageAgain(Integer messageId) throws Exception
    {
        // Does nothing when the user has no record for this notice yet.
        UserMessage userMessage = dao.getUserMessage(messageId, currentId);
        if (userMessage != null)
        {
            userMessage.setReadAgain(1);
            dao.update(userMessage);
        }
    }

    @Transactional
    @Service
    public void rePublishMessage(Integer messageId) throws Exception
    {
        ImportantMsg msg = dao.get(ImportantMsg.class, messageId);
        if (msg != null)
        {
            Date date = new Date();
            msg.setDeptId(userOnlineInfo.getBureauId());
            msg.setPublishTime(date);
            msg.setOperatorId(currentId);
            // The validity time is cleared when it is missing or already past the same one-day
            // window showLastMsg uses; a future limit is kept.
            if (msg.getInvalidTime() == null ||
                    msg.getInvalidTime().getTime() <= DateUtils.addDate(new Date(), -1).getTime())
            {
                msg.setInvalidTime(Null.Date);
            }
            msg.setState(1);
            msg.setCreateTime(date);
            msg.setOperator(null);
            msg.setDept(null);
            dao.update(msg);

            // Removing all read records means each user's next showLastMsg call starts a new count
            // for this notice.
            dao.deleteUserMessage(messageId);
        }
    }

    @Override
    @Transactional
    public boolean beforeDeleteAll() throws Exception
    {
        // Removes the read records and department links for each selected key; with no keys it
        // only returns true.
        if (CollectionUtils.isNotEmpty(getKeys()))
        {
            for (Integer key : getKeys())
            {
                dao.deleteUserMessage(key);
                dao.deleteMsgDept(key);
            }
        }
        return true;
    }
}
