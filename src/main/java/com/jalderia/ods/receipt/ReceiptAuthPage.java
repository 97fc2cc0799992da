/*
 * Shows and saves which users are authorized on a receipt notice. The caller must set receiptId
 * before either service runs. showAuth loads the receipt and exposes its authorized users to the
 * "auth" view. saveAuth, in one transaction, replaces that list with users built from the posted
 * userIds.
 */
package com.jalderia.ods.receipt;

import com.jalderia.platform.organ.User;

import java.util.ArrayList;
import java.util.List;

import net.cyan.arachne.HttpMethod;
import net.cyan.arachne.annotation.NotSerialized;
import net.cyan.arachne.annotation.Service;
import net.cyan.commons.transaction.Transactional;
import net.cyan.nest.annotation.Inject;

/**
 * 文件回执通知单权限设置
 */
@Service
public class ReceiptAuthPage
{
    @Inject
    private ReceiptDao dao;

    /**
     * 文件回执通知单ID
     */
    private Long receiptId;

    /**
     * 授权用户
     */
    private List<User> authUsers;

    /**
     * Marked not serialized, so it only carries the posted ids into saveAuth and is not sent back
     * out with the page.
     */
    @NotSerialized
    private Integer[] userIds;

    public List<User> getAuthUsers()
    {
        return authUsers;
    }

    public Long getReceiptId()
    {
        return receiptId;
    }

    public void setReceiptId(Long receiptId)
    {
        this.receiptId = receiptId;
    }

    public Integer[] getUserIds()
    {
        return userIds;
    }

    public void setUserIds(Integer[] userIds)
    {
        this.userIds = userIds;
    }

    /**
     * 显示文件回执通知单权限设置页面
     *
     * @return 文件回执通知单权限设置页面
     * @throws Exception 执行过程中抛出的异常
     */
    @Service(url = "/ods/receipt/auth")
    public String showAuth() throws Exception
    {
        Receipt receipt = dao.getReceipt(receiptId);

        authUsers = receipt.getAuthUsers();

        return "auth";
    }

    /**
     * 保存文件回执通知单权限设置
     *
     * @throws Exception 执行过程中抛出的异常
     */
    @Service(url = "/ods/receipt/auth", method = HttpMethod.post)
    @Transactional
    public void saveAuth() throws Exception
    {
        Receipt receipt = dao.getReceipt(receiptId);

        // Each User carries only its id, and the new list replaces the old one. A null userIds
        // therefore clears every authorized user rather than keeping the previous set.
        List<User> users = new ArrayList<User>();

        if(userIds != null)
        {
            for (Integer userId : userIds)
            {
                User user = new User();
                user.setUserId(userId);
                users.add(user);
            }
        }

        receipt.setAuthUsers(users);

        dao.update(receipt);
    }
}
