/*
 * Analyses one office document for the current department's hot words. It counts hits across the
 * title, body text, attachment names and attachment text, and builds HTML excerpts with the hits
 * marked. The page endpoint and the JSON endpoint load the document the same way and fill the
 * shared res object through commonInitData. tag decides whether counting, excerpts or both run.
 * Because counting may pick a default word, and the word list is cached on first use, counting
 * must run before excerpts.
 */
package com.jalderia.ods.hotwords;

import com.jalderia.ods.document.DocumentText;
import com.jalderia.ods.document.OfficeDocument;
import com.jalderia.platform.attachment.Attachment;
import com.jalderia.platform.commons.Tools;
import com.jalderia.platform.login.UserOnlineInfo;

import java.awt.Point;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.SortedSet;
import java.util.stream.Collectors;

import net.cyan.arachne.annotation.Json;
import net.cyan.arachne.annotation.NotSerialized;
import net.cyan.arachne.annotation.Service;
import net.cyan.commons.util.CollectionUtils;
import net.cyan.commons.util.StringUtils;
import net.cyan.nest.annotation.Inject;

@Service
public class HotWordsService {
    /**
     * tag values that enable counting (1, 2) and excerpts (1, 3), per the tag comment below.
     */
    private static final List<Integer> COUNT_WORDS = Arrays.asList(1, 2);
    private static final List<Integer> COUNT_AREA = Arrays.asList(1, 3);

    private static final String DOC_PREVIEW_URL = "/ods/document/{0}/html/show";
    private static final String ATTA_PREVIEW_URL = "/attachment/{0}/{1}";
    private static final String HOT_WORDS_PAGE = "/ods/hotwords/hotWords.ptl";

    @Inject
    private HotWordsDao wordDao;
    @Inject
    private UserOnlineInfo userOnlineInfo;

    /**
     * Cached dept word rows, loaded once per instance by getWords.
     */
    private List<Map<String, Object>> words;

    /**
     * The selected hot word; empty means all words, and initWordStat may fill it with the most-hit
     * word.
     */
    private String word;

    private Long documentId;

    private Boolean query;

    /**
     * tag 说明：
     * 1. 统计热词出现次数并列出热词命中内容
     * 2. 只统计热词出现次数
     * 3. 只列出热词命中内容
     */
    private Integer tag;

    /**
     * Accumulates title, legend and excerpt data; both endpoints fill this same object.
     */
    private RespResult<Map<String, Object>> res = new RespResult<>();

    private List<String> hotWords;

    public HotWordsService() {
        // With query false the page endpoint returns the bare template; tag 1 enables both
        // counting and excerpts.
        this.query = false;
        this.tag = 1;
    }

    public Long getDocumentId() {
        return documentId;
    }

    public void setDocumentId(Long documentId) {
        this.documentId = documentId;
    }

    public String getWord() {
        return word;
    }

    public void setWord(String word) {
        this.word = word;
    }

    public Boolean getQuery() {
        return query;
    }

    public void setQuery(Boolean query) {
        this.query = query;
    }

    public Integer getTag() {
        return tag;
    }

    public void setTag(Integer tag) {
        this.tag = tag;
    }

    public RespResult<Map<String, Object>> getRes() {
        return res;
    }

    @NotSerialized
    private List<Map<String, Object>> getWords() throws Exception {
        if (words == null) {
            words = wordDao.queryWords(userOnlineInfo.getDeptId());
        }
        return words;
    }

    /**
     * Cached after the first call: all the department's words when no word is selected, otherwise
     * only the selected word, so word must be settled before the first call.
     */
    @NotSerialized
    private List<String> getHotWords() throws Exception {
        if (hotWords == null) {
            if (StringUtils.isEmpty(word)) {
                hotWords = getWords().stream().map(w -> String.valueOf(w.get("word"))).collect(Collectors.toList());
            } else {
                hotWords = Collections.singletonList(word);
            }
        }
        return hotWords;
    }

    /**
     * 文件查阅 - 热词分析
     */
    @Service(url = "/ods/hotwords/hotWordsPage")
    public String hotWordsPage() throws Exception {
        // A plain page load skips all analysis; data is built only when query is true.
        if (!query) {
            return HOT_WORDS_PAGE;
        }
        OfficeDocument document = wordDao.queryDoc(documentId);
        SortedSet<Attachment> attachments = document.getAttachments();
        // An empty list lets the analysis loop over attachments without a null check.
        List<Attachment> attachmentList = Collections.emptyList();
        if (CollectionUtils.isNotEmpty(attachments)) {
            attachmentList = new ArrayList<>(attachments);
        }
        res.setTitle(document.getTitle());
        commonInitData(document, attachmentList);
        return HOT_WORDS_PAGE;
    }

    @Service(url = "/ods/hotwords/queryData")
    @Json
    public RespResult<Map<String, Object>> queryData() throws Exception {
        OfficeDocument document = wordDao.queryDoc(documentId);
        SortedSet<Attachment> attachments = document.getAttachments();
        List<Attachment> attachmentList = Collections.emptyList();
        if (CollectionUtils.isNotEmpty(attachments)) {
            attachmentList = new ArrayList<>(attachments);
        }
        commonInitData(document, attachmentList);
        return res;
    }

    /**
     * Nothing is filled when the department has no hot words. Counting runs before excerpts, so a
     * word it picks narrows the excerpts to that word.
     */
    private void commonInitData(OfficeDocument document, List<Attachment> attachmentList) throws Exception {
        if (CollectionUtils.isNotEmpty(getWords())) {
            if (COUNT_WORDS.contains(getTag())) {
                initWordStat(document, attachmentList);
            }
            if (COUNT_AREA.contains(getTag())) {
                initWordArea(document, attachmentList);
            }
        }
    }

    /**
     * Adds hit counts per wordId from the title, body and each attachment's name and text. It then
     * writes one legend entry per word with hits, plus a total entry when there are two or more.
     */
    private void initWordStat(OfficeDocument document, List<Attachment> attachmentList) throws Exception {
        DocumentText text = document.getText();
        Map<String, Integer> wordMap = new HashMap<>();
        // 统计标题中热词
        countHit(document.getTitle(), wordMap);
        if (text != null) {
            // 统计正文中热词
            countHit(getText(text), wordMap);
        }
        // 统计附件中热词
        for (Attachment attachment : attachmentList) {
            countHit(attachment.getAttachmentName(), wordMap);
            countHit(getText(attachment), wordMap);
        }
        if (CollectionUtils.isEmpty(wordMap)) {
            return;
        }
        int total = 0;
        Map.Entry<String, Integer> entry = null;
        // 默认选中一个热词
        if (word == null) {
            // With no selected word, the word with the highest summed count becomes the default;
            // when counts tie, the entry the stream returns from the HashMap is used.
            entry = wordMap.entrySet().stream().max(Comparator.comparingInt(Map.Entry::getValue)).get();
        }
        for (Map<String, Object> map : getWords()) {
            String wordId = String.valueOf(map.get("wordId"));
            String curWord = String.valueOf(map.get("word"));
            // Words never counted because every content was empty count as 0.
            Integer wordCount = Optional.ofNullable(wordMap.get(wordId)).orElse(0);
            total += wordCount;
            if (entry != null && entry.getKey().equals(wordId)) {
                word = curWord;
            }
            boolean selected = curWord.equals(word);
            // Words with zero hits are left out of the legend.
            if (wordCount > 0) {
                res.initLegendList(curWord, wordCount, selected);
            }
        }
        // Example: counts A=3, B=1 give legend A and B, sorted, then an entry "" with total 4,
        // selected only when word is "".
        if (res.getLegendList() != null && res.getLegendList().size() > 1) {
            res.legendListSort();
            res.initLegendList("", total, "".equals(word));
        }
    }

    /**
     * Returns plain text for a DocumentText or an Attachment and null for anything else.
     * Extraction errors are logged with the item's ids and turned into null, so one unreadable
     * attachment does not stop the analysis.
     */
    public String getText(Object target) throws Exception {
        try {
            if (target instanceof DocumentText) {
                return ((DocumentText) target).getTextContent();
            }
            if (!(target instanceof Attachment)) {
                return null;
            }
            return ((Attachment) target).getTextContent();
        } catch (Exception e) {
            String log;
            if (target instanceof DocumentText) {
                log = "textId:" + ((DocumentText) target).getTextId();
            } else {
                Attachment attachment = (Attachment) target;
                log = "attachmentId: " + attachment.getAttachmentId() + ", attachmentNo:" + attachment.getAttachmentNo();
            }
            Tools.log(log + " getText failed ", e);
            return null;
        }
    }

    /**
     * Builds one excerpt entry for the document itself and one per attachment. Each entry holds a
     * title, a content excerpt and a preview URL, and attachment entries also hold the extension;
     * an entry is kept only if its title or content has a hit.
     */
    private void initWordArea(OfficeDocument document, List<Attachment> attachmentList) throws Exception {
        DocumentText text = document.getText();
        List<Map<String, Object>> data = new ArrayList<>();
        Map<String, Object> map = new HashMap<>(3);
        // Title excerpts use a 20-char window and the 【正文】 prefix; content excerpts use 40 chars
        // and no prefix.
        boolean titleHint = hintWords(map, "title", document.getTitleText(), getHotWords(), "【正文】", 20);
        boolean contentHint = false;
        if (text != null) {
            contentHint = hintWords(map, "content", getText(text), getHotWords(), "", 40);
            // The document preview URL is added only when body text exists, since the preview
            // shows the body.
            map.put("url", MessageFormat.format(DOC_PREVIEW_URL, document.getEncodedId()));
        }
        if (contentHint || titleHint) {
            data.add(map);
        }
        for (Attachment attachment : attachmentList) {
            // A fresh map per attachment, because the previous one may already be in data.
            map = new HashMap<>(4);
            contentHint = hintWords(map, "content", getText(attachment), getHotWords(), "", 40);
            titleHint = hintWords(map, "title", attachment.getAttachmentName(), getHotWords(), "【附件】", 20);
            if (!contentHint && !titleHint) {
                continue;
            }
            map.put("url", MessageFormat.format(ATTA_PREVIEW_URL, attachment.getEncodedId(), attachment.getAttachmentNo()));
            map.put("extName", attachment.getExtName());
            data.add(map);
        }
        res.setData(data);
    }

    /**
     * Counts non-overlapping, case-sensitive occurrences of each word and adds them to any earlier
     * count for its wordId. Example: "aaaa" with word "aa" counts 2, because the search resumes
     * after each match.
     */
    private void countHit(String content, Map<String, Integer> wordMap) throws Exception {
        if (StringUtils.isEmpty(content)) {
            return;
        }
        for (Map<String, Object> w : getWords()) {
            int formIdx = 0;
            int count = 0;
            String str = String.valueOf(w.get("word"));
            while ((formIdx = content.indexOf(str, formIdx)) != -1) {
                formIdx = formIdx + str.length();
                count++;
            }
            wordMap.merge(String.valueOf(w.get("wordId")), count, (a, b) -> a + b);
        }
    }

    /**
     * @param resultMap   键值容器
     * @param key         结果在resultMap中的键
     * @param content     要查找热词的内容
     * @param condWord    热词条件
     * @param summary     摘要前缀，如【正文】、【附件】
     * @param fragmentLen 截取范围为命中热词前fragmentLen长度至其后2*fragmentLen长度
     * @return 是否命中热词
     */
    private boolean hintWords(Map<String, Object> resultMap, String key, String content, List<String> condWord, String summary, int fragmentLen) {
        if (StringUtils.isEmpty(content)) {
            return false;
        }
        // 命中热词的截取范围集合
        List<Point> res = new ArrayList<>();
        int length = content.length();
        List<String> validCond = new ArrayList<>(condWord.size());
        for (String word : condWord) {
            int idx = content.indexOf(word);
            if (idx > -1) {
                int start = (idx - fragmentLen) < 0 ? 0 : idx - fragmentLen;
                int end = (idx + 2 * fragmentLen) > length ? length : idx + 2 * fragmentLen;
                res.add(new Point(start, end));
                validCond.add(word);
            }
        }
        // Windows are merged so overlapping text appears only once.
        res = mergeScope(res);
        int reSize = res.size();
        StringBuilder sb = new StringBuilder(summary);
        // 不存在任何热词，取一定范围内容作为摘要
        if (reSize == 0) {
            // No hits: falls back to the first 3*fragmentLen chars, marked as a summary, and
            // reports false; resultMap still gets this text.
            if (length > 3 * fragmentLen) {
                sb.append(content, 0, 3 * fragmentLen).append("......(摘要)");
            } else {
                sb.append(content);
            }
            resultMap.put(key, escapeHtml(sb.toString()));
            return false;
        }
        for (int i = 0; i < reSize; i++) {
            Point point = res.get(i);
            // "(摘要)......" is added before the first window unless it starts at 0, "......" goes
            // between windows, and "......(摘要)" goes after the last unless it reaches the end.
            sb.append(i == 0 && (point.x != 0) ? "(摘要)......" : "")
                    .append(content, point.x, point.y)
                    .append(i == (reSize - 1) ? (point.y == length ? "" : "......(摘要)") : "......");
        }
        // Text is escaped before spans are added, so only the inserted markup is live HTML. Each
        // word is escaped the same way so it still matches text that went through escaping.
        String hintContent = escapeHtml(sb.toString());
        for (String validWord : validCond) {
            String escapedWord = escapeHtml(validWord);
            hintContent = hintContent.replace(escapedWord, "<span class=\"color-F0422C\">" + escapedWord + "</span>");
        }
        resultMap.put(key, hintContent);
        return true;
    }

    /**
     * Same five-character escaping as in the CRUD; the input must not be null.
     */
    private static String escapeHtml(String s) {
        StringBuilder out = new StringBuilder(s.length());
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            switch (c) {
                case '&': out.append("&amp;"); break;
                case '<': out.append("&lt;"); break;
                case '>': out.append("&gt;"); break;
                case '"': out.append("&quot;"); break;
                case '\'': out.append("&#39;"); break;
                default: out.append(c);
            }
        }
        return out.toString();
    }

    /**
     * 文本摘要范围区间合并
     */
    private List<Point> mergeScope(List<Point> sourPoints) {
        // Zero or one window needs no merging.
        if (sourPoints.size() < 2) {
            return sourPoints;
        }
        sourPoints.sort(Comparator.comparingInt(o -> o.x));
        List<Point> res = new ArrayList<>();
        Point tmp = sourPoints.get(0);
        for (int i = 1; i < sourPoints.size(); i++) {
            Point point = sourPoints.get(i);
            // 取并集
            if (tmp.y + 2 > point.x) {
                // 分别取x y 最小最大值
                int x = tmp.x > point.x ? point.x : tmp.x;
                // A window fully inside the current one keeps the larger end.
                int y = tmp.y > point.y ? tmp.y : point.y;
                tmp = new Point(x, y);
            } else {
                res.add(tmp);
                tmp = point;
            }
            // The window still open after the last comparison is added here.
            if (i == sourPoints.size() - 1) {
                res.add(tmp);
            }
        }
        return res;
    }
}
