/*
 * Lists individual check results sorted by check type and filtered by pass flag, type and result
 * text. Each row shows the title of the record the result belongs to.
 */
package com.jalderia.ods.formalism.crud;

import com.jalderia.ods.formalism.entity.DocumentCheckResult;
import com.jalderia.ods.formalism.entity.DocumentCheckType;
import com.jalderia.platform.commons.crud.BaseNormalCrud;
import com.jalderia.platform.commons.crud.Buttons;
import com.jalderia.platform.commons.crud.PageTableView;

import net.cyan.arachne.annotation.Service;
import net.cyan.crud.OrderType;
import net.cyan.crud.annotation.Equals;
import net.cyan.crud.annotation.Like;

@Service(url = "/ods/formalism/curd/DocumentCheckResultCrud")
public class DocumentCheckResultCrud extends BaseNormalCrud<DocumentCheckResult, Long>
{
    /**
     * Held as a plain property; unlike the fields below, it carries no filter annotation.
     */
    private Long checkRecordId;

    /**
     * Partial match on the result text; checkType and passed match exactly.
     */
    @Like
    private String checkResult;

    @Equals
    private DocumentCheckType checkType;

    @Equals
    private Boolean passed;

    public DocumentCheckResultCrud()
    {
        // Ascending check type groups the results of each type together.
        this.addOrderBy("checkType", OrderType.asc);
    }

    public Long getCheckRecordId()
    {
        return checkRecordId;
    }

    public void setCheckRecordId(Long checkRecordId)
    {
        this.checkRecordId = checkRecordId;
    }

    public String getCheckResult()
    {
        return checkResult;
    }

    public void setCheckResult(String checkResult)
    {
        this.checkResult = checkResult;
    }

    public DocumentCheckType getCheckType()
    {
        return checkType;
    }

    public void setCheckType(DocumentCheckType checkType)
    {
        this.checkType = checkType;
    }

    public Boolean getPassed()
    {
        return passed;
    }

    public void setPassed(Boolean passed)
    {
        this.passed = passed;
    }

    @Override
    protected Object createListView() throws Exception
    {
        PageTableView view = new PageTableView();
        view.setTitle("查看检测结果");

        // Search components for the three filter fields.
        view.addComponent("是否通过", "passed");
        view.addComponent("检测类型", "checkType");
        view.addComponent("检测结果", "checkResult");

        // The title is read through the result's documentCheckRecord relation and given a width of
        // 400.
        view.addColumn("标题", "documentCheckRecord.documentTitle").setWidth("400");
        view.addColumn("是否通过", "passed");
        view.addColumn("检测类型", "checkType");
        view.addColumn("检测结果", "checkResult");
        view.addButton(Buttons.query());

        return view;
    }
}
