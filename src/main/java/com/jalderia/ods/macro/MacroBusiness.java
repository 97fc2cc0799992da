/*
 * Entity for ODMACROBUSINESS, describing one business of multi-department parallel handling. It
 * holds the name and short name, owning department, the tag used to find the business, the flow
 * and form it runs on, and page extras: a component class, a script and a start action. Flow and
 * form are held both as ids and as objects loaded through the FLOWID and FORMID columns, and the
 * objects are not serialized.
 */
package com.jalderia.ods.macro;

import com.jalderia.platform.flow.FlowInfo;
import com.jalderia.platform.form.FormInfo;

import net.cyan.arachne.annotation.NotSerialized;
import net.cyan.thunwind.annotation.Entity;
import net.cyan.thunwind.annotation.Generatable;
import net.cyan.thunwind.annotation.ToOne;

/**
 * 多部门并行办件的业务：流程、表单、业务标记和扩展组件
 */
@Entity(table = "ODMACROBUSINESS", keys = "businessId")
public class MacroBusiness
{
    /**
     * Generated Integer key.
     */
    @Generatable
    private Integer businessId;

    private String businessName;

    /**
     * 业务简称
     */
    private String simpleName;

    /**
     * Id of the department the business belongs to. It is a plain number, with no mapped Dept
     * object in this class.
     */
    private Integer deptId;

    /**
     * 业务标记，启动各部门的公文流程时按它查找业务
     */
    private String businessTag;

    private Integer flowId;

    /**
     * Loaded from the same column as flowId and excluded from serialized output, so clients see
     * only flowId.
     */
    @ToOne("FLOWID")
    @NotSerialized
    private FlowInfo flow;

    private Integer formId;

    /**
     * Loaded from the same column as formId and excluded from serialized output, so clients see
     * only formId.
     */
    @ToOne("FORMID")
    @NotSerialized
    private FormInfo form;

    /**
     * 扩展组件的类名
     */
    private String componentType;

    /**
     * 页面加载的脚本
     */
    private String jsFile;

    /**
     * 启动后执行的操作
     */
    private String startAction;

    /**
     * Plain sort number; this class applies no ordering itself.
     */
    private Integer orderId;

    public Integer getBusinessId()
    {
        return businessId;
    }

    public void setBusinessId(Integer businessId)
    {
        this.businessId = businessId;
    }

    public String getBusinessName()
    {
        return businessName;
    }

    public void setBusinessName(String businessName)
    {
        this.businessName = businessName;
    }

    public String getSimpleName()
    {
        return simpleName;
    }

    public void setSimpleName(String simpleName)
    {
        this.simpleName = simpleName;
    }

    public Integer getDeptId()
    {
        return deptId;
    }

    public void setDeptId(Integer deptId)
    {
        this.deptId = deptId;
    }

    public String getBusinessTag()
    {
        return businessTag;
    }

    public void setBusinessTag(String businessTag)
    {
        this.businessTag = businessTag;
    }

    public Integer getFlowId()
    {
        return flowId;
    }

    public void setFlowId(Integer flowId)
    {
        this.flowId = flowId;
    }

    public FlowInfo getFlow()
    {
        return flow;
    }

    public void setFlow(FlowInfo flow)
    {
        this.flow = flow;
    }

    public Integer getFormId()
    {
        return formId;
    }

    public void setFormId(Integer formId)
    {
        this.formId = formId;
    }

    public FormInfo getForm()
    {
        return form;
    }

    public void setForm(FormInfo form)
    {
        this.form = form;
    }

    public String getComponentType()
    {
        return componentType;
    }

    public void setComponentType(String componentType)
    {
        this.componentType = componentType;
    }

    public String getJsFile()
    {
        return jsFile;
    }

    public void setJsFile(String jsFile)
    {
        this.jsFile = jsFile;
    }

    public String getStartAction()
    {
        return startAction;
    }

    public void setStartAction(String startAction)
    {
        this.startAction = startAction;
    }

    public Integer getOrderId()
    {
        return orderId;
    }

    public void setOrderId(Integer orderId)
    {
        this.orderId = orderId;
    }
}
