/*
 * Runs a full-text document search limited by the current user's department permissions and turns
 * each hit into a result with highlighted snippets. The query is split and tokenized by the
 * full-text engine. Then one or two permission-gated DAO queries run, and both feed one map keyed
 * by document id, so a document found twice appears once. Each raw row is wrapped in a
 * DocumentAdapter and built into a DocumentSearchDto with a body-text snippet and its matching
 * attachments. Snippets come from windows around token hits, merged when they touch.
 */
package com.jalderia.ods.search;

import com.jalderia.ods.document.DocumentText;
import com.jalderia.ods.document.OfficeDocument;
import com.jalderia.ods.exchange.Send;
import com.jalderia.ods.flow.OdFlowInstanceQ;
import com.jalderia.platform.attachment.Attachment;
import com.jalderia.platform.commons.NoErrorException;
import com.jalderia.platform.commons.Tools;
import com.jalderia.platform.login.UserOnlineInfo;

import java.awt.Point;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Function;
import java.util.stream.Collectors;

import net.cyan.commons.util.CollectionUtils;
import net.cyan.commons.util.StringUtils;
import net.cyan.nest.annotation.Inject;
import net.cyan.thunwind.PersistenceManager;
import net.cyan.thunwind.fulltext.FullTextEngine;

public class DocumentSearchService
{

    /**
     * Menu ids passed to the permission checks; each one gates one of the two queries in
     * documentSearch and selects which department ids the user holds for it.
     */
    private final static String WITHIN_DEPARTMENT_MENUID = "WITHINDEPARTMENT";
    private final static String CROSS_DEPARTMENT_MENUID = "CROSSDEPARTMENT";

    /**
     * Snippet window: this many characters before a hit and twice as many after it; with no hit, a
     * body text falls back to its first 2 * HINTS_LENGTH characters.
     */
    private final static Integer HINTS_LENGTH = 50;

    /**
     * Once the result map holds this many documents, processSearch only adds documents newer than
     * the latest time already taken.
     */
    private final static Integer SEARCH_HINTS_LENGTH = 11;

    @Inject
    private UserOnlineInfo userOnlineInfo;

    @Inject
    private DocumentSearchDao documentSearchDao;

    /**
     * 查询文档
     *
     * @param textContent 查询内容
     */
    public List<DocumentSearchDto> documentSearch(String textContent)
    {
        long startTime = System.currentTimeMillis();
        Map<Long, DocumentSearchDto> documentSearchDtoMap = new HashMap<>();
        // Latest document time accepted so far; both processSearch calls share it, so the size
        // limit carries over from the cross-department query to the within-department one.
        AtomicReference<Date> searchHintsTime = new AtomicReference<>(null);
        Tools.log("搜索内容：" + textContent);
        try
        {
            // Tokens are computed once and reused for every snippet in both queries.
            Set<String> hintsWord = getTokens(textContent);
            //是否拥有：跨部门搜索
            if (userOnlineInfo.hasAuth(CROSS_DEPARTMENT_MENUID, null))
            {
                // Cross-department hits come from sends; the within-department block below queries
                // flow instances, and both write into the same map.
                processSearch(documentSearchDtoMap, searchHintsTime,
                        userOnlineInfo.getAuthDeptIds(CROSS_DEPARTMENT_MENUID),
                        authDeptIds -> documentSearchDao.getSendByContent(authDeptIds, textContent),
                        adapter -> buildDocumentSearchDtoByAdapter(adapter, hintsWord));

                Tools.log("搜索内容：" + textContent + "===跨部门搜索结束");
            }
            //是否拥有：部门内搜索
            if (userOnlineInfo.hasAuth(WITHIN_DEPARTMENT_MENUID, null))
            {
                Tools.log("搜索内容：" + textContent + "===" + userOnlineInfo.getUserName() + "：拥有部门内部权限");
                Collection<Integer> authWithinDeptIds = userOnlineInfo.getAuthDeptIds(WITHIN_DEPARTMENT_MENUID);
                if (authWithinDeptIds != null)
                {
                    processSearch(documentSearchDtoMap, searchHintsTime,
                            authWithinDeptIds,
                            authDeptIds -> documentSearchDao.getOdFlowInstanceQByContent(authDeptIds, textContent),
                            adapter -> buildDocumentSearchDtoByAdapter(adapter, hintsWord));

                    Tools.log("搜索内容：" + textContent + "===部门内部搜索结束");
                }
            }
        } catch (Exception e)
        {
            // Any failure, including tokenizer errors and an unsupported row type from
            // processSearch, is logged and replaced by a generic search-failure exception, so
            // callers get no partial list.
            Tools.log(e);
            throw new NoErrorException("文档搜索失败");
        }
        // The values come from a HashMap, so the returned order follows neither ranking nor time.
        List<DocumentSearchDto> documentSearchDtoList = documentSearchDtoMap.values().stream().collect(Collectors.toList());
        Tools.log("搜索内容：" + textContent + "===搜索结束，总耗时：" + (System.currentTimeMillis() - startTime) + "ms");
        return documentSearchDtoList;
    }

    /**
     * Runs queryFunction for the given departments, wraps each row as a DocumentAdapter and adds
     * the built DTOs to the shared map, reading and advancing searchHintsTime as it goes.
     */
    public void processSearch(Map<Long, DocumentSearchDto> documentSearchDtoMap,
                              AtomicReference<Date> searchHintsTime,
                              Collection<Integer> authDeptIds,
                              Function<Collection<Integer>, List<?>> queryFunction,
                              Function<DocumentAdapter, DocumentSearchDto> dtoBuilder)
    {
        printDeptIds(authDeptIds);

        List<DocumentAdapter> adapters = queryFunction.apply(authDeptIds)
                .stream()
                .map(obj ->
                {
                    if (obj instanceof Send)
                    {
                        Send send = (Send) obj;
                        return DocumentAdapter.from(send);
                    }
                    else if (obj instanceof OdFlowInstanceQ)
                    {
                        OdFlowInstanceQ odFlowInstanceQ = (OdFlowInstanceQ) obj;
                        return DocumentAdapter.from(odFlowInstanceQ);
                    }
                    else
                    {
                        // Thrown inside the stream, so one unknown row aborts the whole search
                        // rather than being skipped.
                        throw new IllegalArgumentException("Unsupported document type: " + obj.getClass());
                    }
                })
                .collect(Collectors.toList());
        Tools.log("搜索内容：" + "===搜索结果：" + adapters.size());
        if (CollectionUtils.isNotEmpty(adapters))
        {
            adapters.stream().forEach(adapter ->
            {
                try
                {
                    // A document is added only if its id is new and either fewer than
                    // SEARCH_HINTS_LENGTH are held or it is newer than the latest accepted time.
                    // Example: with 11 held and latest time T, a document from before T is skipped
                    // and one after T is added, moving the mark to its time, so the map can still
                    // grow past 11.
                    if (documentSearchDtoMap.get(adapter.getDocumentId()) == null &&
                            (documentSearchDtoMap.size() < SEARCH_HINTS_LENGTH ||
                                    (searchHintsTime.get() == null || searchHintsTime.get().before(adapter.getTime()))))
                    {
                        DocumentSearchDto dto = dtoBuilder.apply(adapter);
                        documentSearchDtoMap.put(adapter.getDocumentId(), dto);
                        if (searchHintsTime.get() == null || searchHintsTime.get().before(adapter.getTime()))
                        {
                            searchHintsTime.set(adapter.getTime());
                        }
                    }
                } catch (Exception e)
                {
                    // A failure while building one document is logged, and only that document is
                    // left out.
                    Tools.log(e);
                }
            });
        }
    }

    /**
     * Returns null when the attachment text has no token hit (the "attach" type gets no fallback
     * snippet) or when building fails, and the caller filters those nulls out.
     */
    public DocAttachSearchDto buildAttach(Attachment attach, String fieldId, Set<String> hintsWord)
    {
        try
        {
            String content = hintsContent(attach.getTextContent(), "attach", hintsWord);
            if (StringUtils.isEmpty(content))
            {
                return null;
            }
            DocAttachSearchDto docAttachSearchDto = new DocAttachSearchDto();
            docAttachSearchDto.setFileName(attach.getFileName());
            docAttachSearchDto.setFileSize(attach.getFileSize() != null ? String.valueOf(attach.getFileSize()) : null);
            docAttachSearchDto.setContent(content);
            docAttachSearchDto.setFileNo(String.valueOf(attach.getAttachmentNo()));
            docAttachSearchDto.setFieldId(fieldId);
            docAttachSearchDto.setDownloadUrl(getAttachmentUrl(attach));
            return docAttachSearchDto;
        } catch (Exception e)
        {
            Tools.log(e);
            return null;
        }
    }

    /**
     * Builds the body-text entry from a snippet the caller has already computed; the file number
     * is the fixed marker "text", and the size stays unset when the document has no text.
     */
    public DocAttachSearchDto buildDocText(OfficeDocument document, String fieldId, String hintsContent)
    {
        try
        {
            DocumentText text = document.getText();
            DocAttachSearchDto docAttachSearchDto = new DocAttachSearchDto();
            docAttachSearchDto.setFileName(document.getTitle());
            if (text != null)
            {
                docAttachSearchDto.setFileSize(text.getFileSize() != null ? String.valueOf(text.getFileSize()) : null);
            }
            docAttachSearchDto.setContent(hintsContent);
            docAttachSearchDto.setFileNo("text");
            docAttachSearchDto.setFieldId(fieldId);
            docAttachSearchDto.setDownloadUrl(getDocTextUrl(document));
            return docAttachSearchDto;
        } catch (Exception e)
        {
            Tools.log(e);
            return null;
        }
    }

    /**
     * Attachment entries with hits come first, and the body-text entry, when the document has
     * text, is appended last. The DTO is created outside the try, so on an error the caller still
     * gets it with whatever fields were set before the failure.
     */
    public DocumentSearchDto buildDocumentSearchDtoByAdapter(DocumentAdapter adapter,
                                                             Set<String> hintsWord)
    {
        Tools.log("开始组装文档：" + adapter.getTitle());
        DocumentSearchDto documentSearchDto = new DocumentSearchDto();
        try
        {
            String textContent = null;
            Boolean hasText = adapter.getDocument().getText() != null;
            if (hasText)
            {
                textContent = hintsContent(adapter.getDocument().getText().getTextContent(), "text", hintsWord);
            }

            List<DocAttachSearchDto> docAttachSearchDtoList = new ArrayList<>();
            documentSearchDto.setTitle(adapter.getTitle());
            documentSearchDto.setSource(adapter.getSource());
            documentSearchDto.setTime(adapter.getTime());
            documentSearchDto.setContent(textContent);
            documentSearchDto.setDocumentId(adapter.getDocumentId());
            // The same field id is stamped on every attachment and text entry of this document.
            String fieldId = "od:" + adapter.getInstanceId();
            if (CollectionUtils.isNotEmpty(adapter.getDocument().getAttachments()))
            {
                adapter.getDocument().getAttachments().stream()
                        .map(attach -> buildAttach(attach, fieldId, hintsWord))
                        .filter(Objects::nonNull)
                        .forEach(docAttachSearchDtoList::add);
            }

            if (hasText)
            {
                Optional.ofNullable(buildDocText(adapter.getDocument(), fieldId, textContent))
                        .ifPresent(docAttachSearchDtoList::add);
            }
            documentSearchDto.setKbFileList(docAttachSearchDtoList);
        } catch (Exception e)
        {
            Tools.log(e);
        }
        return documentSearchDto;
    }

    /**
     * Extracts snippets around the first occurrence of each token, merges overlapping windows and
     * joins them with ellipsis markers; returns null for empty content.
     */
    public String hintsContent(String content, String type, Set<String> hintsWord)
    {
        if (StringUtils.isEmpty(content))
        {
            return null;
        }
        int length = content.length();
        List<Point> res = new ArrayList<>();

        for (String word : hintsWord)
        {
            // Only the first occurrence of each token counts.
            int idx = content.indexOf(word);

            if (idx > -1)
            {
                // The window is [idx - 50, idx + 100), clamped to the content. Example: with
                // length 300, a hit at 120 gives (70, 220) and a hit at 20 gives (0, 120).
                int start = idx - HINTS_LENGTH < 0 ? 0 : idx - HINTS_LENGTH;
                int end = idx + 2 * HINTS_LENGTH > length ? length : idx + 2 * HINTS_LENGTH;

                res.add(new Point(start, end));
            }
        }
        res = mergeScope(res);
        int reSize = res.size();

        StringBuilder sb = new StringBuilder();
        //为0，取前100
        if (reSize == 0)
        {
            // Body text with no hit still gets a leading excerpt so the result shows something;
            // attachments return null and are dropped.
            if (type.equals("text"))
            {
                if (length > 2 * HINTS_LENGTH)
                {
                    sb.append(content, 0, 2 * HINTS_LENGTH)
                            .append("......(摘要)");
                }
                else
                {
                    sb.append(content);
                }
                return sb.toString();
            }
            else
            {
                return null;
            }
        }

        // The first segment gets a leading marker unless it starts at 0, inner joins get a plain
        // "......", and the last segment gets a trailing marker unless it reaches the end.
        // Example: length 300 with one window (70, 220) gives "(摘要)......" plus content[70, 220)
        // plus "......(摘要)".
        for (int i = 0; i < reSize; i++)
        {
            Point point = res.get(i);
            sb.append(
                            i == 0 && point.x != 0 ? "(摘要)......" : ""
                    )
                    .append(content, point.x, point.y)
                    .append(
                            i == reSize - 1 ? point.y == length ? "" : "......(摘要)" : "......"
                    );
        }
        return sb.toString();
    }

    /**
     * Splits the raw query on spaces, '|', '-', '(' and ')', drops blank pieces and unions the
     * tokens the full-text engine returns for each piece; duplicate tokens collapse in the set.
     */
    public Set<String> getTokens(String hintsWord) throws Exception
    {
        FullTextEngine engine = PersistenceManager.getManager("").getFullTextIndexEngine();

        return Arrays.stream(hintsWord.split("[ |\\-()]"))
                .filter(StringUtils::isNotBlank)
                .flatMap(s -> engine.queryToken(s).stream())
                .collect(Collectors.toSet());
    }

    /**
     * Sorts the input list in place by start and merges windows that overlap or are separated by
     * at most one character; lists with fewer than two windows are returned unchanged and
     * unsorted.
     */
    private List<Point> mergeScope(List<Point> sourPoints)
    {
        if (sourPoints.size() < 2)
        {
            return sourPoints;
        }

        sourPoints.sort(Comparator.comparingInt(o -> o.x));

        List<Point> res = new ArrayList<>();

        Point tmp = sourPoints.get(0);

        for (int i = 1; i < sourPoints.size(); i++)
        {
            Point point = sourPoints.get(i);

            // Merges when the next start is at most tmp.y + 1. Example: (0, 100) and (101, 200)
            // become (0, 200), while (0, 100) and (102, 200) stay apart.
            if (tmp.y + 2 > point.x)
            {
                // Because the list is sorted, tmp.x never exceeds point.x, so the merged start
                // stays tmp's.
                int x = tmp.x > point.x ? point.x : tmp.x;
                int y = tmp.y > point.y ? tmp.y : point.y;
                tmp = new Point(x, y);
            }
            else
            {
                res.add(tmp);
                tmp = point;
            }
            // The pending window is flushed after the last element, since the loop otherwise only
            // adds a window when a gap follows it.
            if (i == sourPoints.size() - 1)
            {
                res.add(tmp);
            }
        }
        return res;
    }

    /**
     * Logs each department id the search is scoped to, or a single note when none are given.
     */
    public void printDeptIds(Collection<Integer> deptIds)
    {
        if (CollectionUtils.isNotEmpty(deptIds))
        {
            deptIds
                    .stream()
                    .forEach(
                            deptId ->
                                    Tools.log("拥有权限的部门：" + deptId));
        }
        else
        {
            Tools.log("部门ID为空");
        }
    }

    public String getAttachmentUrl(Attachment attach)
    {
        // Relative download path built from the attachment's encoded id and attachment number.
        return "/attachment/" + attach.getEncodedId() + "/" + attach.getAttachmentNo();
    }

    public String getDocTextUrl(OfficeDocument document)
    {
        // Relative download path for the body text, using the encoded document id.
        return "/ods/document/" + OfficeDocument.encodeId(document.getDocumentId()) + "/text/down";
    }
}
