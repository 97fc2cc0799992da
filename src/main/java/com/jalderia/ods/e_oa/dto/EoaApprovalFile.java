/*
 * Holds what a client submits for an approval: the step it belongs to, a title, the uploaded files
 * and the chosen receivers with their departments. It is a plain holder with no checks, so either
 * list may be null or empty and the step id may be missing when it reaches the code that saves it.
 */
package com.jalderia.ods.e_oa.dto;

import java.util.List;

import net.cyan.commons.util.InputFile;

/**
 * iPad提交的签批文件：标题、附件和接收人，保存到流程后发送
 */
public class EoaApprovalFile
{
    /**
     * 当前步骤id
     */
    private Long stepId;

    /**
     * 文件标题
     */
    private String approvalTitle;

    /**
     * 签批的文件，作为附件保存
     */
    private List<InputFile> inputFiles;

    /**
     * 接收人
     */
    private List<EoaUserDept> userDeptList;

    public Long getStepId()
    {
        return stepId;
    }

    public void setStepId(Long stepId)
    {
        this.stepId = stepId;
    }

    public String getApprovalTitle()
    {
        return approvalTitle;
    }

    public void setApprovalTitle(String approvalTitle)
    {
        this.approvalTitle = approvalTitle;
    }

    public List<InputFile> getInputFiles()
    {
        return inputFiles;
    }

    public void setInputFiles(List<InputFile> inputFiles)
    {
        this.inputFiles = inputFiles;
    }

    public List<EoaUserDept> getUserDeptList()
    {
        return userDeptList;
    }

    public void setUserDeptList(List<EoaUserDept> userDeptList)
    {
        this.userDeptList = userDeptList;
    }
}
