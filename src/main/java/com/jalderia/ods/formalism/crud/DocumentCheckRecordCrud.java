/*
 * Lists check records newest first, filtered by title, record type and a creation-time range, and
 * links each row to its result page by record id. down serves the body of the document behind a
 * flow instance. It prefers the separately stored other file and falls back to the text body when
 * that file is absent or missing from storage. The download is named after the document title.
 */
package com.jalderia.ods.formalism.crud;

import com.jalderia.ods.document.DocumentText;
import com.jalderia.ods.document.OfficeDocument;
import com.jalderia.ods.flow.OdFlowInstance;
import com.jalderia.ods.formalism.dao.SensitiveWordDao;
import com.jalderia.ods.formalism.entity.DocumentCheckRecord;
import com.jalderia.ods.formalism.entity.DocumentCheckRecordType;
import com.jalderia.platform.commons.NoErrorException;
import com.jalderia.platform.commons.crud.BaseNormalCrud;
import com.jalderia.platform.commons.crud.Buttons;
import com.jalderia.platform.commons.crud.PageTableView;

import java.io.InputStream;
import java.util.Date;

import net.cyan.arachne.annotation.Service;
import net.cyan.commons.util.IOUtils;
import net.cyan.commons.util.InputFile;
import net.cyan.commons.util.StringUtils;
import net.cyan.crud.OrderType;
import net.cyan.crud.annotation.Equals;
import net.cyan.crud.annotation.Like;
import net.cyan.crud.annotation.Lower;
import net.cyan.crud.annotation.Upper;
import net.cyan.crud.view.FieldCell;
import net.cyan.crud.view.components.CButton;
import net.cyan.nest.annotation.Inject;
import net.cyan.thunwind.storage.FileNotFoundPersistenceException;

@Service(url = "/ods/formalism/curd/DocumentCheckRecordCrud")
public class DocumentCheckRecordCrud extends BaseNormalCrud<DocumentCheckRecord, Long>
{
    @Like
    private String documentTitle;

    /**
     * Exact match on record type; documentTitle above matches partially.
     */
    @Equals
    private DocumentCheckRecordType checkRecordType;

    /**
     * timeStart and timeEnd become the lower and upper bounds on createTime.
     */
    @Lower(column = "createTime")
    private Date timeStart;

    @Upper(column = "createTime")
    private Date timeEnd;


    @Inject
    private SensitiveWordDao sensitiveWordDao;


    public DocumentCheckRecordCrud()
    {
        this.addOrderBy("createTime", OrderType.desc);
    }

    public String getDocumentTitle()
    {
        return documentTitle;
    }

    public void setDocumentTitle(String documentTitle)
    {
        this.documentTitle = documentTitle;
    }

    public DocumentCheckRecordType getCheckRecordType()
    {
        return checkRecordType;
    }

    public void setCheckRecordType(DocumentCheckRecordType checkRecordType)
    {
        this.checkRecordType = checkRecordType;
    }

    public Date getTimeStart()
    {
        return timeStart;
    }

    public void setTimeStart(Date timeStart)
    {
        this.timeStart = timeStart;
    }

    public Date getTimeEnd()
    {
        return timeEnd;
    }

    public void setTimeEnd(Date timeEnd)
    {
        this.timeEnd = timeEnd;
    }

    @Override
    protected Object createListView() throws Exception
    {
        PageTableView view = new PageTableView();
        view.setTitle("查看检测记录");
        view.addComponent("标题", "documentTitle");
        view.addComponent("类型", "checkRecordType");
        // One search component covers both range fields.
        view.addComponent("检测时间", "timeStart", "timeEnd");

        view.addColumn("标题", "documentTitle");
        view.addColumn("类型", "checkRecordType");
        view.addColumn("检测时间", new FieldCell("createTime").setFormat("yyyy-MM-dd HH:mm"));
        view.addColumn("检测人", "user.userName");

        view.addColumn("查看检测结果", new CButton("查看检测结果", "toDocumentCheckResultPage(${checkRecordId})"));
        view.addButton(Buttons.query());

        view.importJs("/ods/formalism/js/sensitive_word.js");

        return view;
    }


    //下载正文
    @Service(url = "/ods/formalism/curd/documentTextDown/{$0}")
    public InputFile down(Long instanceId) throws Exception
    {
        // An unknown instance, a missing document or a document without text all end in the
        // failure message at the bottom.
        OdFlowInstance odFlowInstance = sensitiveWordDao.load(OdFlowInstance.class, instanceId);
        if (null != odFlowInstance)
        {
            OfficeDocument document = odFlowInstance.getDocument();
            //如果文档正文不为空
            if (null != document && document.getText() != null)
            {
                DocumentText text = document.getText();
                String title = document.getTitle();
                String otherFileName = text.getOtherFileName();
                InputStream file = null;
                String extName = "";
                // The other file is tried only when it has a file name.
                if(!StringUtils.isEmpty(otherFileName))
                {
                    try
                    {
                        file = text.getOtherFile();
                    } catch (Exception ex)
                    {
                        // A file missing from storage leaves file null so that the text body is
                        // tried next; any other failure propagates.
                        if(!(ex instanceof FileNotFoundPersistenceException))
                        {
                            throw ex;
                        }
                    }
                }

                // The extension comes from the other file's name only when that file was opened;
                // for example, otherFileName "report.pdf" with title T gives T.pdf.
                if (file != null)
                {
                    extName = IOUtils.getExtName(otherFileName);
                }

                // Fallback to the text body, with the text's stored type as the extension; for
                // example, type doc with title T gives T.doc.
                if (file == null)
                {
                    try
                    {
                        file = text.getTextBody();
                        extName = text.getType();
                    } catch (Exception ex)
                    {
                        // A body missing from storage likewise leaves file null, which leads to
                        // the failure message.
                        if(!(ex instanceof FileNotFoundPersistenceException))
                        {
                            throw ex;
                        }
                    }
                }

                if (file != null)
                    return new InputFile(file, title + "." + extName);
            }
        }

        // Reached whenever no stream could be opened.
        throw new NoErrorException("下载正文文件失败");
    }
}
