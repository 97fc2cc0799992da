/*
 * Paged, searchable list of report types, ordered by orderId and searched by name. Rows whose
 * deleteTag is neither 0 nor null are excluded.
 */
package com.jalderia.ods.e_oa.flow;

import com.jalderia.ods.e_oa.entity.ReportType;
import com.jalderia.platform.commons.components.EntityPageListModel;

import net.cyan.arachne.annotation.Service;

@Service
public class TypeList extends EntityPageListModel<ReportType,Integer>
{
    private Integer[] deptId;

    private Boolean valid;

    /**
     * The orderId sort is added once, at construction, so queries from this model are sorted by
     * it.
     */
    public TypeList()
    {
        addOrderBy("orderId");
    }

    public Integer[] getDeptId()
    {
        return deptId;
    }

    public void setDeptId(Integer[] deptId)
    {
        this.deptId = deptId;
    }

    public Boolean getValid()
    {
        return valid;
    }

    public void setValid(Boolean valid)
    {
        this.valid = valid;
    }

    @Override
    protected String getTextField() throws Exception
    {
        return "name";
    }

    @Override
    protected String getSearchCondition() throws Exception
    {
        return "name like ?text and (deleteTag=0 or deleteTag is null)";
    }
}
