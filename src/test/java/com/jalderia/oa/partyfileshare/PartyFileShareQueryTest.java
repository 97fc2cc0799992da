package com.jalderia.oa.partyfileshare;

import com.jalderia.AppServer;
import com.jalderia.platform.attachment.Attachment;
import com.jalderia.platform.attachment.AttachmentDao;
import com.jalderia.platform.commons.Tools;
import com.jalderia.platform.organ.Dept;

import java.net.URLEncoder;
import java.util.Date;
import java.util.List;

import net.cyan.commons.util.InputFile;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * Files shared by the party organisations: a file shared to an organisation above the user's department is
 * listed for the user, searched by name, with the sharing organisation on the left, and downloaded from its stored
 * content; a file shared with no one is not.
 */
public class PartyFileShareQueryTest
{
    @Test
    public void filesSharedAboveTheUsersDepartmentAreListedAndSearched() throws Exception
    {
        AppServer.Client admin = AppServer.admin();
        PartyFileDao dao = Tools.getBean(PartyFileDao.class);
        // a party organisation enclosing the user's department (本单位, left 1) in the department tree
        Dept party = new Dept();
        party.setDeptId(990001);
        party.setDeptName("党委甲");
        party.setParentDeptId(-1);
        // Left 0 and right 3 enclose the user's department at left 1 in the nested-set tree.
        party.setLeftValue(0);
        party.setRightValue(3);
        party.setState((byte) 1);
        dao.add(party);
        PartyFileFolder folder = new PartyFileFolder();
        folder.setFolderName("学习文件夹");
        folder.setDeptId(party.getDeptId());
        dao.add(folder);
        PartyFile file = new PartyFile();
        file.setFolderId(folder.getFolderId());
        file.setFileName("党课资料");
        file.setFileType("doc");
        file.setSummary("学习材料");
        // 2560 bytes show as 2.5KB (2560 / 1024).
        file.setFileSize(2560L);
        file.setDeptId(party.getDeptId());
        file.setEditFile(false);
        file.setUploadTime(new Date());
        file.setUpdateTime(new Date());
        dao.add(file);
        PartyFileShare share = new PartyFileShare();
        share.setFileId(file.getFileId());
        // The file is shared to the party organisation itself; the user sees it through the
        // organisation enclosing his department.
        share.setDeptId(party.getDeptId());
        dao.add(share);

        String page = admin.get("/oa/partyfile/share");
        assertEquals(200, admin.getStatus());
        assertTrue(page, page.contains("党课资料") && page.contains("学习材料") && page.contains("党委甲"));
        assertTrue(page, page.contains("2.5KB"));
        // The page must render without an error block.
        assertFalse(page, page.contains("class=\"error\""));
        assertTrue(admin.get("/oa/partyfile/share/showList?fileName=" + URLEncoder.encode("党课", "UTF-8"))
                .contains("党课资料"));
        assertFalse(admin.get("/oa/partyfile/share/showList?fileName=" + URLEncoder.encode("会议", "UTF-8"))
                .contains("党课资料"));

        // the file's content (party files come from outside, with their content among the attachments)
        Attachment content = new Attachment();
        content.setAttachmentName("党课资料.doc");
        content.setFileName("党课资料.doc");
        content.setInputable(new InputFile("学习内容".getBytes("UTF-8"), "党课资料.doc").getInputable());
        // save(List) answers the id the contents were stored under; the number is read back from
        // the saved attachment.
        file.setAttachmentId(Tools.getBean(AttachmentDao.class).save(List.of(content)));
        file.setAttachmentNo(content.getAttachmentNo());
        dao.update(file);
        assertEquals("学习内容", admin.get("/oa/partyfile/" + file.getFileId() + "/down"));
        // The per-type download path serves the same stored content.
        assertEquals("学习内容", admin.get("/oa/partyfile/file/doc/" + file.getFileId() + "/down"));
        // Once the share is gone, the download is refused with an error status and without the
        // content.
        dao.delete(share);
        assertFalse(admin.get("/oa/partyfile/" + file.getFileId() + "/down").contains("学习内容"));
        assertTrue(admin.getStatus() >= 400);
    }
}
