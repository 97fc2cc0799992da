/*
 * Singleton holding two switches. advanceTransform, on by default, makes
 * EoaFlowExtension.beforeSend convert files before a send. resetFileButton, off by default, lets
 * initActions add the reset-file action.
 */
package com.jalderia.ods.e_oa.transform;

import net.cyan.nest.annotation.Injectable;

/**
 * 文件转换配置参数
 */
@Injectable(singleton =true)
public class EoaTransformConfig
{

    /**
     * 发送前是否预先转换文件
     */
    private boolean advanceTransform=true;

    /**
     * 是否启用重置文件/签章的按钮
     */
    private boolean resetFileButton=false;

    public boolean getAdvanceTransform()
    {
        return advanceTransform;
    }

    public void setAdvanceTransform(boolean advanceTransform)
    {
        this.advanceTransform = advanceTransform;
    }

    public boolean getResetFileButton()
    {
        return resetFileButton;
    }

    public void setResetFileButton(boolean resetFileButton)
    {
        this.resetFileButton = resetFileButton;
    }
}
