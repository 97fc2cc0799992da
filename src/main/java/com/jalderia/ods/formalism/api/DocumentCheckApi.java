/*
 * Web entry points for document checking. Two page routes return template paths, and two JSON
 * routes hand an instance id or an attachment id to DocumentCheckService. The highlight route
 * first collects keywords: sensitive words for the sensitive-word check type, command words
 * otherwise. It then finds the file, either as a numbered attachment or as an office document's
 * text, and converts it to HTML or a PDF view with those keywords marked. The isOnRole overloads
 * narrow from a comma list of role names to a name match on one user's roles, and admins pass at
 * once.
 */
package com.jalderia.ods.formalism.api;

import com.jalderia.ods.document.DocumentText;
import com.jalderia.ods.document.OdDao;
import com.jalderia.ods.document.OfficeDocument;
import com.jalderia.ods.formalism.constants.DocumentCheckConstants;
import com.jalderia.ods.formalism.dao.CommandWordDao;
import com.jalderia.ods.formalism.dao.SensitiveWordDao;
import com.jalderia.ods.formalism.dto.DocumentCheckResultDto;
import com.jalderia.ods.formalism.entity.DocumentCheckType;
import com.jalderia.ods.formalism.entity.FormatCommandWord;
import com.jalderia.ods.formalism.entity.FormatSensitiveWord;
import com.jalderia.ods.formalism.entity.SensitiveWordType;
import com.jalderia.ods.formalism.service.DocumentCheckService;
import com.jalderia.ods.formalism.util.FileConvertUtil;
import com.jalderia.platform.attachment.Attachment;
import com.jalderia.platform.attachment.AttachmentService;
import com.jalderia.platform.commons.Tools;
import com.jalderia.platform.login.UserOnlineInfo;
import com.jalderia.platform.organ.OrganDao;
import com.jalderia.platform.organ.User;
import com.jalderia.platform.organ.UserRole;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

import net.cyan.activex.OfficeUtils;
import net.cyan.arachne.HttpMethod;
import net.cyan.arachne.annotation.Json;
import net.cyan.arachne.annotation.Redirect;
import net.cyan.arachne.annotation.Service;
import net.cyan.commons.util.CollectionUtils;
import net.cyan.commons.util.IOUtils;
import net.cyan.nest.annotation.Inject;

@Service
public class DocumentCheckApi
{

    @Inject
    private DocumentCheckService checkService;

    @Inject
    private AttachmentService service;

    @Inject
    private OrganDao organDao;

    @Inject
    private OdDao odDao;

    @Inject
    private CommandWordDao commandWordDao;

    @Inject
    private SensitiveWordDao sensitiveWordDao;

    @Inject
    private UserOnlineInfo userOnlineInfo;



    //进入检测界面
    @Service(url = "/ods/formalism/api/toDocumentCheckPage")
    public String toDocumentCheckPage(Long instanceId) throws Exception
    {

        // instanceId is not used here; the template path is returned as is.
        return "/ods/formalism/documentCheck.ptl";
    }

    //进行检测
    @Json
    @Service(url = "/ods/formalism/api/checkDocumentContent", method = HttpMethod.post)
    public DocumentCheckResultDto checkDocumentContent(Long instanceId)
    {
        // Passes the instance id straight to the service, which builds the result DTO.
        return checkService.checkDocumentContent(instanceId);
    }

    //进入单独一个文号检测界面
    @Service(url = "/ods/formalism/api/toStartCheckPage")
    public String toStartCheckPage() throws Exception
    {

        return "/ods/formalism/docCheck.ptl";
    }

    //查看检测文档高亮界面
    @Service(url = "/ods/formalism/api/toHighlightCheckPage")
    @Redirect
    public String toHighlightCheckPage(String encodeId, String no, String docType, DocumentCheckType keywordType) throws Exception
    {
        // Keyword list handed to the converters for highlighting; it stays empty when the chosen
        // word table has no entries.
        List<String> keyWordList = new ArrayList<>();
        // Only the SensitiveWord type uses sensitive words, and only those of type Sensitive;
        // every other type, null included, uses the command words.
        if (DocumentCheckType.SensitiveWord.equals(keywordType))
        {
            List<FormatSensitiveWord> formatSensitiveWordList = sensitiveWordDao.getFormatSensitiveWords(SensitiveWordType.Sensitive);
            if (CollectionUtils.isNotEmpty(formatSensitiveWordList))
            {
                keyWordList.addAll(formatSensitiveWordList.stream().map(FormatSensitiveWord::getWord).collect(Collectors.toList()));
            }
        } else
        {
            List<FormatCommandWord> formatCommandWordList = commandWordDao.getFormatCommandWords();
            if (CollectionUtils.isNotEmpty(formatCommandWordList))
            {
                keyWordList.addAll(formatCommandWordList.stream().map(FormatCommandWord::getWord).collect(Collectors.toList()));
            }
        }
        // docType picks the source: "attach" names a numbered attachment and "docText" an office
        // document's text; any other value returns null.
        if (DocumentCheckConstants.attachmentType.equals(docType))
        {
            // For attachments, no carries the attachment number as text, and Integer.valueOf
            // throws on a non-number.
            Long id = (Long) Attachment.decodeId(encodeId);
            Attachment attachment = service.getAttachment(id, Integer.valueOf(no));
            if (null == attachment)
            {
                return null;
            }
            // The extension of the stored file name chooses the renderer. Office types that can
            // become HTML are converted with highlights, pdf goes to the highlighting PDF view,
            // and any other type falls through to null.
            String fileType = IOUtils.getExtName(attachment.getFileName());
            if (OfficeUtils.canChangeToHtml(fileType))
            {
                //文档类型
                String htmlStr = FileConvertUtil.convertDocFileToHtml(attachment.getInputable().getInputStream(), fileType, keyWordList);
                return htmlStr;
            } else if ("pdf".equalsIgnoreCase(fileType))
            {
                return FileConvertUtil.viewPdfWithHighlightedText(attachment.getInputable().getInputStream(), keyWordList);
            }
        } else if (DocumentCheckConstants.docType.equals(docType))
        {
            Long id = (Long) OfficeDocument.decodeId(encodeId);
            OfficeDocument document = odDao.getDocument(id);
            // Office documents render their text body, and the type stored on the text takes the
            // place of a file extension.
            DocumentText documentText = document.getText();
            if (null == documentText)
            {
                return null;
            }
            String fileType = documentText.getType();
            if (OfficeUtils.canChangeToHtml(fileType))
            {
                //文档类型
                String htmlStr = FileConvertUtil.convertDocFileToHtml(documentText.getTextBody(), fileType, keyWordList);
                return htmlStr;
            } else if ("pdf".equalsIgnoreCase(fileType))
            {
                return FileConvertUtil.viewPdfWithHighlightedText(documentText.getTextBody(), keyWordList);
            }
        }
        return null;
    }

    //进行检测/startCheck
    @Json
    @Service(url = "/ods/formalism/api/startCheck", method = HttpMethod.post)
    public DocumentCheckResultDto checkAttachmentContent(Long attachmentId)
    {
        return checkService.checkAttachmentContent(attachmentId);
    }

    //判断当前用户角色
    @Json
    @Service(url = "/ods/formalism/api/isOnRole", method = HttpMethod.get)
    public Boolean isOnRole(String roleNames)
    {
        // Admins pass without any role lookup.
        if (userOnlineInfo.isAdmin())
        {
            return true;
        }
        try
        {
            // Names are split on commas without trimming, so "a, b" looks for " b". A null list or
            // any lookup failure is logged and answered false.
            return this.isOnRole(userOnlineInfo.getUserId(), Arrays.asList(roleNames.split(",")));
        } catch (Exception e)
        {
            Tools.log(e);
        }
        return false;
    }

    //判断用户是否具有某个角色
    public boolean isOnRole(Integer userId, String stationName) throws Exception
    {
        return isOnRole(userId, Collections.singleton(stationName));
    }

    public boolean isOnRole(Integer userId, Collection<String> stationNames) throws Exception
    {
        // Loads the user by id, then checks that user's roles.
        return isOnRole(organDao.getUser(userId), stationNames);
    }

    //判断用户是否具有某个角色
    public boolean isOnRole(User user, Collection<String> roleNames)
    {
        // Returns true on the first role whose name is in the collection, using an exact,
        // case-sensitive contains match; returns false when the user has no roles.
        List<UserRole> userRoles = user.getRoles();
        for (UserRole userRole : userRoles)
        {
            String roleName = userRole.getRole().getRoleName();
            if (roleNames.contains(roleName))
            {
                return true;
            }
        }
        return false;
    }
}
