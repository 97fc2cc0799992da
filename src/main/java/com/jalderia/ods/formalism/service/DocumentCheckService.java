/*
 * Runs formal checks on an official document and on uploaded attachments, records each run, and
 * returns only the failed findings. checkDocumentContent walks the document body, then each
 * attachment, then the 主送 form field. For each piece it gets text, saves a DocumentCheckRecord
 * through createAndSaveDocumentCheckRecord, and passes that record to the word-count,
 * sensitive-word and command-word checks. Every check ends in saveCheckResult, which saves a
 * DocumentCheckResult linked to the record whether it passed or not, but adds a
 * DocumentCheckItemDto to the caller's list only on failure. checkAttachmentContent does the same
 * for uploaded attachments, without the command-word and 主送 checks.
 */
package com.jalderia.ods.formalism.service;

import com.jalderia.ods.document.DocumentText;
import com.jalderia.ods.document.OfficeDocument;
import com.jalderia.ods.flow.OdFlowInstance;
import com.jalderia.ods.formalism.dao.CommandWordDao;
import com.jalderia.ods.formalism.dao.SensitiveWordDao;
import com.jalderia.ods.formalism.dto.DocumentCheckItemDto;
import com.jalderia.ods.formalism.dto.DocumentCheckResultDto;
import com.jalderia.ods.formalism.entity.DocumentAttachmentType;
import com.jalderia.ods.formalism.entity.DocumentCheckRecord;
import com.jalderia.ods.formalism.entity.DocumentCheckRecordType;
import com.jalderia.ods.formalism.entity.DocumentCheckResult;
import com.jalderia.ods.formalism.entity.DocumentCheckType;
import com.jalderia.ods.formalism.entity.FormatCommandWord;
import com.jalderia.ods.formalism.entity.FormatSensitiveWord;
import com.jalderia.ods.formalism.entity.SensitiveWordType;
import com.jalderia.platform.attachment.Attachment;
import com.jalderia.platform.attachment.AttachmentDao;
import com.jalderia.platform.commons.NoErrorException;
import com.jalderia.platform.commons.Tools;
import com.jalderia.platform.commons.archive.ArchiveUtils;
import com.jalderia.platform.flow.SystemFlowInstance;
import com.jalderia.platform.form.FormApi;
import com.jalderia.platform.form.SystemFormContext;
import com.jalderia.platform.login.UserOnlineInfo;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.SortedSet;
import java.util.function.Function;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import net.cyan.commons.ext.TextExtractor;
import net.cyan.commons.ext.TextExtractors;
import net.cyan.commons.transaction.Transactional;
import net.cyan.commons.util.IOUtils;
import net.cyan.commons.util.StringUtils;
import net.cyan.nest.annotation.Inject;
import net.cyan.thunwind.storage.FileNotFoundPersistenceException;

public class DocumentCheckService {

    @Inject
    private SensitiveWordDao sensitiveWordDao;

    @Inject
    private CommandWordDao commandWordDao;

    @Inject
    private AttachmentDao attachmentDao;

    @Inject
    private UserOnlineInfo userOnlineInfo;

    //字数上限
    private final Integer wordCountLimit = 5000;

    //检查公文内容及节点主送单位
    @Transactional
    public DocumentCheckResultDto checkDocumentContent(Long instanceId) {
        try {
            Tools.log("开始检测公文内容，公文实例id：" + instanceId);
            // A null instance skips every check, so the method returns a result with total 0,
            // three empty lists and limitPrompt false.
            OdFlowInstance odFlowInstance = attachmentDao.load(OdFlowInstance.class, instanceId);
            List<DocumentCheckItemDto> wordCountCheckItemList = new ArrayList<>();
            List<DocumentCheckItemDto> sensitiveWordCheckItemList = new ArrayList<>();
            List<DocumentCheckItemDto> commandWordCheckItemList = new ArrayList<>();
            Boolean limitPrompt = false;
            //以下区分正文还是附件
            String encodeId = "";
            // encodeId, no and docType are copied into each item DTO. They start as the body's
            // values, with no empty and docType "docText", and each attachment overwrites them in
            // turn.
            String no = "";
            String docType = "docText";
            if (odFlowInstance != null) {
                OfficeDocument document = odFlowInstance.getDocument();
                if (document != null) {
                    //公文标题含“征求意见”字样时，返回字数限制提示标记
                    if (document.getTitle() != null && document.getTitle().contains("征求意见")) {
                        // The flag only adds a prompt to the result; checkWordCount still applies
                        // the same fixed 5000-word limit.
                        limitPrompt = true;
                    }
                    encodeId = document.getEncodedId();
                    DocumentText text = document.getText();
                    String title = document.getTitle();
                    if (text != null) {
                        // getTextContent returns an empty string for an archive, an oversized
                        // spreadsheet, a type with no extractor or a missing stored file, so those
                        // cases end in the blank branch below.
                        String textContent = getTextContent(text);
                        String extName = getTextExtName(text);
                        // The title gets a "（正文）" suffix to tell the body apart from attachments;
                        // the extension is added to the record's file name and to the sensitive-word
                        // and command-word items (the check page offers 查看 by it), not to the
                        // word-count title.
                        if(StringUtils.isEmpty(title)){
                            title = "公文正文";
                        }else{
                            title = title+"（正文）";
                        }
                        String fileName = title;
                        if (StringUtils.isNotBlank(extName)){
                            // For a title "通知" with extension "docx", fileName becomes
                            // "通知（正文）.docx", while checkWordCount still receives "通知（正文）".
                            fileName = title + "." + extName;
                        }
                        // The record is saved before the content is tested, so an empty body still
                        // leaves a record. The blank branch then stores the failure text on it and
                        // saves it again. Attachment id and number stay null for the body.
                        DocumentCheckRecord checkRecord = createAndSaveDocumentCheckRecord(
                                fileName, DocumentCheckRecordType.OfficeDocument,
                                textContent, instanceId, null, null,
                                DocumentAttachmentType.Text);
                        if (StringUtils.isNotBlank(textContent)) {
                            Tools.log("检测公文内容，公文实例id：" + instanceId
                                    + "，正文名称：" + title + "，检测的内容：" + textContent);
                            //字数检查
                            checkWordCount(title, textContent, checkRecord, wordCountCheckItemList);
                            //敏感词检查
                            checkSensitiveWords(fileName, textContent, checkRecord, encodeId,
                                    no, docType, sensitiveWordCheckItemList);
                            //指令词检查
                            checkCommandWords(fileName, textContent, checkRecord, encodeId,
                                    no, docType, commandWordCheckItemList, odFlowInstance);
                        } else {
                            String failResult = fileName + "的内容为空，无法检测。";
                            checkRecord.setFailResult(failResult);
                            attachmentDao.save(checkRecord);
                        }
                    }
                    //检测公文附件
                    SortedSet<Attachment> attachments = document.getAttachments();
                    if (attachments != null) {
                        // Once the document has an attachment set, docType stays "attach" for the
                        // rest of the method, including the 主送 check below.
                        docType = "attach";
                        for (Attachment attachment : attachments) {
                            //附件名称含“征求意见”字样时，返回字数限制提示标记
                            if (attachment.getFileName().contains("征求意见")) {
                                limitPrompt = true;
                            }
                            encodeId = attachment.getEncodedId();
                            // no is the attachment number as text for the DTO; the record keeps
                            // the numeric value together with the attachment id.
                            no = attachment.getAttachmentNo().toString();
                            String plainText = attachment.getText();
                            String fileName = attachment.getFileName();
                            DocumentCheckRecord checkRecord = createAndSaveDocumentCheckRecord(
                                    fileName, DocumentCheckRecordType.OfficeDocument, plainText,
                                    instanceId, attachment.getAttachmentId(), attachment.getAttachmentNo(),
                                    DocumentAttachmentType.Attachment);
                            // A blank attachment gets a saved record with a failure text but no
                            // check results and no item, so it adds nothing to total. The blank
                            // body branch behaves the same way.
                            if (StringUtils.isBlank(plainText)) {
                                String failResult = fileName + "的内容为空，无法检测。";
                                checkRecord.setFailResult(failResult);
                                attachmentDao.save(checkRecord);
                                continue;
                            }
                            Tools.log("检测公文内容，公文实例id：" + instanceId
                                    + "，附件名称：" + fileName + "，检测的内容：" + plainText);
                            //字数检查
                            checkWordCount(fileName, plainText, checkRecord, wordCountCheckItemList);
                            //敏感词检查
                            checkSensitiveWords(fileName, plainText, checkRecord, encodeId,
                                    no, docType, sensitiveWordCheckItemList);
                            //指令词检查
                            checkCommandWords(fileName, plainText, checkRecord, encodeId,
                                    no, docType, commandWordCheckItemList, odFlowInstance);
                        }
                    }
                    //检查主送单位
                    SystemFlowInstance systemInstance =
                            attachmentDao.load(SystemFlowInstance.class,
                                    odFlowInstance.getInstanceId());
                    // The 主送 value is read from the form bound to the flow instance's body.
                    // String.valueOf turns a missing value into the text "null", which is then
                    // scanned like any other content.
                    SystemFormContext systemFormContext = FormApi.getFormContext(systemInstance.getBodyId());
                    String mainSendContent = String.valueOf(systemFormContext.getValue("主送"));
                    // This record has no DocumentAttachmentType and is checked only for command
                    // words. Its item reuses whatever encodeId, no and docType the body or the
                    // last attachment left behind.
                    DocumentCheckRecord checkRecord = createAndSaveDocumentCheckRecord(
                            "该份公文主送单位", DocumentCheckRecordType.ChargeDept,
                            mainSendContent, instanceId, null, null, null);
                    Tools.log(new StringBuilder().append("检测主送单位内容，公文实例id：").
                            append(instanceId).append("，主送单位名称：").
                            append("该份公文主送单位").append("，检测的内容：").
                            append(mainSendContent).toString());
                    checkCommandWords("该份公文主送单位", mainSendContent,
                            checkRecord, encodeId, no, docType,
                            commandWordCheckItemList, odFlowInstance);
                }
            }
            DocumentCheckResultDto checkResult = new DocumentCheckResultDto();
            // The lists hold failures only, so total counts failed checks. For example, a body
            // over the limit plus one attachment with a sensitive word gives total 2.
            checkResult.setTotal(wordCountCheckItemList.size()
                    + sensitiveWordCheckItemList.size()
                    + commandWordCheckItemList.size());
            checkResult.setWordCountCheckItemList(wordCountCheckItemList);
            checkResult.setLimitPrompt(limitPrompt);
            checkResult.setSensitiveWordCheckItemList(sensitiveWordCheckItemList);
            checkResult.setCommandWordCheckItemList(commandWordCheckItemList);
            Tools.log("检测完成，公文实例id：" + instanceId);
            return checkResult;
        } catch (Exception e) {
            // Any exception from loading, extracting or saving is logged and rethrown as
            // NoErrorException carrying the original message.
            Tools.log("公文检测异常，公文实例id: " + instanceId + "，报错消息：" + e.getMessage());
            throw new NoErrorException("公文检测失败: " + e.getMessage());
        }
    }

    //检测上传的附件内容：字数和敏感词
    @Transactional
    public DocumentCheckResultDto checkAttachmentContent(Long attachmentId) {
        try {
            Tools.log("开始检测上传的附件内容，附件id：" + attachmentId);
            // Each attachment returned for this id is checked; an empty list yields total 0 and
            // limitPrompt false.
            List<Attachment> attachmentList = attachmentDao.getAttachments(attachmentId);
            List<DocumentCheckItemDto> wordCountCheckItemList = new ArrayList<>();
            List<DocumentCheckItemDto> sensitiveWordCheckItemList = new ArrayList<>();
            Boolean limitPrompt = false;
            for (Attachment attachment : attachmentList) {
                String plainText = attachment.getText();
                String fileName = attachment.getFileName();
                String encodeId = attachment.getEncodedId();
                String no = attachment.getAttachmentNo().toString();
                String docType = "attach";
                // Upload records have no flow instance and no DocumentAttachmentType, and their
                // record type is UploadAttachment rather than OfficeDocument.
                DocumentCheckRecord checkRecord = createAndSaveDocumentCheckRecord(
                        fileName, DocumentCheckRecordType.UploadAttachment,
                        plainText, null, attachment.getAttachmentId(),
                        attachment.getAttachmentNo(), null);
                if (StringUtils.isBlank(plainText)) {
                    String failResult = fileName + "的内容为空，无法检测。";
                    checkRecord.setFailResult(failResult);
                    attachmentDao.save(checkRecord);
                    continue;
                }
                // Unlike checkDocumentContent, the 征求意见 flag is tested only after the blank check,
                // so an empty attachment never sets it.
                if (attachment.getFileName().contains("征求意见")) {
                    limitPrompt = true;
                }
                Tools.log("检查上传的附件内容，附件id："
                        + attachmentId + "，附件名称：" + fileName + "，检测的内容：" + plainText);
                //字数检查
                checkWordCount(fileName, plainText, checkRecord, wordCountCheckItemList);
                //敏感词检查
                checkSensitiveWords(fileName, plainText, checkRecord, encodeId,
                        no, docType, sensitiveWordCheckItemList);
            }
            DocumentCheckResultDto checkResult = new DocumentCheckResultDto();
            // No command-word check runs here, so total is the failed word-count items plus the
            // failed sensitive-word items.
            checkResult.setTotal(wordCountCheckItemList.size()
                    + sensitiveWordCheckItemList.size());
            checkResult.setWordCountCheckItemList(wordCountCheckItemList);
            checkResult.setLimitPrompt(limitPrompt);
            checkResult.setSensitiveWordCheckItemList(sensitiveWordCheckItemList);
            Tools.log("检测完成，附件id：" + attachmentId);
            return checkResult;
        } catch (Exception e) {
            Tools.log("上传的附件检测异常，附件id: " + attachmentId + "，报错消息：" + e.getMessage());
            throw new NoErrorException("上传的附件检测失败: " + e.getMessage());
        }
    }

    //获取文件内容
    public String getTextContent(DocumentText text) throws Exception {
        // Text comes from the separately stored other file when its name is set and the file can
        // be opened; otherwise it comes from the document's own text body.
        String textContentTemp = "";
        String otherFileName = text.getOtherFileName();
        InputStream otherFile = null;
        if (!StringUtils.isEmpty(otherFileName)) {
            // A FileNotFoundPersistenceException leaves otherFile null, so the method falls back
            // to the text body. Any other exception propagates to the caller.
            try {
                otherFile = text.getOtherFile();
            } catch (Exception ex) {
                if (!(ex instanceof FileNotFoundPersistenceException))
                    throw ex;
            }
        }
        if (otherFile != null) {
            String extName = IOUtils.getExtName(otherFileName);
            // Archives are never extracted. Because && binds tighter than ||, xls and xlsx files
            // are extracted only when getFileSize() is null or getOtherFileSize() is at most
            // 10485760 (10 × 1024 × 1024). Every other type goes straight to the extractor lookup.
            if (!ArchiveUtils.isArchive(extName) && (!"xls".equalsIgnoreCase(extName)
                    && !"xlsx".equalsIgnoreCase(extName) || text.getFileSize() == null
                    || text.getOtherFileSize() <= 10485760L)) {
                TextExtractor extractor = TextExtractors.getExtractor(extName);
                // When no extractor exists for the extension, the content stays empty rather than
                // the method failing.
                if (extractor != null) {
                    textContentTemp = extractor.extract(extName, otherFile);
                }
            }

        } else {
            InputStream textBody = null;
            try {
                textBody = text.getTextBody();
            } catch (Exception ex) {
                if (!(ex instanceof FileNotFoundPersistenceException))
                    throw ex;
            }
            if (textBody != null) {
                // The body's extractor is chosen by text.getType(), since there is no file name to
                // take an extension from.
                TextExtractor extractor = TextExtractors.getExtractor(text.getType());
                if (extractor != null)
                    textContentTemp = extractor.extract(text.getType(), textBody);
            }
        }
        // Callers test the result with isNotBlank or isBlank and then call String.contains on it,
        // so a null from an extractor becomes an empty string here.
        if (textContentTemp == null) {
            textContentTemp = "";
        }
        return textContentTemp;
    }

    //获取文件名称拓展名
    public String getTextExtName(DocumentText text) throws Exception {
        // This opens the other file again only to test whether it exists. As in getTextContent,
        // a missing stored file counts as absent; other storage errors are rethrown.
        String otherFileName = text.getOtherFileName();
        InputStream file = null;
        String extName = "";
        if (!StringUtils.isEmpty(otherFileName)) {
            try {
                file = text.getOtherFile();
            } catch (Exception ex) {
                if (!(ex instanceof FileNotFoundPersistenceException))
                    throw ex;
            }
        }
        if (file != null) {
            extName = IOUtils.getExtName(otherFileName);
        }
        // When the other file is absent or missing, the extension falls back to text.getType(),
        // the same key getTextContent uses to pick the body extractor.
        if (file == null){
            extName = text.getType();
        }
        return extName;
    }

    //创建检查记录,如果有附件，则需要附件id和附件序号
    public DocumentCheckRecord createAndSaveDocumentCheckRecord(
            String documentTitle, DocumentCheckRecordType recordType,
            String content, Long instanceId, Long attachmentId, Integer attachmentNo,
            DocumentAttachmentType documentAttachmentType) throws Exception {
        // Besides each content piece, the 主送 check also gets its own record. The record is saved
        // here at once, and the checks later copy its getCheckRecordId() into each
        // DocumentCheckResult.
        DocumentCheckRecord checkRecord = new DocumentCheckRecord();
        checkRecord.setDocumentTitle(documentTitle);
        checkRecord.setCheckRecordType(recordType);
        // Null content leaves checkContent unset; otherwise the whole text is stored as a char
        // array.
        if (content != null) {
            char[] checkContent = content.toCharArray();
            checkRecord.setCheckContent(checkContent);
        }
        checkRecord.setInstanceId(instanceId);
        checkRecord.setDocumentAttachmentType(documentAttachmentType);
        checkRecord.setAttachmentId(attachmentId);
        checkRecord.setAttachmentNo(attachmentNo);
        // Bureau, department and creator come from the injected userOnlineInfo, so each record
        // names the logged-in user who ran the check.
        checkRecord.setBureauId(userOnlineInfo.getBureauId());
        checkRecord.setDeptId(userOnlineInfo.getDeptId());
        checkRecord.setCreatorId(userOnlineInfo.getUserId());
        checkRecord.setCreateTime(new Date());
        attachmentDao.save(checkRecord);
        return checkRecord;
    }

    //检查字数
    private void checkWordCount(String fileName, String plainText,
                                DocumentCheckRecord checkRecord,
                                List<DocumentCheckItemDto> resultList) throws Exception {
        int wordCount = countWords(plainText);
        // The limit is exclusive: 4999 words pass, 5000 fail with "超出0字", and 5230 give
        // "实际5230字，超出230字".
        boolean isPassed = wordCount < wordCountLimit.intValue();
        String checkResult = isPassed ? "字数符合要求，共" + wordCount + "字"
                : "实际" + wordCount + "字，超出" + (wordCount - wordCountLimit.intValue()) + "字";
        // Word-count results pass null encodeId, no and docType, so their items carry only the
        // title, the check type and the result text.
        saveCheckResult(fileName, checkRecord, null, null, null,
                DocumentCheckType.WordCount, isPassed, checkResult, resultList);
    }

    //检查敏感词
    private void checkSensitiveWords(String fileName, String plainText,
                                     DocumentCheckRecord checkRecord, String encodeId, String no, String docType,
                                     List<DocumentCheckItemDto> resultList) throws Exception {
        // The sensitive-word list is fetched from the DAO on every call, that is, once for each
        // checked piece of text.
        List<FormatSensitiveWord> sensitiveWords =
                sensitiveWordDao.getFormatSensitiveWords(SensitiveWordType.Sensitive);
        List<String> matchedWords = findMatchedWords(plainText, sensitiveWords,
                FormatSensitiveWord::getWord);
        boolean isPassed = matchedWords.isEmpty();
        // Two matches such as 甲 and 乙 give "存在“甲”、“乙”字眼".
        String checkResult = isPassed ? "未发现敏感词"
                : "存在" + formatWordsWithQuotes(matchedWords) + "字眼";
        saveCheckResult(fileName, checkRecord, encodeId, no, docType,
                DocumentCheckType.SensitiveWord, isPassed, checkResult, resultList);
    }

    // 查找文本中出现的非空词
    private List<String> findMatchedWords(String plainText, Stream<String> words) {
        return words
                .filter(StringUtils::isNotBlank)
                .filter(plainText::contains)
                .collect(Collectors.toList());
    }

    // 重载：处理通用对象的词提取
    private <T> List<String> findMatchedWords(String plainText, List<T> wordList,
                                              Function<T, String> wordExtractor) {
        // Matching is a plain case-sensitive substring search in list order. Blank words are
        // dropped first, because contains with an empty string is true for any text, and a word
        // listed twice is reported twice. For words [绝密, "", 机密] and text "此件绝密" the result is
        // [绝密].
        return wordList.stream()
                .map(wordExtractor)
                .filter(StringUtils::isNotBlank)
                .filter(word -> plainText.contains(word))
                .collect(Collectors.toList());
    }

    //检查指令词
    private void checkCommandWords(String fileName, String plainText, DocumentCheckRecord checkRecord,
                                   String encodeId, String no, String docType,
                                   List<DocumentCheckItemDto> resultList,
                                   OdFlowInstance odFlowInstance) throws Exception {
        // Command words are queried with no type filter, unlike sensitive words, and are also
        // reloaded on every call.
        List<FormatCommandWord> commandWords = commandWordDao.getFormatCommandWords();
        List<String> matchedWords = findMatchedWords(plainText, commandWords, FormatCommandWord::getWord);
        boolean isPassed = matchedWords.isEmpty();
        Tools.log("isPassed：" + isPassed);
        // A single match of 部 gives "可能存在向“部”发送指令性文件".
        String checkResult = isPassed ? "未发现指令词"
                : "可能存在向" + formatWordsWithQuotes(matchedWords) + "发送指令性文件";
        saveCheckResult(fileName, checkRecord, encodeId, no, docType,
                DocumentCheckType.CommandWord, isPassed, checkResult, resultList);
    }

    // 通用格式化词列表
    private String formatWordsWithQuotes(List<String> words) {
        // Each word is wrapped in Chinese quotation marks and joined with 、, so [甲, 乙] becomes
        // "“甲”、“乙”". Callers format the list only when it is non-empty.
        return words.stream()
                .map(word -> "“" + word + "”")
                .collect(Collectors.joining("、"));
    }

    // 通用保存检查结果方法
    private void saveCheckResult(String fileName, DocumentCheckRecord checkRecord,
                                 String encodeId, String no, String docType, DocumentCheckType checkType,
                                 boolean isPassed, String checkResult, List<DocumentCheckItemDto> resultList) throws Exception {
        // The entity is saved for every outcome, so passes are stored too, while the returned DTO
        // list collects failures only.
        DocumentCheckResult entity = buildCheckResultEntity(checkRecord, checkType, isPassed, checkResult);
        attachmentDao.save(entity);

        if (!isPassed) {
            DocumentCheckItemDto dto = buildCheckResultDto(fileName, encodeId, no, docType, checkType, checkResult);
            resultList.add(dto);
        }
    }

    // 构建检查结果实体
    private DocumentCheckResult buildCheckResultEntity(DocumentCheckRecord checkRecord,
                                                       DocumentCheckType checkType, boolean isPassed, String checkResult) {
        DocumentCheckResult entity = new DocumentCheckResult();
        // The record id links the result to the DocumentCheckRecord that
        // createAndSaveDocumentCheckRecord saved before any check ran.
        entity.setCheckRecordId(checkRecord.getCheckRecordId());
        entity.setCheckType(checkType);
        entity.setPassed(isPassed);
        entity.setCheckResult(checkResult);
        entity.setCreateTime(new Date());
        return entity;
    }

    // 构建检查结果DTO
    private DocumentCheckItemDto buildCheckResultDto(String fileName, String encodeId,
                                                     String no, String docType, DocumentCheckType checkType, String checkResult) {
        DocumentCheckItemDto dto = new DocumentCheckItemDto();
        // documentTitle is the name handed to the check: with extension for the body's
        // sensitive-word and command-word items, without it for the body's word count.
        dto.setDocumentTitle(fileName);
        dto.setCheckType(checkType);
        dto.setCheckResult(checkResult);
        dto.setEncodeId(encodeId);
        dto.setNo(no);
        dto.setDocType(docType);
        return dto;
    }

    public static int countWords(String text) {
        // Null or whitespace-only text counts as zero words.
        if (text == null || text.trim().isEmpty()) {
            return 0;
        }
        //[^]其中^表示取反，\\u4e00-\\u9fa5中\\u代表 Unicode 编码的开始，4e00-9fa5代表了中文的 Unicode 范围，即所有的中文字符。
        //因此查找所有汉字
        String cnWords = text.replaceAll("[^\\u4e00-\\u9fa5]", "");
        // Each character in the 4E00–9FA5 range counts as one word; other characters, including
        // full-width punctuation, add nothing to this part.
        int cnWordsCount = cnWords.length();
        // Each run of ASCII letters and digits counts as one word. Everything else becomes a
        // space, and the split yields a leading empty string when the text starts with other
        // characters, which the loop skips. For "公文ab 12,x" this gives 2 Chinese characters plus
        // ab, 12 and x, a total of 5.
        String noCnWords = text.replaceAll("[^a-zA-Z0-9]", " ");
        String[] ss = noCnWords.split("\\s+");
        int noCnWordsCount = 0;
        //统计空白分隔后的字母数字词个数
        for (String s : ss) {
            if (!s.isEmpty()) {
                noCnWordsCount++;
            }
        }
        return cnWordsCount + noCnWordsCount;
    }
}
