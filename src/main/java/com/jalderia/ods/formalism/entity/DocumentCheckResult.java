/*
 * Persists one outcome of a document check in table ODDOCUMENTCHECKRESULT: which check ran,
 * whether it passed and the result text. Each row points at its parent check record twice, by the
 * raw checkRecordId and by the documentCheckRecord link mapped through the CHECKRECORDID column,
 * so both are tied to the same stored value.
 */
package com.jalderia.ods.formalism.entity;

import java.util.Date;

import net.cyan.thunwind.annotation.ColumnDescription;
import net.cyan.thunwind.annotation.Entity;
import net.cyan.thunwind.annotation.Generatable;
import net.cyan.thunwind.annotation.ToOne;

@Entity(table = "ODDOCUMENTCHECKRESULT",keys = "checkResultId")
public class DocumentCheckResult {

    /**
     * Generated key of length 12.
     */
    @Generatable(length=12)
    private Long checkResultId;

    private Long checkRecordId;

    @ToOne("CHECKRECORDID")
    private DocumentCheckRecord documentCheckRecord;

    /**
     * Says which of the three checks produced this row; passed below defaults to 1 at column
     * level, and checkResult is capped at 4000 characters by its varchar2 column.
     */
    private DocumentCheckType checkType;

    /**
     * 是否合规
     */
    @ColumnDescription(type = "number(1)", defaultValue = "1")
    private Boolean passed;

    /**
     * 检测结果
     */
    @ColumnDescription(type = "varchar2(4000)")
    private String checkResult;

    /**
     * 创建时间
     */
    private Date createTime;

    public Long getCheckResultId() {
        return checkResultId;
    }

    public void setCheckResultId(Long checkResultId) {
        this.checkResultId = checkResultId;
    }

    public Long getCheckRecordId() {
        return checkRecordId;
    }

    public void setCheckRecordId(Long checkRecordId) {
        this.checkRecordId = checkRecordId;
    }

    public DocumentCheckRecord getDocumentCheckRecord() {
        return documentCheckRecord;
    }

    public void setDocumentCheckRecord(DocumentCheckRecord documentCheckRecord) {
        this.documentCheckRecord = documentCheckRecord;
    }

    public DocumentCheckType getCheckType() {
        return checkType;
    }

    public void setCheckType(DocumentCheckType checkType) {
        this.checkType = checkType;
    }

    public Boolean getPassed() {
        return passed;
    }

    public void setPassed(Boolean passed) {
        this.passed = passed;
    }

    public String getCheckResult() {
        return checkResult;
    }

    public void setCheckResult(String checkResult) {
        this.checkResult = checkResult;
    }

    public Date getCreateTime() {
        return createTime;
    }

    public void setCreateTime(Date createTime) {
        this.createTime = createTime;
    }
}
