/*
 * Web CRUD service for initialization batches, plus the run that initializes their users. A batch
 * is created through the dialog form, and beforeSave stamps its creation time. initUsersInfo loads
 * the batch and its pending entries, calls initUser for each one and counts the outcomes. initUser
 * gives a user who has a phone a fresh six-digit password, stores its hash on the user, records
 * the plain password and phone against the entry, and sends the batch template, filled with the
 * password, by SMS.
 */
package com.jalderia.platform.organ.userinit;

import com.jalderia.platform.commons.PasswordUtils;
import com.jalderia.platform.commons.Tools;
import com.jalderia.platform.commons.crud.BaseNormalCrud;
import com.jalderia.platform.commons.crud.PageTableView;
import com.jalderia.platform.commons.crud.SimpleDialogView;
import com.jalderia.platform.message.Message;
import com.jalderia.platform.message.sms.SmsService;
import com.jalderia.platform.organ.User;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import net.cyan.arachne.annotation.NotSerialized;
import net.cyan.arachne.annotation.Select;
import net.cyan.arachne.annotation.Service;
import net.cyan.commons.transaction.Transactional;
import net.cyan.commons.util.ListMap;
import net.cyan.commons.util.StringUtils;
import net.cyan.crud.OrderType;
import net.cyan.crud.annotation.Like;
import net.cyan.crud.view.components.CImage;
import net.cyan.crud.view.components.CTextArea;
import net.cyan.crud.view.components.Component;
import net.cyan.nest.annotation.Inject;

@Service(url = "/UserinitBatchCrud")
public class UserinitBatchCrud extends BaseNormalCrud<UserInitBatch, Integer>
{

    public UserinitBatchCrud()
    {
        setLog(true);
        addOrderBy("initTime", OrderType.desc);
        addOrderBy("createTime", OrderType.desc);
        addOrderBy("batchId", OrderType.desc);
    }

    @Inject
    private UserInitDao dao;

    private String systemName;

    public String getSystemName()
    {
        return systemName;
    }

    public void setSystemName(String systemName)
    {
        this.systemName = systemName;
    }

    @Like
    private String batchName;

    public String getBatchName()
    {
        return batchName;
    }

    public void setBatchName(String batchName)
    {
        this.batchName = batchName;
    }

    @NotSerialized
    private List<String> systemNameList;

    @Select(field = {"systemName", "entity.systemName"})
    public List<String> getSystemNameList() throws Exception
    {
        // Loaded once per service instance, then reused for both select fields.
        if (systemNameList == null)
        {
            systemNameList = dao.querySystemName();
        }

        return systemNameList;
    }

    @Override
    protected Object createListView() throws Exception
    {
        PageTableView view = new PageTableView();
        view.addComponent("系统名称", "systemName");
        view.addComponent("批次名称", "batchName");
        view.addColumn("系统名称", "systemName");
        view.addColumn("批次名称", "batchName");
        view.addColumn("创建时间", "createTime");
        view.addColumn("初始化时间", "initTime");
        view.addColumn("添加初始化用户", (Component) ((CImage) new CImage(null, "addUsers('${batchId}')").setClass("crud-button-edit")).setPrompt("添加初始化用户"));
        view.addColumn("初始化", (Component) ((CImage) new CImage(null, "initUsers('${batchId}')").setClass("crud-button-edit")).setPrompt("初始化"));
        view.defaultInit(false);
        view.importJs("/platform/organ/userinit/userinitbatch.js");
        return view;
    }


    @Override
    protected Object createShowView() throws Exception
    {
        SimpleDialogView view = new SimpleDialogView();
        view.setPage("double");
        view.addDoubleComponent("系统名称", "systemName", true).setProperty("editable", "true");
        view.addDoubleComponent("批次名称", "batchName", true);
        view.addDoubleComponent("消息通知模板", new CTextArea("template"), true);
        view.addDefaultButtons();
        return view;
    }

    //初始化人员
    @Service
    public List<Integer> initUsersInfo(Integer batchId) throws Exception
    {
        // Rows come from queryUserInit, so only entries still in state 0 are attempted, and
        // entries already initialized are not run again.
        UserInitBatch batch = dao.load(UserInitBatch.class, batchId);
        List<UserInit> userInits = dao.queryUserInit(batchId);
        int sucess = 0, failure = 0;
        for (UserInit u : userInits)
        {
            // Each user gets its own try, so a failure is counted and logged without stopping the
            // rest.
            try
            {
                boolean tag = initUser(u, batch.getTemplate());
                if (tag)
                    sucess++;
                else
                    failure++;
            }
            catch (Exception e)
            {
                failure++;
                Tools.log(e);
                try
                {
                    String m = e.toString();
                    // Exception text longer than 100 characters is cut to its first 80 before it
                    // is stored; shorter text is kept whole.
                    if (m != null && m.length() > 100)
                        m = m.substring(0, 80);
                    // The error is saved on a new object that carries only the entry's inuserId
                    // and the message; a failure here is only logged.
                    UserInit n = new UserInit();
                    n.setInuserId(u.getInuserId());
                    n.setErrormsg(m);
                    dao.save(n);
                }
                catch (Exception e1)
                {
                    Tools.log(e1);
                }
            }
        }
        // initTime changes only when at least one user succeeded, so a run where every user fails
        // keeps the earlier time.
        if (sucess > 0)
        {
            batch.setInitTime(new Date());
            dao.save(batch);
        }
        // The result has two elements, successes first: 3 initialized and 1 without a phone gives
        // [3, 1].
        List<Integer> r = new ArrayList<Integer>();
        r.add(sucess);
        r.add(failure);
        return r;
    }

    @Override
    public boolean beforeSave() throws Exception
    {
        // Only new batches get a creation time; edits keep the stored one.
        if (isNew$())
            getEntity().setCreateTime(new Date());
        return true;
    }

    @Transactional
    public boolean initUser(UserInit u, String template) throws Exception
    {
        if (u.getUser() != null)
        {
            // A blank phone fails the entry before any password changes, since the SMS has nowhere
            // to go.
            if (StringUtils.isBlank(u.getUser().getPhone()))
            {
                UserInit n = new UserInit();
                n.setInuserId(u.getInuserId());
                n.setErrormsg("用户手机号码为空");
                dao.save(n);
                return false;
            }
            // six-digit random initial password
            String password = String.format("%06d", new SecureRandom().nextInt(1000000));
            User user = new User();
            user.setUserId(u.getUserId());
            // Only the hash, computed from the password and the user id, goes on the user; the
            // plain value goes to the entry and the message.
            user.setPassword(PasswordUtils.hashPassword(password, user.getUserId()));
            dao.save(user);
            UserInit n = new UserInit();
            n.setPhone(u.getUser().getPhone());
            n.setInuserId(u.getInuserId());
            n.setPassword(password);
            n.setInitTime(new Date());
            // State true keeps this entry out of the pending query in later runs.
            n.setState(true);
            n.setErrormsg("");
            dao.save(n);

            Map<String, String> p = new ListMap<String, String>();
            p.put("password", password);
            Message message = new Message();
            message.setPhone(n.getPhone());
            // The template is filled from a map holding the new password under the key password.
            message.setContent(Tools.getMessage(template, p));
            // If sending throws, the exception reaches initUsersInfo, which counts it as a
            // failure.
            SmsService.getService().send(message);
            return true;
        }
        return false;
    }
}
