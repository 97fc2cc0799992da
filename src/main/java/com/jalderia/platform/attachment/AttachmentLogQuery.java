/*
 * Serves the query page at /attachment/log, which lists AttachmentLog records ordered by log time.
 * The records can be filtered by a set of attachment ids and by a like match on the user name. The
 * ids may arrive already numeric or as encoded strings, which getAttachmentId decodes on first
 * read. createListView builds the table and needs an injected online user.
 */
package com.jalderia.platform.attachment;

import com.jalderia.platform.commons.LoginExpireException;
import com.jalderia.platform.commons.crud.BaseQueryCrud;
import com.jalderia.platform.commons.crud.Buttons;
import com.jalderia.platform.commons.crud.PageTableView;
import com.jalderia.platform.login.UserOnlineInfo;

import net.cyan.arachne.annotation.Service;
import net.cyan.crud.annotation.In;
import net.cyan.crud.annotation.Like;
import net.cyan.crud.view.FieldCell;
import net.cyan.nest.annotation.Inject;

@Service(url = "/attachment/log")
public class AttachmentLogQuery extends BaseQueryCrud<AttachmentLog, String>
{
    /**
     * Encoded attachment ids from the request; they are read only while attachmentId is still
     * null.
     */
    private String[] encodedId;
    @In ("attachmentId")
    private Long[] attachmentId;

    private Integer attachmentNo;

    /**
     * Defaults to true, so a close button is added unless the caller sets this to false.
     */
    private boolean dialog = true;

    @Like ("user.userName")
    private String userName;

    public AttachmentLogQuery()
    {
        addOrderBy("logTime");
    }

    @Inject
    private UserOnlineInfo userOnlineInfo;

    public Long[] getAttachmentId() throws Exception
    {
        // Decodes once and caches the result; numeric ids that were set directly take priority
        // over encoded ones. Any exception from decoding is thrown to the caller.
        if(attachmentId == null && encodedId != null)
        {
            attachmentId = new Long[encodedId.length];
            for (int i = 0; i < encodedId.length; i++)
            {
                String s = encodedId[i];
                attachmentId[i] = Attachment.decodeId(s);
            }
        }
        
        return attachmentId;
    }

    public void setAttachmentId(Long[] attachmentId)
    {
        this.attachmentId = attachmentId;
    }

    public String[] getEncodedId()
    {
        return encodedId;
    }

    public void setEncodedId(String[] encodedId)
    {
        this.encodedId = encodedId;
    }

    public Integer getAttachmentNo()
    {
        return attachmentNo;
    }

    public void setAttachmentNo(Integer attachmentNo)
    {
        this.attachmentNo = attachmentNo;
    }

    public boolean isDialog()
    {
        return dialog;
    }

    public void setDialog(boolean dialog)
    {
        this.dialog = dialog;
    }

    public String getUserName()
    {
        return userName;
    }

    public void setUserName(String userName)
    {
        this.userName = userName;
    }

    protected Object createListView() throws Exception
    {
        // Without an injected online user, the page is reported as an expired login instead of
        // being built.
        if(userOnlineInfo == null)
            throw new LoginExpireException();
        
        PageTableView view = new PageTableView(false);
        view.setTitle("附件查看下载记录");
        // This query box binds to the userName field, whose like filter matches against
        // user.userName.
        view.addComponent("用户", "userName");
        view.addButton(Buttons.query());
        view.addColumn("文件名称", "attachmentName").setWrap(true);
        view.addColumn("用户", "user.userName").setWidth("90");
        view.addColumn("所属部门", "user.allDeptName()").setWidth("200").setWrap(false);
        view.addColumn("时间", new FieldCell("logTime", "yyyy-MM-dd HH:mm")).setWidth("140");
        view.addColumn("类型", "type").setWidth("60");

        if(dialog)
            view.addButton(Buttons.close());

        return view;
    }
}
