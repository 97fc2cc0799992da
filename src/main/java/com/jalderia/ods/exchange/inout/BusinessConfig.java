/*
 * A plain holder for a source business id and a target business id. Both values may be null, and
 * no class in this document reads or writes them beyond these accessors.
 */
package com.jalderia.ods.exchange.inout;

public class BusinessConfig
{
    private Integer sourceBusinessId;

    private Integer targetBusinessId;

    public Integer getSourceBusinessId()
    {
        return sourceBusinessId;
    }

    public void setSourceBusinessId(Integer sourceBusinessId)
    {
        this.sourceBusinessId = sourceBusinessId;
    }

    public Integer getTargetBusinessId()
    {
        return targetBusinessId;
    }

    public void setTargetBusinessId(Integer targetBusinessId)
    {
        this.targetBusinessId = targetBusinessId;
    }
}
