/*
 * Places a seal PDF over a merged document PDF. mergeCtrlPage asks the merge service for a new
 * temporary path and exposes it as tempPdfPath for the page. addSeal takes that path back, gets
 * another new path, overlays the chosen seal's PDF on the old file and writes the result to the
 * new one. It returns the new path, so the next seal can be stacked on that file.
 */
package com.jalderia.ods.archive.manage.service;

import com.jalderia.ods.archive.manage.dao.SealDAO;
import com.jalderia.ods.archive.manage.entity.Seal;
import com.jalderia.ods.export.OdDocumentMergeService;
import com.jalderia.tools.common.PDFUtils;

import java.io.File;
import java.io.IOException;

import net.cyan.arachne.annotation.ObjectResult;
import net.cyan.arachne.annotation.Service;
import net.cyan.commons.util.MessageException;
import net.cyan.commons.util.Null;
import net.cyan.nest.annotation.Inject;

@Service
public class ArchiveMergeService
{
    private Long instanceId;

    private String tempPdfPath;




    @Inject
    private OdDocumentMergeService documentMergeService;

    @Inject
    private SealDAO sealDAO;



    public Long getInstanceId()
    {
        return instanceId;
    }

    public void setInstanceId(Long instanceId)
    {
        this.instanceId = instanceId;
    }

    public String getTempPdfPath()
    {
        return tempPdfPath;
    }

    public void setTempPdfPath(String tempPdfPath)
    {
        this.tempPdfPath = tempPdfPath;
    }

    @Service(url="/ods/archive/merge/ctl?instanceId={$0}")
    public String mergeCtrlPage(Long instanceId) throws Exception {
        String tempPath = documentMergeService.createNewPath(instanceId);
        setTempPdfPath(tempPath);
        return "/ods/archive/manage/archiveMergePage.ptl";
    }

    @Service(url="/ods/archive/merge/addSeal?archiveId={$0}&tempPdfPath={$1}&sealId={$2}")
    @ObjectResult
    public String addSeal(Long instanceId,String tempPdfPath,Long sealId) throws Exception {
        String newPath = documentMergeService.createNewPath(instanceId);
        // The incoming path must lie inside the directory of the freshly created path, and the
        // overlay must succeed; either failure raises the same message exception.
        if(!isUnderSameDir(tempPdfPath,newPath) || !doSealAdd(tempPdfPath,sealId,newPath)){
            throw new MessageException("盖章失败");
        }
        return newPath;
    }

    private static boolean isUnderSameDir(String path,String refPath) throws IOException {
        if(path == null || refPath == null){
            return false;
        }
        // Both paths are made canonical so dot segments are resolved before comparing. The
        // separator is appended so that a sibling directory sharing a prefix does not match: with
        // refPath /t/42/b.pdf, /t/42/a.pdf passes but /t/420/a.pdf fails.
        File dir = new File(refPath).getCanonicalFile().getParentFile();
        File file = new File(path).getCanonicalFile();
        return dir != null && file.getPath().startsWith(dir.getPath() + File.separator);
    }

    private boolean doSealAdd(String filePath,Long sealId,String newPath) throws IOException {
        Seal seal = sealDAO.findById(sealId);
        if(Null.isNull(seal)){
            return false;
        }
        // A seal with no stored PDF path counts as a failure, the same as a seal that is not
        // found.
        if(seal.getSealPdf() == null){
            return false;
        }
        return PDFUtils.insertOverlay(filePath,seal.getSealPdfContent(),newPath);
    }




}
