/*
 * Holds the settings for the link to the electronic document system in one instance, which the
 * injection annotation marks as a singleton. The settings are category and sort ids, a region, the
 * exchange file type, several on/off switches and two lists of file types. Each is a plain field
 * read and written through its getter and setter, with no checks and no derived values.
 */
package com.jalderia.ods.e_oa;

import java.util.List;

import net.cyan.nest.annotation.Injectable;

/**
 * 对接电子公文系统的一些配置
 */
@Injectable(singleton = true)
public class EoaConfig
{
    /**
     * 业务建模表单的分类id
     */
    private Integer businessId;

    /**
     * This and the other Integer settings stay null until their setter runs, so callers must cope
     * with a missing value.
     */
    public Integer getBusinessId()
    {
        return businessId;
    }

    public void setBusinessId(Integer businessId)
    {
        this.businessId = businessId;
    }

    /**
     * 附件分类
     */
    private Integer attachmentType;

    public Integer getAttachmentType()
    {
        return attachmentType;
    }

    public void setAttachmentType(Integer attachmentType)
    {
        this.attachmentType = attachmentType;
    }

    /**
     * 排序号
     */
    private Integer sortId;

    public Integer getSortId()
    {
        return sortId;
    }

    public void setSortId(Integer sortId)
    {
        this.sortId = sortId;
    }

    /**
     * The region is free text; nothing here compares it with EoaConstant.DEFAULT_AREA or checks it
     * in any other way.
     */
    private String area;

    public String getArea()
    {
        return area;
    }

    public void setArea(String area)
    {
        this.area = area;
    }

    /**
     * 与电子公文系统接口的文件类型 pdf,ofd
     */
    private String fileType;

    /**
     * The value is returned exactly as set; this class does not limit it to pdf or ofd.
     */
    public String getFileType()
    {
        return fileType;
    }

    public void setFileType(String fileType)
    {
        this.fileType = fileType;
    }

    /**
     * 待办是否发送消息给电子公文系统刷新待办
     */
    private boolean sendMessage;

    /**
     * Being a primitive, this switch reads false until it is set, as do the other boolean
     * switches; only saveWithTag states that default in its declaration.
     */
    public boolean getSendMessage()
    {
        return sendMessage;
    }

    public void setSendMessage(boolean sendMessage)
    {
        this.sendMessage = sendMessage;
    }

    /**
     * 是否修改关联的ipaD公文领导审批附件
     */
    private boolean updateApprovalLeader;

    public boolean getUpdateApprovalLeader()
    {
        return updateApprovalLeader;
    }

    public void setUpdateApprovalLeader(boolean updateApprovalLeader)
    {
        this.updateApprovalLeader = updateApprovalLeader;
    }

    /**
     * 附件保存是否带印章，默认不带
     */
    private boolean saveWithTag=false;

    public boolean getSaveWithTag() {
        return saveWithTag;
    }

    public void setSaveWithTag(boolean saveWithTag) {
        this.saveWithTag = saveWithTag;
    }

    /**
     * 获取附件是否走增量
     */
    private boolean addition;

    public boolean getAddition() {
        return addition;
    }

    public void setAddition(boolean addition) {
        this.addition = addition;
    }

    /**
     * ipad的文件类型
     */
    private List<String> ipaDFileTypeList;

    /**
     * The stored list reference itself is returned, or null if none was set, so a caller that
     * changes it changes the setting held by this shared instance.
     */
    public List<String> getIpaDFileTypeList() {
        return ipaDFileTypeList;
    }

    public void setIpaDFileTypeList(List<String> ipaDFileTypeList) {
        this.ipaDFileTypeList = ipaDFileTypeList;
    }

    /**
     * 是否新建保存历史表单
     */
    private boolean newFormBak;

    public boolean getNewFormBak()
    {
        return newFormBak;
    }

    public void setNewFormBak(boolean newFormBak)
    {
        this.newFormBak = newFormBak;
    }

    /**
     * 保存文件的类型
     */
    private List<String> saveTypeList;

    /**
     * As with the iPad list, this gives back the field itself and may be null.
     */
    public List<String> getSaveTypeList()
    {
        return saveTypeList;
    }

    public void setSaveTypeList(List<String> saveTypeList)
    {
        this.saveTypeList = saveTypeList;
    }
}
