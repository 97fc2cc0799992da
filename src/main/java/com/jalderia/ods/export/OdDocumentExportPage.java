/*
 * Prepares the merge-control page for a flow instance. It stores the document title, a freshly
 * generated temporary PDF path and the instance id as page state, then returns the page template
 * path.
 */
package com.jalderia.ods.export;

import net.cyan.arachne.annotation.Service;
import net.cyan.nest.annotation.Inject;

@Service
public class OdDocumentExportPage
{
    private Long instanceId;

    private String tempPdfPath;

    private String title;

    @Inject
    private OdDocumentMergeService documentMergeService;

    public String getTitle()
    {
        return title;
    }

    public void setTitle(String title)
    {
        this.title = title;
    }

    public String getTempPdfPath()
    {
        return tempPdfPath;
    }

    public void setTempPdfPath(String tempPdfPath)
    {
        this.tempPdfPath = tempPdfPath;
    }

    public Long getInstanceId()
    {
        return instanceId;
    }

    public void setInstanceId(Long instanceId)
    {
        this.instanceId = instanceId;
    }

    @Service(url = "/ods/export/merge/ctl?instanceId={$0}")
    public String mergeCtrlPage(Long instanceId) throws Exception
    {
        // getDocumentTitle never throws; if the instance cannot be loaded, the title falls back to
        // its default text.
        title =  documentMergeService.getDocumentTitle(instanceId);
        // Only a path string is built here; the merge service writes the file later, when
        // getMergePdf is called with this path.
        String tempPath = documentMergeService.createNewPath(instanceId);
        setTempPdfPath(tempPath);
        setInstanceId(instanceId);
        return "/ods/export/odDocumentExportPage.ptl";
    }
}
