/*
 * Per-user CRUD service for mail blacklist and whitelist entries, plus a switch for the user's
 * whitelist mode kept in MailConfig. The config is read through MailService once per instance. The
 * list view shows each address with its type, and the edit dialog picks the type from a combo box.
 */
package com.jalderia.oa.mail;

import com.jalderia.platform.commons.crud.Buttons;
import com.jalderia.platform.commons.crud.PageTableView;
import com.jalderia.platform.commons.crud.SimpleDialogView;
import com.jalderia.platform.commons.crud.UserOwnedNormalCrud;

import net.cyan.arachne.HttpMethod;
import net.cyan.arachne.annotation.Service;
import net.cyan.commons.util.KeyValue;
import net.cyan.crud.view.components.CCombox;
import net.cyan.nest.annotation.Inject;

/**
 * 邮件黑白名单crud
 *
 */
@Service(url = "/oa/mail/wblist")
public class MailWBListCrud extends UserOwnedNormalCrud<MailWBList, Integer>
{
    private Integer userId;

    @Inject
    private MailService service;

    private MailConfig config;

    public MailWBListCrud()
    {
        setLog(true);
    }

    /**
     * An admin may act for another user by setting userId; non-admins, and admins who leave it
     * unset, get the base class's user.
     */
    public Integer getUserId()
    {
        if (userOnlineInfo.isAdmin() && userId != null)
            return userId;

        return super.getUserId();
    }

    public void setUserId(Integer userId)
    {
        this.userId = userId;
    }

    /**
     * Loaded once for the effective user and reused afterwards, so changing userId after the first
     * call does not reload it.
     */
    private MailConfig getMailConfig() throws Exception
    {
        if (config == null)
        {
            config = service.getConfig(getUserId());
        }
        return config;
    }

    /**
     * A null config and a null whitelist flag both count as false.
     */
    public boolean isWhitelist() throws Exception
    {
        MailConfig config = getMailConfig();
        if (config == null)
            return false;

        Boolean whitelist = config.isWhitelist();
        return whitelist != null && whitelist;
    }

    @Service(method = HttpMethod.post)
    public void updateWhitelist(boolean checked) throws Exception
    {
        // Builds a new MailConfig that holds only the user id and the flag, then saves it through
        // the service's DAO.
        MailConfig config = new MailConfig();
        config.setUserId(getUserId());
        config.setWhitelist(checked);
        service.getDao().save(config);
    }

    public String getOrderField()
    {
        return "orderId";
    }

    @Override
    public int getOrderFieldLength()
    {
        return 4;
    }

    protected Object createListView() throws Exception
    {
        PageTableView view = new PageTableView();
        view.setRemark("");
        view.addColumn("邮件地址", "address");
        // A type of 1 shows as blacklist and any other value as whitelist, matching the 0/1
        // choices in the show dialog.
        view.addColumn("类型", "(type==1)?'黑名单':'白名单'").setOrderFiled("type");
        view.defaultInit();
        view.addButton(Buttons.sort());
        view.importJs("/oa/mail/wblist.js");
        view.importCss("/oa/mail/wblist.css");
        return view;
    }

    protected Object createShowView() throws Exception
    {
        SimpleDialogView view = new SimpleDialogView();
        view.addComponent("邮件地址", "address");
        view.addComponent("类型", new CCombox("type",
                new KeyValue[]
                        {
                                new KeyValue("0", "白名单"),
                                new KeyValue("1", "黑名单")
                        }));

        view.addDefaultButtons();
        return view;
    }
}
