/*
 * Download endpoint for a shared file. It loads the PartyFile by id and refuses it unless its
 * attachment content exists and PartyFileDao.getShareFileCount finds a share reaching the caller's
 * department. It then streams the attachment under the file's name and extension.
 */
package com.jalderia.oa.partyfileshare;

import com.jalderia.platform.commons.NoErrorException;
import com.jalderia.platform.login.UserOnlineInfo;

import net.cyan.arachne.annotation.Service;
import net.cyan.commons.util.InputFile;
import net.cyan.nest.annotation.Inject;

/**
 * 共享文件的下载（PartyFileShareQuery列表里的链接）：文件和在线编辑的文档都取附件中保存的文件内容，
 * 只能下载共享给当前用户的文件
 */
@Service
public class PartyFileDownPage
{
    @Inject
    private PartyFileDao dao;

    @Inject
    private UserOnlineInfo userOnlineInfo;

    @Service(url = {"/oa/partyfile/{$0}/down", "/oa/partyfile/file/doc/{$0}/down"})
    public InputFile down(Integer fileId) throws Exception
    {
        PartyFile file = dao.get(PartyFile.class, fileId);
        // The checks short-circuit left to right, so the sharing query runs only for files that
        // have content. Every failure reports the same not-found error.
        if (file == null || file.getFileContent() == null || file.getFileContent().getInputFile() == null
                || dao.getShareFileCount(fileId, userOnlineInfo.getDeptEntity().getLeftValue()) == 0)
            throw new NoErrorException("attachment.not_found");

        String name = file.getFileName();
        // A null or empty fileType leaves the bare name; for example report with pdf gives
        // report.pdf.
        if (file.getFileType() != null && !file.getFileType().isEmpty())
            name = name + "." + file.getFileType();

        return new InputFile(file.getFileContent().getInputFile().getInputable(), name);
    }
}
