/*
 * Runs one search across office documents, mail, menus and users, and returns the query page
 * template that renders the results. search() is the entry point: with query false it only
 * prepares empty legend tabs for each target type; with query true it trims the condition, applies
 * paging and calls the doSearch method for each selected type, and each one fills a RespResult in
 * the shared results map keyed by SearchType name. Document and mail searches first count hits per
 * subtype through getTypeCount, pick a subtype, and load a page only for that subtype. Rows are
 * maps whose title and content snippets come from hintWords, which cuts fragments around the
 * tokenized condition words, merges close ranges, escapes them for HTML and highlights the
 * matches. Each fetch sets the dao's page number and size just before it runs and reads
 * dao.getTotalCount() right after, so those calls must stay next to the fetch they belong to.
 */
package com.jalderia.oa.superquery;

import com.jalderia.im.entitys.ImUserConfig;
import com.jalderia.oa.mail.Mail;
import com.jalderia.ods.document.DocumentText;
import com.jalderia.ods.document.OfficeDocument;
import com.jalderia.ods.flow.OdWorkSheetItem;
import com.jalderia.ods.flow.OdWorkSheetItemList;
import com.jalderia.platform.annotation.AuthDeptIds;
import com.jalderia.platform.attachment.Attachment;
import com.jalderia.platform.commons.Sex;
import com.jalderia.platform.commons.SystemException;
import com.jalderia.platform.commons.Tools;
import com.jalderia.platform.login.UserOnlineInfo;
import com.jalderia.platform.message.comet.CometService;

import java.awt.Point;
import java.sql.Date;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.SortedSet;
import java.util.concurrent.atomic.AtomicReference;
import java.util.stream.Collectors;

import net.cyan.arachne.annotation.NotSerialized;
import net.cyan.arachne.annotation.Service;
import net.cyan.commons.util.CollectionUtils;
import net.cyan.commons.util.DateUtils;
import net.cyan.commons.util.ExceptionUtils;
import net.cyan.commons.util.Null;
import net.cyan.commons.util.StringUtils;
import net.cyan.crud.OrderBy;
import net.cyan.crud.OrderType;
import net.cyan.nest.annotation.Inject;
import net.cyan.thunwind.PersistenceManager;
import net.cyan.thunwind.fulltext.FullTextEngine;

@SuppressWarnings("unused")
@Service
public class SuperQuery
{
    /**
     * Department scope for sent-document search. In getTypeCount a null collection still counts
     * sends, with null passed to the dao. An empty collection skips the count, and it denies
     * access when SEND is the selected subtype.
     */
    @AuthDeptIds(app = "super_query_send")
    private Collection<Integer> sendListDeptIds;

    /**
     * Department scope for received-document search. Counts run only when this is non-empty; null
     * or empty denies access when RECEIVE is selected.
     */
    @AuthDeptIds(app = "super_query_receive")
    private Collection<Integer> receiveListDeptIds;

    /**
     * Department scope for department-document search, with the same non-empty rule as the
     * received scope.
     */
    @AuthDeptIds(app = "super_query_dept")
    private Collection<Integer> deptListDeptIds;

    /**
     * Department scope for user search. Null or a non-empty collection grants access; only an
     * empty collection sets auth to false.
     */
    @AuthDeptIds(app = "super_query_user")
    private Collection<Integer> userListDeptIds;

    @Inject
    private UserOnlineInfo userOnlineInfo;

    @Inject
    private SuperQueryDao dao;

    @Inject
    private CometService cometService;

    /**
     * Raw search text. getCondSet, getSearchCond and search() all dereference it, so it must be
     * non-null when a query runs.
     */
    private String condition;

    /**
     * Tokenized condition words, built once by getCondSet and then cached. Changing condition
     * afterwards does not rebuild it.
     */
    private Set<String> condSet;

    /**
     * Lower time bound; it is passed to every document and mail count and fetch.
     */
    private Date startDate;

    /**
     * Upper time bound, used in the same calls as startDate.
     */
    private Date endDate;

    /**
     * Every value without its own switch case, ALL included, falls into the default branch of
     * search() and runs all four searches.
     */
    private SearchType searchType = SearchType.ALL;

    /**
     * Selected document tab. If it is null, doSearchDoc picks the first subtype with hits and
     * falls back to PERSONAL.
     */
    private DocQueryType docQueryType;

    /**
     * Selected mail tab. If it is null, doSearchEmail picks the first subtype with hits and falls
     * back to RECEIVED.
     */
    private MailQueryType mailQueryType;

    //前端渲染时选中的类型
    private SearchType selectedType;

    /**
     * Cached from searchType on the first getTargetTypes call; later changes to searchType do not
     * refresh it.
     */
    private SearchType[] targetTypes;
    /**
     * 各类型的查询结果
     */
    private Map<String,RespResult<Map<String,Object>>> results;

    /**
     * 模糊查询
     */
    private boolean fuzzy;

    /**
     * Sized to the number of simple search types; getRes adds entries lazily as they are needed.
     */
    public SuperQuery()
    {
        results = new HashMap<>(SearchType.getAllSimpleType().length);
    }

    public String getCondition()
    {
        return condition;
    }

    public void setCondition(String condition)
    {
        this.condition = condition;
    }

    @NotSerialized
    public Set<String> getCondSet()
    {
        // The condition is split on space, '|', '-', '(' and ')'. Blank pieces are dropped, each
        // remaining piece goes through the full-text engine's tokenizer, and the tokens are merged
        // into a set, so duplicates collapse. Example: "plan-draft (final)" splits into "plan",
        // "draft" and "final", and each of those is tokenized.
        if ( condSet == null )
        {
            try
            {
                FullTextEngine engine = PersistenceManager.getManager("").getFullTextIndexEngine();
                condSet = Arrays.stream(condition.split("[ |\\-()]"))
                        .filter(StringUtils::isNotBlank)
                        .flatMap(s -> engine.queryToken(s).stream())
                        .collect(Collectors.toSet());
            }
            catch (Exception ex)
            {
                // Tokenizer failures are handed to ExceptionUtils.wrapException; condSet is only
                // assigned when the stream completes.
                ExceptionUtils.wrapException(ex);
            }
        }
        return condSet;

    }

    public Date getStartDate()
    {
        // Returns a plain null when Null.isNull reports the value as null, so callers and the dao
        // see null.
        return Null.isNull(startDate)?null : startDate;
    }

    public void setStartDate(Date startDate)
    {
        this.startDate = startDate;
    }

    public Date getEndDate()
    {
        // Same null mapping as getStartDate.
        return Null.isNull(endDate)?null : endDate;
    }

    public void setEndDate(Date endDate)
    {
        this.endDate = endDate;
    }

    public Map<String, RespResult<Map<String, Object>>> getResults()
    {
        return results;
    }

    public void setResults(Map<String, RespResult<Map<String, Object>>> results)
    {
        this.results = results;
    }

    public SearchType getSearchType()
    {
        return searchType;
    }

    public void setSearchType(SearchType searchType)
    {
        this.searchType = searchType;
    }

    public DocQueryType getDocQueryType()
    {
        return docQueryType;
    }

    public void setDocQueryType(DocQueryType docQueryType)
    {
        this.docQueryType = docQueryType;
    }

    public MailQueryType getMailQueryType()
    {
        return mailQueryType;
    }

    public void setMailQueryType(MailQueryType mailQueryType)
    {
        this.mailQueryType = mailQueryType;
    }

    public SearchType getSelectedType()
    {
        return selectedType;
    }

    public void setSelectedType(SearchType selectedType)
    {
        this.selectedType = selectedType;
    }

    private Boolean query = false;

    public Boolean getQuery()
    {
        return query;
    }

    public void setQuery(Boolean query)
    {
        this.query = query;
    }

    public boolean isFuzzy()
    {
        return fuzzy;
    }

    public void setFuzzy(boolean fuzzy)
    {
        this.fuzzy = fuzzy;
    }

    @NotSerialized
    public String getSearchCond()
    {
        // Lower-cases the condition and wraps it in '%' for pattern matching in the menu and user
        // queries; "Plan" becomes "%plan%".
        return "%" + condition.toLowerCase() + "%";
    }

    public SearchType[] getAllType()
    {
        return SearchType.values();
    }

    public SearchType[] getTargetTypes() throws Exception
    {
        if ( targetTypes == null )
        {
            targetTypes = searchType.getTargetType();
        }
        return targetTypes;
    }

    public int getCount(SearchType searchType)
    {
        // Expects results to already hold an entry for the type, that is, after search has filled
        // it.
        return results.get(searchType.name()).getAllCount();
    }

    public boolean isSelected(SearchType type) throws Exception
    {
        // Picks the first target type with any hits, or else the first target type, and keeps that
        // choice for later calls. Every target type needs an entry in results before this runs.
        if ( selectedType == null )
        {
            selectedType = Arrays.stream(getTargetTypes())
                    .filter(s -> results.get(s.name()).getAllCount() > 0)
                    .findFirst().orElseGet(() -> targetTypes[0]);
        }
        return selectedType.equals(type);
    }

    private RespResult<Map<String,Object>> getRes(SearchType type)
    {
        // Get-or-create, so callers can set paging or auth on a type before any search has filled
        // it.
        RespResult<Map<String, Object>> result = results.get(type.name());
        if(result == null) {
            result = new RespResult<>(type);
            results.put(type.name(), result);
        }
        return result;
    }

    private void initPageData(Integer pageNo, Integer pageSize) throws Exception
    {
        // Paging is applied only when both values are given; otherwise each RespResult keeps its
        // own page settings.
        if ( !Null.isNull(pageNo) && !Null.isNull(pageSize))
        {
            for (SearchType type : getTargetTypes() )
            {
                getRes(type).setPageNo(pageNo);
                getRes(type).setPageSize(pageSize);
            }
        }
    }

    @Service(url = "/oa/superquery/turnToSearch")
    public String search(Integer pageNo, Integer pageSize) throws Exception
    {
        if ( searchType == null )
        {
            throw new SystemException("searchType cannot be null");
        }
        // When query is false, no search runs and only the tab scaffolding is prepared.
        if ( query )
        {
            // Trimming here means getCondSet and getSearchCond later see the trimmed text.
            condition = condition.trim();
            initPageData(pageNo,pageSize);
            switch (searchType)
            {
                case DOCUMENT_EMAIL :
                    doSearchDoc();
                    doSearchEmail();
                    break;
                case DOCUMENT :
                    doSearchDoc();
                    break;
                case EMAIL :
                    doSearchEmail();
                    break;
                case MENU:
                    doSearchMenu();
                    break;
                case USER:
                    doSearchUsers();
                    break;
                default :
                    doSearchDoc();
                    doSearchEmail();
                    doSearchMenu();
                    doSearchUsers();
                    break;
            }
        }
        else
        {
            // Legend entries get a null count so the tabs can render before anything has been
            // searched; the user tab also gets its access flag.
            Arrays.stream(getTargetTypes()).forEach(
                    type ->
                    {
                        RespResult<Map<String, Object>> res = getRes(type);
                        switch (type)
                        {
                            case DOCUMENT:
                                Arrays.stream(DocQueryType.values())
                                        .forEach(docType ->
                                                    res.initLegendList(docType.getName(), docType.name(), null));
                                break;
                            case EMAIL:
                                Arrays.stream(MailQueryType.values())
                                        .forEach(mailType ->
                                                    res.initLegendList(mailType.getName(), mailType.name(), null));
                                break;
                            case USER:
                                res.setAuth(userListDeptIds == null || userListDeptIds.size() > 0);
                                break;
                            default:
                                break;
                        }
                    }
            );
        }
        return "/oa/superquery/querypage.ptl";
    }

    /**
     * 公文查询：个人、部门、发文、收文
     */
    private void doSearchDoc() throws Exception
    {
        // Documents use a default page size of 10.
        RespResult<Map<String, Object>> docData = getRes(SearchType.DOCUMENT);
        docData.setDefPageSize(10);
        // Counts for every permitted subtype are loaded before any list, so the tabs show totals
        // even though only one page is fetched.
        Map<String,Integer> typeCount = getTypeCount(SearchType.DOCUMENT.name(),docData);
        // AtomicReference serves as a mutable accumulator that the lambda can update.
        AtomicReference<Integer> allCount = new AtomicReference<>(0);
        Arrays.stream(DocQueryType.values()).forEach(
                type ->
                {
                    Integer count = typeCount.get(type.name());
                    if ( count != null && count > 0 )
                    {
                        allCount.updateAndGet(v -> v + count);
                        // The first subtype in enum order with hits becomes the tab, unless a tab
                        // was already selected.
                        if ( docQueryType == null )
                        {
                            docQueryType = type;
                        }
                    }
                    docData.initLegendList(type.getName(),type.name(),count);
                });
        docData.setAllCount(allCount.get());
        // A null tab here means no subtype had hits, so PERSONAL is selected and nothing is
        // loaded. Otherwise data loads only if the selected tab has hits. Example: counts
        // PERSONAL=0 and DEPT=3 select DEPT, set allCount to 3 and load the DEPT page. A
        // preselected SEND tab with 0 hits leaves the data empty.
        if ( docQueryType == null )
        {
            docQueryType = DocQueryType.PERSONAL;
        }
        else if ( Optional.ofNullable(typeCount.get(docQueryType.name())).orElse(0) > 0 )
        {
            initDoc(docData,docQueryType);
        }
    }

    private void initDoc(RespResult<Map<String, Object>> docData, DocQueryType type) throws Exception
    {
        // Each subtype fills data and total from its own source; any other value throws.
        switch (type)
        {
            case PERSONAL:
                initPersonalDoc(docData);
                break;
            case DEPT:
                initDeptDoc(docData);
                break;
            case SEND:
                initSendDoc(docData);
                break;
            case RECEIVE:
                initReceiveDoc(docData);
                break;
            default:
                throw new SystemException("undefined type");
        }
    }

    private void initPersonalDoc(RespResult<Map<String, Object>> res) throws Exception
    {
        // Paging comes from the RespResult, and rows are sorted newest received first. Each row
        // holds stepId, type, time and the highlighted document fields.
        OdWorkSheetItemList odWorkSheetItemList = initOdWorkSheetItemList();
        odWorkSheetItemList.setPageNo(res.getPageNo());
        odWorkSheetItemList.setPageSize(res.getPageSize());
        odWorkSheetItemList.setOrderBy(new OrderBy("receiveTime", OrderType.desc));
        List<Map<String, Object>> resultList = new ArrayList<>();
        for (OdWorkSheetItem odWorkSheetItem : odWorkSheetItemList.getList())
        {
            Map<String, Object> map = new HashMap<>();
            map.put("stepId", odWorkSheetItem.getStepId());
            map.put("type", odWorkSheetItem.getOd().getType());
            map.put("time", DateUtils.toString(odWorkSheetItem.getReceiveTime()));
            docHitWords(map,odWorkSheetItem.getOd().getDocument());
            resultList.add(map);
        }
        res.setData(resultList);
        res.setTotal(odWorkSheetItemList.getTotalCount());
    }

    private OdWorkSheetItemList initOdWorkSheetItemList() throws Exception
    {
        // A fresh bean is configured with the same filters for both the PERSONAL count (loadCount)
        // and the page listing, so the count and the page match.
        OdWorkSheetItemList odWorkSheetItemList = Tools.getBean(OdWorkSheetItemList.class);
        odWorkSheetItemList.setTime_start(startDate);
        odWorkSheetItemList.setTime_end(endDate);
        odWorkSheetItemList.setType("all");
        odWorkSheetItemList.setSpecialText(condition);
        odWorkSheetItemList.setFuzzy(fuzzy);
        return odWorkSheetItemList;
    }

    private void initDeptDoc(RespResult<Map<String, Object>> res) throws Exception
    {
        // Department fetches use deptListDeptIds as scope. The total is read immediately after the
        // fetch.
        dao.setPageNo(res.getPageNo());
        dao.setPageSize(res.getPageSize());
        res.setData(dao.getOdInstances(condition,deptListDeptIds,startDate,endDate,fuzzy).stream().map(
                instance ->
                {
                    Map<String, Object> map = new HashMap<>();
                    docHitWords(map,instance.getDocument());
                    map.put("time", DateUtils.toString(instance.getStartTime()));
                    map.put("instanceId", instance.getInstanceId());
                    return map;
                }
        ).collect(Collectors.toList()));
        res.setTotal(dao.getTotalCount());
    }

    private void initReceiveDoc(RespResult<Map<String, Object>> res) throws Exception
    {
        dao.setPageNo(res.getPageNo());
        dao.setPageSize(res.getPageSize());
        // Rows carry the receive id, the send time and the state's enum name.
        res.setData(dao.getReceiveBases(condition,receiveListDeptIds,startDate,endDate,fuzzy).stream().map(
                receiveBase ->
                {
                    Map<String, Object> map = new HashMap<>();
                    docHitWords(map,receiveBase.getDocument());
                    map.put("time", DateUtils.toString(receiveBase.getSendTime()));
                    map.put("receiveId",receiveBase.getReceiveId());
                    map.put("state",receiveBase.getState().name());
                    return map;
                }
        ).collect(Collectors.toList()));
        res.setTotal(dao.getTotalCount());
    }

    private void initSendDoc(RespResult<Map<String, Object>> res) throws Exception
    {
        dao.setPageNo(res.getPageNo());
        dao.setPageSize(res.getPageSize());
        // Rows carry the send id and send time. Scope is sendListDeptIds, which may be null here.
        res.setData(dao.getSends(condition,sendListDeptIds,startDate,endDate,fuzzy).stream().map(
                send ->
                {
                    Map<String, Object> map = new HashMap<>();
                    docHitWords(map,send.getDocument());
                    map.put("time", DateUtils.toString(send.getSendTime()));
                    map.put("sendId",send.getSendId());
                    return map;
                }
        ).collect(Collectors.toList()));
        res.setTotal(dao.getTotalCount());
    }

    private void doSearchEmail() throws Exception
    {
        RespResult<Map<String, Object>> emailData = getRes(SearchType.EMAIL);
        // Mail uses a default page size of 10. The dao paging is set before the counts run, and it
        // is still expected to hold when initEmail fetches.
        emailData.setDefPageSize(10);
        dao.setPageNo(emailData.getPageNo());
        dao.setPageSize(emailData.getPageSize());
        // Mail counts follow the same subtype selection rule as documents.
        Map<String,Integer> typeCount = getTypeCount(SearchType.EMAIL.name(), emailData);
        AtomicReference<Integer> allCount = new AtomicReference<>(0);
        Arrays.stream(MailQueryType.values()).forEach(
                 type ->
                 {
                     Integer count = typeCount.get(type.name());
                     if ( count != null && count > 0 )
                     {
                         allCount.updateAndGet(v -> v + count);
                         if ( mailQueryType == null )
                         {
                             mailQueryType = type;
                         }
                     }
                     emailData.initLegendList(type.getName(),type.name(),count);

                 }
        );
        emailData.setAllCount(allCount.get());
        if ( mailQueryType == null )
        {
            // No mail hits at all selects RECEIVED without loading a list.
            mailQueryType = MailQueryType.RECEIVED;
        }
        else if ( Optional.ofNullable(typeCount.get(mailQueryType.name())).orElse(0) > 0 )
        {
            List<Mail> mails = initEmail(mailQueryType);
            emailData.setData(mails.stream().map(
                    email ->
                    {
                        Map<String, Object> map = new HashMap<>();
                        // "hintTitle" holds the raw title, while "title" receives the highlighted
                        // snippet of at most 60 characters plus markers.
                        map.put("hintTitle", email.getTitle());
                        hintWords(map,"title",email.getTitle(),getCondSet(),"",20);
                        try
                        {
                            // A failure while building the content snippet is logged, and the row
                            // is still returned without a content snippet.
                            hintWords(map,"content",email.getText(),getCondSet(),"【内容】",40);
                        }
                        catch ( Exception e )
                        {
                            Tools.log("email content hintWords Error",e);
                        }
                        map.put("mailId",email.getMailId());
                        // Sent mail shows its send time; every other tab shows the accept time.
                        map.put("time", MailQueryType.SENDED.equals(mailQueryType) ?
                                DateUtils.toString(email.getSendTime()):
                                DateUtils.toString(email.getAcceptTime()));
                        return map;
                    }
            ).collect(Collectors.toList()));
            emailData.setTotal(dao.getTotalCount());
        }
    }

    private List<Mail> initEmail(MailQueryType type) throws Exception
    {
        // Both mail queries are limited to the online user's id; any other type throws.
        switch (type)
        {
            case RECEIVED:
                return dao.getAcceptMails(condition,userOnlineInfo.getUserId(),startDate,endDate,fuzzy);
            case SENDED:
                return dao.getSendMails(condition,userOnlineInfo.getUserId(),startDate,endDate,fuzzy);
            default:
                throw new SystemException("undefined type");
        }
    }

    private void doSearchMenu() throws Exception
    {
        RespResult<Map<String, Object>> menuData = getRes(SearchType.MENU);
        // Menus use a default page size of 16. Administrators pass null app ids; every other user
        // is limited to their own app ids.
        menuData.setDefPageSize(16);
        dao.setPageNo(menuData.getPageNo());
        dao.setPageSize(menuData.getPageSize());
        List<Map<String,Object>> menuList = dao.getMenus(userOnlineInfo.isAdmin() ? null : userOnlineInfo.getAppIds(),getSearchCond());
        // The same dao total fills both the page total and the tab count.
        menuData.setTotal(dao.getTotalCount());
        menuData.setAllCount(dao.getTotalCount());
        menuData.setData(menuList);
    }

    private void doSearchUsers() throws Exception
    {
        RespResult<Map<String, Object>> userData = getRes(SearchType.USER);
        // Users use a default page size of 12. The auth flag is recomputed here, and nothing loads
        // when access is denied.
        userData.setDefPageSize(12);
        userData.setAuth(userListDeptIds == null || userListDeptIds.size() > 0);
        if ( userData.isAuth() )
        {
            dao.setPageNo(userData.getPageNo());
            dao.setPageSize(userData.getPageSize());
            userData.setData(dao.getUsers(getSearchCond(),userListDeptIds).stream()
                    .map(user ->
                    {
                        Map<String,Object> map = new HashMap<>();
                        map.put("userId",user.getUserId());
                        map.put("userName",user.getUserName());
                        map.put("allDeptName",user.allDeptName());
                        map.put("duty",user.getDuty());
                        map.put("officePhone",user.getOfficePhone());
                        map.put("phone",user.getPhone());
                        // Online status comes from the comet service for each user id.
                        map.put("isOnline",cometService.isOnline(user.getUserId()));
                        try
                        {
                            ImUserConfig userConfig = dao.load(ImUserConfig.class,user.getUserId());
                            if (userConfig != null && userConfig.getHeadImg() != null) {
                                // A user whose config has a head image gets a URL that is served
                                // by getPhoto.
                                map.put("headImg", "/oa/superquery/"+user.getUserId()+"/photo");
                            }
                        }
                        catch ( Exception e )
                        {
                            // A load failure is logged, and the row falls back to the default
                            // image below.
                            Tools.log("ImUserConfig load fail",e);
                        }
                        // putIfAbsent keeps a custom photo URL; otherwise the image is chosen by
                        // sex, with female mapped to the woman image and every other value to the
                        // man image.
                        map.putIfAbsent("headImg",
                                user.getSex() == Sex.female
                                        ? "/oa/superquery/image/img_woman.png"
                                        : "/oa/superquery/image/img_man.png");
                        return map;
                    }).collect(Collectors.toList()));
            userData.setTotal(dao.getTotalCount());
            userData.setAllCount(dao.getTotalCount());
        }
    }

    @Service(url = "/oa/superquery/{$0}/photo")
    public byte[] getPhoto(Integer userId) throws Exception
    {
        // Returns the raw head-image bytes for the user id in the path. A config row must exist
        // for that id.
        return dao.load(ImUserConfig.class,userId).getHeadImg();
    }

    //---helper method---//

    @NotSerialized
    private Map<String,Integer> getTypeCount(String type, RespResult<Map<String, Object>> res) throws Exception
    {
        // Builds the count per subtype for one search type. A subtype with no key means it was not
        // counted, and doSearchDoc treats that null count as no hits. Access is denied only when
        // the currently selected subtype is the one outside scope.
        Map<String,Integer> typeCount = new HashMap<>();
        if ( SearchType.DOCUMENT.name().equals(type) )
        {
            // PERSONAL is always counted, with no department scope.
            typeCount.put(DocQueryType.PERSONAL.name(), initOdWorkSheetItemList().loadCount());
            if ( CollectionUtils.isNotEmpty(deptListDeptIds) )
            {
                typeCount.put(
                        DocQueryType.DEPT.name(),
                        dao.countOdInstances(condition,deptListDeptIds,startDate,endDate,fuzzy));
            }
            else if ( DocQueryType.DEPT.equals(docQueryType) )
            {
                res.setAuth(false);
            }
            // An empty send scope skips the count; a null scope falls through to the count.
            if ( sendListDeptIds != null && sendListDeptIds.size() <= 0 )
            {
                if ( DocQueryType.SEND.equals(docQueryType) )
                {
                    res.setAuth(false);
                }
            }
            else
            {
                typeCount.put(
                        DocQueryType.SEND.name(),
                        dao.countSends(condition,sendListDeptIds,startDate,endDate,fuzzy));
            }

            if ( CollectionUtils.isNotEmpty(receiveListDeptIds) )
            {
                typeCount.put(
                        DocQueryType.RECEIVE.name(),
                        dao.countReceiveBases(condition,receiveListDeptIds,startDate,endDate,fuzzy));
            }
            else if ( DocQueryType.RECEIVE.equals(docQueryType) )
            {
                res.setAuth(false);
            }
        }
        else if ( SearchType.EMAIL.name().equals(type) )
        {
            // Both mail subtypes are always counted for the online user.
            typeCount.put(MailQueryType.RECEIVED.name(),
                    dao.countAcceptMails(condition,userOnlineInfo.getUserId(),startDate,endDate,fuzzy));
            typeCount.put(MailQueryType.SENDED.name(),
                    dao.countSendMails(condition,userOnlineInfo.getUserId(),startDate,endDate,fuzzy));
        }
        else
        {
            // Only DOCUMENT and EMAIL have subtype counts.
            throw new SystemException("undefined type");
        }
        return typeCount;
    }

    /**
     * 公文信息高亮处理
     */
    protected void docHitWords(Map<String,Object> resultMap, OfficeDocument document)
    {
        // A missing document gets "无" placeholders for the title, department and content fields.
        if ( document == null )
        {
            resultMap.put("title","无");
            resultMap.put("hintTitle","无");
            resultMap.put("deptName","无");
            resultMap.put("content","【正文】无内容");
            return;
        }
        try
        {
            // Department text is the source department if it is present, otherwise the create
            // department's full name from getAllName(1), otherwise "无".
            resultMap.put("deptName",Optional.ofNullable(document.getSourceDept())
                    .orElseGet(() -> Optional.ofNullable(document.getCreateDept()).map(dept -> dept.getAllName(1)).orElse("无")));
            hintWords(resultMap,"title",document.getTitleText(),getCondSet(),"",20);
            resultMap.put("hintTitle",document.getTitleText());
            //附件信息
            SortedSet<Attachment> attachments = document.getAttachments();
            if ( CollectionUtils.isNotEmpty(attachments) )
            {
                List<Map<String,Object>> hitAttas = new ArrayList<>(attachments.size());
                // Iterates over a copy of the sorted set. The check at the top stops once two
                // attachments are kept, so at most two appear.
                for (Attachment attachment : new ArrayList<>(attachments))
                {
                    if ( hitAttas.size() > 1 )
                    {
                        break;
                    }
                    Map<String,Object> atta = new HashMap<>(4);
                    String attachmentName = attachment.getAttachmentName();
                    atta.put("ataHintTitle",attachmentName);
                    hintWords(atta,"title",attachmentName,getCondSet(),"",10);
                    hintWords(atta,"content",attachment.getTextContent(),getCondSet(),"【附件】",40);
                    atta.put("url",
                            MessageFormat.format("/attachment/{0}/{1}",attachment.getEncodedId(),attachment.getAttachmentNo()));
                    // hintWords writes "reSize" only when at least one condition word was found,
                    // so an attachment is kept only if its name or text contains a condition word.
                    // Its reSize adds up the title and content hits.
                    if ( atta.get("reSize") == null )
                    {
                        continue;
                    }
                    hitAttas.add(atta);
                }
                resultMap.put("attaList",hitAttas);
            }
            //正文信息
            DocumentText text = document.getText();
            if ( text != null )
            {
                // Body content is prefixed "【正文】" and uses 40-character fragments.
                hintWords(resultMap,"content",text.getTextContent(),getCondSet(),"【正文】",40);
            }
            else
            {
                resultMap.put("content","【正文】无内容");
            }
        }
        catch ( Exception e )
        {
            // An error is logged with the document id, and the map keeps whatever fields were
            // already written.
            Tools.log("docHitWords error, documentId:" + document.getDocumentId(), e);
        }
    }

    /**
     * 命中关键词处理
     *
     * @param resultMap 结果map
     * @param key       结果map的key
     * @param content   文本内容
     * @param condWord  查询关键词
     * @param summary   摘要信息
     * @param fragmentLen 每个命中词匹配命中词前后的文本片段的长度
     */
    private void hintWords(Map<String,Object> resultMap, String key, String content, Set<String> condWord, String summary, int fragmentLen)
    {
        // Empty or null content writes "无" and adds nothing to reSize.
        if ( StringUtils.isEmpty(content) )
        {
            resultMap.put(key,"无");
            return;
        }
        List<Point> res = new ArrayList<>();
        int length = content.length();
        List<String> validCond = new ArrayList<>(condWord.size());
        for (String word : condWord )
        {
            // Only the first occurrence of each word is used. The window runs from fragmentLen
            // before the hit to 2×fragmentLen after it, clamped to the text. Example: fragmentLen
            // 20, hit at index 5, length 100 gives the range 0 to 45.
            int idx = content.indexOf(word);
            if ( idx > -1 )
            {
                int start = idx - fragmentLen < 0 ? 0 : idx - fragmentLen;
                int end = idx + 2 * fragmentLen > length ? length : idx + 2 * fragmentLen;
                res.add(new Point(start,end));
                validCond.add(word);
            }
        }
        //合并重叠的范围
        res = mergeScope(res);
        int reSize = res.size();
        StringBuilder sb = new StringBuilder(summary);
        //如果未命中，长度超过3*fragmentLen则取前3*fragmentLen
        if ( reSize == 0 )
        {
            if ( length > 3*fragmentLen )
            {
                sb.append(escapeHtml(content.substring(0,3*fragmentLen))).append("......(摘要)");
            }
            else
            {
                sb.append(escapeHtml(content));
            }
            resultMap.put(key,sb.toString());
            return;
        }
        // A leading "(摘要)......" marks a first fragment that does not start at 0. Fragments are
        // joined with "......", and the last one ends with "......(摘要)" unless it reaches the end
        // of the text.
        for (int i = 0; i < reSize; i++)
        {
            Point point = res.get(i);
            sb
                    //如果首个元素命中起点,则不需要添加摘要以及省略号
                    .append(i == 0 && point.x != 0 ? "(摘要)......" : "")
                    .append(escapeHtml(content.substring(point.x, point.y)))
                    //省略号处理,不是最后一个元素则添加省略号
                    .append(i == reSize - 1 ? (point.y == length) ? "" : "......(摘要)" : "......");
        }
        String hintContent = sb.toString();
        // Words are escaped before replacing so they match the escaped snippet. Every occurrence
        // in the snippet is wrapped, not only the first.
        for (String validWord : validCond)
        {
            String htmlWord = escapeHtml(validWord);
            hintContent = hintContent.replace(htmlWord,"<span style=\"color:red\">" + htmlWord + "</span>");
        }
        // reSize accumulates across calls on the same map, so the title and content hits add
        // together.
        resultMap.put("reSize",resultMap.get("reSize") == null ? reSize : reSize + Integer.parseInt(resultMap.get("reSize").toString()));
        resultMap.put(key,hintContent);
    }

    private static String escapeHtml(String text)
    {
        // Escapes the five characters <, >, &, " and ' so snippet text cannot inject markup.
        StringBuilder out = new StringBuilder(text.length());
        for (int i = 0; i < text.length(); i++)
        {
            char c = text.charAt(i);
            switch (c)
            {
                case '<': out.append("&lt;"); break;
                case '>': out.append("&gt;"); break;
                case '&': out.append("&amp;"); break;
                case '"': out.append("&quot;"); break;
                case '\'': out.append("&#39;"); break;
                default: out.append(c);
            }
        }
        return out.toString();
    }

    /**
     * 根据每个Point的x排序，向后合并有部分重合部分的点
     */
    private List<Point> mergeScope(List<Point> sourPoints)
    {
        // Sorts the input list in place by start position, then merges a range into the previous
        // one when it starts less than two characters past the previous end. Example: (0,45) and
        // (46,90) merge into (0,90), because 45+2 > 46. (0,45) and (47,90) stay separate.
        if ( sourPoints.size() < 2 )
        {
            return sourPoints;
        }
        sourPoints.sort(Comparator.comparingInt(o -> o.x));
        List<Point> res = new ArrayList<>();
        Point tmp = sourPoints.get(0);
        for (int i = 1; i < sourPoints.size(); i++)
        {
            Point point = sourPoints.get(i);
            //相隔不足两个字符的范围也一并合并
            if ( tmp.y + 2 > point.x )
            {
                // Since the list is sorted, tmp.x is never greater than point.x; the end becomes
                // the larger of the two.
                int x = tmp.x > point.x ? point.x : tmp.x;
                int y = tmp.y > point.y ? tmp.y : point.y;
                tmp = new Point(x,y);
            }
            else
            {
                //否则保存当前范围，从该点重新开始
                res.add(tmp);
                tmp = point;
            }
            // The range still being built is flushed after the last element.
            if ( i == sourPoints.size() - 1 )
            {
                res.add(tmp);
            }
        }
        return res;
    }
}
