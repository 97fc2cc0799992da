/*
 * Holds display settings for the leader sign page: two Integer flags and three labels. Because it
 * is injected as a singleton, one instance is shared. LeaderSignService replaces any null label or
 * flag with a default and resets the leader-page flag each time it hands the bean out, so that
 * flag reflects the most recent call.
 */
package com.jalderia.ods.e_oa.service;

import net.cyan.nest.annotation.Injectable;

@Injectable(singleton = true)
public class LeaderPageBean {

    /**
     * 附件文件表单签名是否显示
     */
    private Integer isDisplayLeaderPage;

    /**
     * 是否显示我的表单
     */
    private Integer isDisplayMyLeaderPage;


    /**
     * 新建的领导表单页名称
     */
    private String newLeaderPageName;

    /**
     * 我的领导表单页名称
     */
    private String myLeaderPageName;


    /**
     * 附件批注名称
     */
    private String attachmentName;


    /**
     * LeaderSignService sets this to 0 to hide the annotation record for quick-approval business
     * and to 1 in every other case, including failures.
     */
    public Integer getIsDisplayLeaderPage() {
        return isDisplayLeaderPage;
    }

    public void setIsDisplayLeaderPage(Integer isDisplayLeaderPage) {
        this.isDisplayLeaderPage = isDisplayLeaderPage;
    }

    /**
     * Left unchanged once set; LeaderSignService only fills in 1 when it is null.
     */
    public Integer getIsDisplayMyLeaderPage() {
        return isDisplayMyLeaderPage;
    }

    public void setIsDisplayMyLeaderPage(Integer isDisplayMyLeaderPage) {
        this.isDisplayMyLeaderPage = isDisplayMyLeaderPage;
    }

    public String getNewLeaderPageName() {
        return newLeaderPageName;
    }

    public void setNewLeaderPageName(String newLeaderPageName) {
        this.newLeaderPageName = newLeaderPageName;
    }

    public String getMyLeaderPageName() {
        return myLeaderPageName;
    }

    public void setMyLeaderPageName(String myLeaderPageName) {
        this.myLeaderPageName = myLeaderPageName;
    }

    public String getAttachmentName() {
        return attachmentName;
    }

    public void setAttachmentName(String attachmentName) {
        this.attachmentName = attachmentName;
    }
}
