/*
 * Runs pending area department backups. createAreaBak takes the ids from getBakIdsBySynFlag and
 * passes each to createAreaZip. createAreaZip marks the record as synced, finds the creator's
 * departments under the DeptBakArea menu authority, builds an optional title keyword filter and
 * calls createZip once per department. createZip queries send flow instances or receive records
 * for the backup's date range and status, writes a list, each document's chosen content and a
 * failure log into a temporary zip, then uploads it and saves a file record if anything was found.
 * A static flag guarded by the class lock keeps runs from overlapping, and the creator is told of
 * failure or success through "zwwx" messages.
 */
package com.jalderia.ods.bak;

import com.jalderia.ods.document.OfficeDocument;
import com.jalderia.ods.exchange.Receive;
import com.jalderia.ods.exchange.ReceiveBase;
import com.jalderia.ods.exchange.Send;
import com.jalderia.ods.flow.OdFlowDao;
import com.jalderia.ods.flow.OdFlowInstance;
import com.jalderia.ods.flow.OdFlowInstanceState;
import com.jalderia.ods.flow.SendFlowInstance;
import com.jalderia.platform.commons.Tools;
import com.jalderia.platform.flow.SystemFlowInstance;
import com.jalderia.platform.message.Message;
import com.jalderia.platform.organ.UserInfo;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.sql.Date;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Objects;

import net.cyan.commons.ext.CompressUtils;
import net.cyan.commons.transaction.Transactional;
import net.cyan.commons.util.CollectionUtils;
import net.cyan.commons.util.DataConvert;
import net.cyan.commons.util.DateUtils;
import net.cyan.commons.util.IOUtils;
import net.cyan.commons.util.Inputable;
import net.cyan.commons.util.Provider;
import net.cyan.commons.util.StringUtils;
import net.cyan.nest.annotation.Inject;

/**
 * 管辖市县数据备份
 */
public class OdAreaDeptBakService extends OdBakService
{

    /**
     * Injected statically and shared by every instance; used for the record saves, the send query,
     * entity loads and the Send lookup.
     */
    @Inject
    protected static Provider<OdDeptBakDao> daoProvider;

    @Inject
    protected static Provider<OdAreaDeptBakDao> areaDeptBakDaoProvider;

    @Inject
    protected static Provider<OdDeptBakService> deptBakServiceProvider;

    @Inject
    protected static Provider<OdFlowDao> flowDaoProvider;

    public static final String areaAuthMenuId = "DeptBakArea";

    /**
     * True while no run is in progress; only read and written inside blocks synchronized on the
     * class.
     */
    private static volatile boolean finished = true;

    public void createAreaBak() throws Exception
    {
        // Check and set happen under one lock, so a second caller that arrives while a run is
        // active sees false and returns at once.
        synchronized (OdAreaDeptBakService.class)
        {
            if (!finished)
                return;
            finished = false;
        }
        try
        {
            Tools.log("Service - OdAreaDeptBakJob start ------");
            // Ids are handled one after another; an exception from createAreaZip leaves the loop,
            // so the remaining ids wait for a later run.
            List<Integer> bakIds = areaDeptBakDaoProvider.get().getBakIdsBySynFlag();
            if (CollectionUtils.isNotEmpty(bakIds)) {
                for (Integer bakId : bakIds) {
                    createAreaZip(bakId);
                }
            }
        } catch (Exception e)
        {
            // Failures are logged, not rethrown, so the caller of createAreaBak never sees them.
            Tools.log(e);
        } finally
        {
            Tools.log("Service - OdAreaDeptBakJob end ------");
            // Reset in finally so that a failed run does not block all later runs.
            synchronized (OdAreaDeptBakService.class)
            {
                finished = true;
            }

        }
    }

    @Transactional
    public void createAreaZip(Integer bakId) throws Exception
    {
        // A null record would fail on the next line, so bakId must name an existing backup.
        final OdAreaDeptBak bak = areaDeptBakDaoProvider.get().getOdAreaDeptBak(bakId);
        UserInfo userInfo = new UserInfo(bak.getCreator(), bak.getCreateDeptId());
        //设置已备份
        bak.setSynFlag(true);
        // Saved as synced before the authority checks, so the record stays marked even when one of
        // the early returns below is taken.
        daoProvider.get().save(bak);
        //获取用户管辖的市县
        Collection<Integer> authDeptIds = null;
        // There are two failure notices: no authority for the menu sends auth.fail, and authority
        // with an empty department set sends no_dept.fail.
        if (userInfo.hasAuth(areaAuthMenuId, null)) {
            authDeptIds = userInfo.getAuthDeptIds(areaAuthMenuId);
            if (CollectionUtils.isEmpty(authDeptIds)) {
                Message message = new Message();
                message.setMethods("zwwx");
                message.setUserId(bak.getCreator());
                message.setUrl("/ods/bak/areaDept");
                message.setMessage(Tools.getMessage("ods.bak.area.dept.no_dept.fail"));
                message.send();
            }
        }else{
            Message message = new Message();
            message.setMethods("zwwx");
            message.setUserId(bak.getCreator());
            message.setUrl("/ods/bak/areaDept");
            message.setMessage(Tools.getMessage("ods.bak.area.dept.auth.fail"));
            message.send();
        }
        // authDeptIds is still null when authority is missing, so this single check ends both
        // failure paths.
        if (CollectionUtils.isEmpty(authDeptIds)) {
            return ;
        }

        // Builds an OR of title LIKE tests whose parameters start at 6, because the query in
        // createZip uses 1 to 5. With two keywords the result is " and (s.document.title like :6
        // or s.document.title like :7) ".
        StringBuffer keywordSql = null;
        OdAreaDeptBakKeyword[] keywords = bak.getKeywords();
        if (CollectionUtils.isNotEmpty(keywords)) {
            keywordSql = new StringBuffer();
            for (int i = 0; i < keywords.length; i++) {
                if (i == 0) {
                    keywordSql.append(" and (");
                } else {
                    keywordSql.append(" or ");
                }
                keywordSql.append("s.document.title like :").append(i + 6);
            }
            keywordSql.append(") ");
        }

        //依次生成每个部门的zip
        for (Integer authDeptId : authDeptIds) {
            createZip(bak,authDeptId,keywordSql);
        }

        // The path is set only after every department has been processed and points to the file
        // list for this backId.
        bak.setPath("/ods/bak/areaDept/fileInfo?backId="+bak.getBackId());
        daoProvider.get().save(bak);

        Message message = new Message();
        message.setMethods("zwwx");
        message.setUserId(bak.getCreator());
        message.setUrl("/ods/bak/areaDept");
        message.setMessage(Tools.getMessage("ods.bak.area.dept.success", new Object[]{bak.getBackName()}));
        message.send();
    }


    public  void createZip(OdAreaDeptBak bak, Integer deptId,final StringBuffer keywordSql) throws Exception
    {
        OdDeptBakType type = bak.getType();
        OdDeptBakStatus odDeptBakStatus = bak.getOdDeptBakStatus();
        //最后是否有备份的数据
        boolean deptBakAble = false;
        try
        {
            // The stream is closed in the finally below; the file is read again for upload after
            // that.
            File file = IOUtils.createTempFile();
            OutputStream out = new FileOutputStream(file);
            try
            {
                CompressUtils.Compress zip = CompressUtils.createCompress("zip", out);

                Date startTime = bak.getStartTime();
                // The end date is moved one day later, so instances started at any time on the end
                // day fall below the inclusive bound.
                Date endTime = new Date(DateUtils.addDate(bak.getEndTime(), 1).getTime());//结束时间包括这天

                if (type == OdDeptBakType.SEND)
                {
                    List<OdFlowInstanceState> states;
                    // ALL selects unclosed, closed and stoped; NOTFINISHED selects only unclosed;
                    // any other status, including null, selects closed and stoped.
                    if (OdDeptBakStatus.ALL.equals(bak.getOdDeptBakStatus())) {
                        states = new ArrayList<OdFlowInstanceState>();
                        states.add(OdFlowInstanceState.unclosed);
                        states.add(OdFlowInstanceState.closed);
                        states.add(OdFlowInstanceState.stoped);
                    } else if (OdDeptBakStatus.NOTFINISHED.equals(bak.getOdDeptBakStatus())) {
                        states = Collections.singletonList(OdFlowInstanceState.unclosed);
                    } else {
                        states = new ArrayList<OdFlowInstanceState>();
                        states.add(OdFlowInstanceState.closed);
                        states.add(OdFlowInstanceState.stoped);
                    }


                    // The argument list must follow the parameter numbers: deptId, states,
                    // startTime, endTime and the send number id take 1 to 5, and keyword values
                    // are appended from 6 in the order the fragment numbered them.
                    String sql = "select s from com.jalderia.ods.flow.SendFlowInstance s" +
                            " inner join com.jalderia.ods.flow.OdFlowInstance t on t.instanceId=s.instanceId" +
                            " where t.deptId=:1 and t.type='send' and t.state in :2 and t.startTime>=:3 and t.startTime<=:4 and s.sendNumberId=?5";
                    List<Object> args = new ArrayList<Object>(Arrays.asList(
                            new Object[]{deptId, states, startTime, endTime, bak.getSendNumberId()}));
                    if(keywordSql!=null){
                        sql+=keywordSql.toString();
                        OdAreaDeptBakKeyword[] keywords = bak.getKeywords();
                        if (keywords != null) {
                            for (OdAreaDeptBakKeyword keyword : keywords) {
                                // Each keyword is wrapped in % on both sides, so it matches
                                // anywhere in the title.
                                args.add("%" + DataConvert.getEnumString(keyword) + "%");
                            }
                        }
                    }

                    // Appended after the keyword fragment because the ordering has to close the
                    // query.
                    sql+=" order by t.startTime";
//发文
                    List<SendFlowInstance> flowInstanceList = daoProvider.get().oqlQuery(sql, SendFlowInstance.class,
                            args.toArray());

                    List<OdDeptBakSendDto> odDeptBakSendDtoList = new ArrayList<>();
                    if (CollectionUtils.isNotEmpty(flowInstanceList)) {
                        for (SendFlowInstance sendFlowInstance : flowInstanceList) {
                            // Instances are skipped when their system flow instance is missing,
                            // marked as test, or has a blank title, so they never reach the list,
                            // the zip or the listener count.
                            SystemFlowInstance systemFlowInstance = daoProvider.get().load(SystemFlowInstance.class, new Object[]{sendFlowInstance.getInstanceId()});
                            if (Objects.isNull(systemFlowInstance) || systemFlowInstance.isTest() || StringUtils.isBlank(systemFlowInstance.getTitle())) {
                                continue;
                            }

                            OdDeptBakSendDto odDeptBakSendDto = new OdDeptBakSendDto();
                            odDeptBakSendDto.setDocumentId(sendFlowInstance.getDocumentId());
                            odDeptBakSendDto.setDocument(sendFlowInstance.getDocument());
                            odDeptBakSendDto.setCreateDept(sendFlowInstance.getCreateDept());
                            odDeptBakSendDto.setCreatorName(sendFlowInstance.getCreateUser().getUserName());

                            // The send time is filled only when a Send record exists for the
                            // document; otherwise it stays unset.
                            Send send = daoProvider.get().getSendByDocumentId(sendFlowInstance.getDocumentId());
                            if (send != null) {
                                odDeptBakSendDto.setSendTime(send.getSendTime());
                            }
                            odDeptBakSendDtoList.add(odDeptBakSendDto);
                        }
                    }
                    // The total given to the listener is the filtered DTO count, which matches the
                    // number of zip calls made below.
                    if (listener != null)
                    {
                        listener.init(bak.getBackName(), odDeptBakSendDtoList.size());
                    }
                    deptBakAble = CollectionUtils.isNotEmpty(odDeptBakSendDtoList);
                    // The list file is written only when LIST content is chosen and there is at
                    // least one document.
                    if (bak.containsContent(OdDeptBakContent.LIST) && deptBakAble)
                    {
                        deptBakServiceProvider.get().zipList(odDeptBakSendDtoList, zip,OdDeptBakType.SEND);
                    }

                    // Created lazily on the first failure, so the failure log is added only if
                    // some document failed, while the other documents are still exported.
                    StringBuilder builder = null;
                    for (OdDeptBakSendDto send : odDeptBakSendDtoList)
                    {
                        try
                        {
                            zip(send, zip, bak);
                        } catch (Exception e)
                        {
                            //滤掉导出出错的，导出其他的，同时记录出错的
                            Tools.log(e);
                            if (builder == null)
                                builder = new StringBuilder("*****发文导出失败记录*****\r\n");
                            builder.append("====\tdocumentId:").append(send.getDocumentId()).append("\t====\r\n")
                                    .append("====\t文件标题:").append(send.getDocument().getTitle()).append("\t====\r\n")
                                    .append(e).append("\r\n**************************\r\n\r\n");
                        }
                    }
                    if (builder != null)
                    {
                        // The log is encoded as GBK; a zip with failures is still uploaded,
                        // because deptBakAble depends only on the query result.
                        zip.addFile("发文导出失败记录.txt", new ByteArrayInputStream(builder.toString().getBytes("GBK")));
                    }
                } else if (type == OdDeptBakType.RECEIVE)
                {
                    // ALL or null selects codes 0 to 3, FINISHED selects only 3, and any other
                    // status selects 0 to 2.
                    List<Integer> status;
                    if (odDeptBakStatus == OdDeptBakStatus.ALL || odDeptBakStatus == null)
                    {
                        status = Arrays.asList(0, 1, 2, 3);
                    } else if (odDeptBakStatus == OdDeptBakStatus.FINISHED)
                    {
                        status = Collections.singletonList(3);
                    } else
                    {
                        status = Arrays.asList(0, 1, 2);
                    }

                    // The receive type filter is null when the backup has no receive type id;
                    // otherwise it holds all ids from getAllReceiveTypeIds.
                    List<Receive> receives = daoProvider.get().getReceives(startTime, endTime, deptId,
                            bak.getReceiveTypeId() == null ? null : bak.getReceiveType().getAllReceiveTypeIds(),
                            status);

                    if (listener != null)
                    {
                        listener.init(bak.getBackName(), receives.size());
                    }
                    // This branch does not filter, so the listener total and deptBakAble both use
                    // the raw query size.
                    deptBakAble = CollectionUtils.isNotEmpty(receives);
                    if (bak.containsContent(OdDeptBakContent.LIST) && deptBakAble)
                    {
                        deptBakServiceProvider.get().zipList(receives, zip,OdDeptBakType.RECEIVE);
                    }

                    StringBuilder builder = null;
                    for (Receive receive : receives)
                    {
                        try
                        {
                            zip(receive, zip, bak);
                        } catch (Exception e)
                        {
                            Tools.log(e);
                            if (builder == null)
                                builder = new StringBuilder("*****收文导出失败记录*****\r\n\r\n");
                            builder.append("====\treceiveId:").append(receive.getReceiveId()).append("\t====\r\n")
                                    .append("====\t文件标题:").append(receive.getReceiveBase().getDocument().getTitle()).append("\t====\r\n")
                                    .append(e).append("\r\n**************************\r\n\r\n");
                        }
                    }
                    if (builder != null)
                    {
                        zip.addFile("收文导出失败记录.txt", new ByteArrayInputStream(builder.toString().getBytes("GBK")));
                    }
                }

                // The compressor is closed before the stream is flushed and closed, and the file
                // is uploaded only after that.
                zip.close();

                out.flush();
            } finally
            {
                IOUtils.close(out);
            }

            // With no records the temporary file is neither uploaded nor recorded. Example: backId
            // 12 and department 34 give "/odsbak/areaDept/12_34.zip".
            if (deptBakAble)
            {
                String path = "/odsbak/areaDept/" + bak.getBackId() +"_"+ deptId + ".zip";
                getCommonFileService().upload(path, new Inputable.FileInput(file));

//保存备份文件记录
                OdAreaDeptBakFileInfo odAreaDeptBakFileInfo= new OdAreaDeptBakFileInfo();
                odAreaDeptBakFileInfo.setBackId(bak.getBackId());
                odAreaDeptBakFileInfo.setDeptId(deptId);
                odAreaDeptBakFileInfo.setFilePath(path);
                odAreaDeptBakFileInfo.setCreateTime(new java.util.Date());
                daoProvider.get().save(odAreaDeptBakFileInfo);
            }
        } catch (Throwable e)
        {
            // Every Throwable from building or uploading this department's zip ends here, inside
            // the caller's transaction.
            Tools.handleException(e);
        }

    }

    /**
     * 将单个收文导出到Zip
     *
     * @param receive 收文登记信息
     * @param zip     要导出到的zip
     * @param bak     备份信息，如果为null则导出全部内容
     * @throws Exception 导出时发生的异常
     */
    public void zip(Receive receive, CompressUtils.Compress zip, OdAreaDeptBak bak) throws Exception
    {
        ReceiveBase receiveBase = receive.getReceiveBase();
        OfficeDocument document = receiveBase.getDocument();

        if (listener != null)
        {
            // Called before any content is written, so the listener counts documents attempted,
            // not only those exported without error.
            listener.add(document.getTitle(), receiveBase.getSendTime());
        }

        String title = createTitle(document.getTitle());

        // && binds tighter than ||, so a directory is made when bak is null, when ATTACHMENT is
        // chosen, or when both TEXT and FORM are chosen. With TEXT alone, createDirectory is false
        // and zipText is told there is no directory.
        boolean createDirectory = bak == null || bak.containsContent(OdDeptBakContent.ATTACHMENT)
                || bak.containsContent(OdDeptBakContent.TEXT) && bak.containsContent(OdDeptBakContent.FORM);
        if (createDirectory)
        {
            zip.addDirectory(title);
        }

        if (bak == null || bak.containsContent(OdDeptBakContent.TEXT))
            zipText(document, zip, title, createDirectory);

        // The last argument is true when bak is null or TEXT or FORM is also chosen alongside the
        // attachments.
        if (bak == null || bak.containsContent(OdDeptBakContent.ATTACHMENT))
            zipAttachment(document, zip, title, bak == null
                    || bak.containsContent(OdDeptBakContent.TEXT)
                    || bak.containsContent(OdDeptBakContent.FORM));

        if (bak == null || bak.containsContent(OdDeptBakContent.FORM))
        {
            // The form is found through the receive id and is skipped when there is no flow
            // instance.
            OdFlowInstance instance = flowDaoProvider.get().getOdFlowInstanceByReceiveId(receive.getReceiveId());
            if (instance != null)
                zipTemplate(instance, zip, title, createDirectory);
        }
    }

    /**
     * 将单个发文导出到Zip
     *
     * @param send 发文登记信息
     * @param zip  要导出到的zip
     * @throws Exception 导出时发生的异常
     */
    public void zip(OdDeptBakSendDto send, CompressUtils.Compress zip, OdAreaDeptBak bak) throws Exception
    {
        OfficeDocument document = send.getDocument();

        if (listener != null)
        {
            listener.add(document.getTitle(), send.getSendTime());
        }

        String title = createTitle(document.getTitle());

        // Both flags are worked out first because draft and form both need the send flow instance,
        // which is then looked up only once.
        boolean isZipDraft = bak == null || bak.containsContent(OdDeptBakContent.DRAFT);
        boolean isZipForm = bak == null || bak.containsContent(OdDeptBakContent.FORM);

        SendFlowInstance sendFlowInstance = null;
        if (isZipDraft || isZipForm)
            sendFlowInstance = flowDaoProvider.get().getSendFlowInstanceByDocumentId(send.getDocumentId());

        // Same rule as the receive overload: no bak, ATTACHMENT, or both TEXT and FORM.
        boolean createDirectory = bak == null || bak.containsContent(OdDeptBakContent.ATTACHMENT)
                || bak.containsContent(OdDeptBakContent.TEXT) && bak.containsContent(OdDeptBakContent.FORM);
        if (createDirectory)
            zip.addDirectory(title);

        if (bak == null || bak.containsContent(OdDeptBakContent.TEXT))
            zipText(document, zip, title, createDirectory);

        // zipDraft receives the instance looked up above, with the plain title text for naming.
        if (isZipDraft)
            zipDraft(sendFlowInstance, title, document.getTitleText(), zip);

        if (bak == null || bak.containsContent(OdDeptBakContent.ATTACHMENT))
            zipAttachment(document, zip, title, bak == null || bak.containsContent(OdDeptBakContent.TEXT) || bak.containsContent(OdDeptBakContent.FORM));

        // The form needs both the FORM flag and a send flow instance, and then an OdFlowInstance
        // found by its instance id.
        if (isZipForm && sendFlowInstance != null)
        {
            OdFlowInstance instance = flowDaoProvider.get().getOdFlowInstance(sendFlowInstance.getInstanceId());
            if (instance != null)
                zipTemplate(instance, zip, title, createDirectory);
        }
    }


    /**
     * Splits the items into chunks of at most size, keeping iteration order; an empty or null
     * collection gives an empty list. Example: five items with size 2 give [a,b], [c,d], [e].
     */
    public static <T> List<List<T>> split(Collection<T> collection, int size)
    {
        List<List<T>> result = new ArrayList<List<T>>();
        if (CollectionUtils.isEmpty(collection))
            return result;
        List<T> subList = new ArrayList<T>(size);
        for (T obj : collection)
        {
            if (subList.size() >= size)
            {
                result.add(subList);
                subList = new ArrayList<T>(size);
            }
            subList.add(obj);
        }
        // The last chunk is added after the loop; when the input is not empty it holds at least
        // one item.
        result.add(subList);
        return result;
    }
}
