/*
 * Serves the shared-file query page and holds filter fields bound from the request. The page field
 * chooses between a compact "list" layout and a tree-plus-table layout. Before each query,
 * beforeQuery turns the selected tree node key into either a department filter or a folder filter.
 * getComplexCondition limits rows to files shared, directly or through their folder, with a
 * department enclosing the user's department, optionally narrowed to a chosen department subtree.
 * The image navigation services and the zip batch download reuse the same condition and the
 * selected keys.
 */
package com.jalderia.oa.partyfileshare;

import com.jalderia.platform.annotation.AuthDeptIds;
import com.jalderia.platform.commons.crud.BaseQueryCrud;
import com.jalderia.platform.commons.crud.Buttons;
import com.jalderia.platform.commons.crud.ComplexTableView;
import com.jalderia.platform.commons.crud.PageTableView;
import com.jalderia.platform.login.UserOnlineInfo;
import com.jalderia.platform.organ.AuthDeptTreeModel;
import com.jalderia.platform.organ.Dept;

import java.util.Map;
import java.util.Set;

import net.cyan.arachne.HttpMethod;
import net.cyan.arachne.annotation.NotSerialized;
import net.cyan.arachne.annotation.Select;
import net.cyan.arachne.annotation.Service;
import net.cyan.commons.ext.CompressUtils;
import net.cyan.commons.util.InputFile;
import net.cyan.commons.util.io.CacheData;
import net.cyan.crud.OrderType;
import net.cyan.crud.annotation.Contains;
import net.cyan.crud.annotation.Equals;
import net.cyan.crud.annotation.Like;
import net.cyan.crud.view.Align;
import net.cyan.crud.view.FieldCell;
import net.cyan.crud.view.components.CHref;
import net.cyan.crud.view.components.CUnion;
import net.cyan.crud.view.components.ConditionComponent;
import net.cyan.nest.annotation.Inject;

/**
 * 共享文件查询
 */
@Service(url = "/oa/partyfile/share")
public class PartyFileShareQuery extends BaseQueryCrud<PartyFile, Integer>
{
    /**
     * Used only to load the department chosen in the share-department filter.
     */
    @Inject
    private PartyFileDao dao;

    /**
     * 文件名称
     */
    @Like
    private String fileName;

    /**
     * 文件类型
     */
    private String fileType;

    /**
     * 可访问部门
     */
    @AuthDeptIds
    protected Set<Integer> authDeptIds;

    /**
     * 部门模型
     */
    protected AuthDeptTreeModel authDeptTreeModel;

    /**
     * 部门Id
     */
    protected Integer selectDeptId;

    /**
     * 内容
     */
    @Contains
    private String text;

    /**
     * 文件夹id
     */
    @Equals("folderId")
    private Integer folderId;

    /**
     * Supplies the current user's department, whose nested-set left value scopes every query.
     */
    @Inject
    private UserOnlineInfo userOnlineInfo;

    /**
     * 节点
     */
    private String nodeId;

    /**
     * 页面类型
     */
    private String page;

    /**
     * 共享部门
     */
    private Integer shareDeptId;

    public PartyFileShareQuery()
    {
        // Newest first, with fileId as a tiebreak so rows sharing an updateTime still have a
        // strict order; the previous/next image services walk exactly this order.
        addOrderBy("updateTime", OrderType.desc);
        addOrderBy("fileId", OrderType.desc);
    }

    /**
     * The condition in getComplexCondition refers to :userDept, which matches this property.
     */
    @NotSerialized
    public Dept getUserDept() throws Exception
    {
        return userOnlineInfo.getDeptEntity();
    }

    public String getFileName()
    {
        return fileName;
    }

    public void setFileName(String fileName)
    {
        this.fileName = fileName;
    }

    public String getFileType()
    {
        return fileType;
    }

    public void setFileType(String fileType)
    {
        this.fileType = fileType;
    }

    public String getText()
    {
        return text;
    }

    public void setText(String text)
    {
        this.text = text;
    }


    public String getNodeId()
    {
        return nodeId;
    }

    public void setNodeId(String nodeId)
    {
        this.nodeId = nodeId;
    }

    public Integer getFolderId()
    {
        return folderId;
    }

    public void setFolderId(Integer folderId)
    {
        this.folderId = folderId;
    }

    public String getPage()
    {
        return page;
    }

    public void setPage(String page)
    {
        this.page = page;
    }

    public Integer getShareDeptId()
    {
        return shareDeptId;
    }

    public void setShareDeptId(Integer shareDeptId)
    {
        this.shareDeptId = shareDeptId;
    }


    public Set<Integer> getAuthDeptIds()
    {
        return authDeptIds;
    }

    public void setAuthDeptIds(Set<Integer> authDeptIds)
    {
        this.authDeptIds = authDeptIds;
    }

    @Select(field = "selectDeptId")
    public AuthDeptTreeModel getAuthDeptTreeModel()
    {
        // The model is created lazily, but authDeptIds is reapplied on every call, so a model set
        // through the setter still gets the current permitted departments.
        if (authDeptTreeModel == null)
            authDeptTreeModel = new AuthDeptTreeModel();

        authDeptTreeModel.setAuthDeptIds(authDeptIds);

        return authDeptTreeModel;
    }

    public void setAuthDeptTreeModel(AuthDeptTreeModel authDeptTreeModel)
    {
        this.authDeptTreeModel = authDeptTreeModel;
    }

    public Integer getSelectDeptId()
    {
        return selectDeptId;
    }

    public void setSelectDeptId(Integer selectDeptId)
    {
        this.selectDeptId = selectDeptId;
    }

    @Service
    public Integer getNextImgFile(Integer fileId) throws Exception
    {
        // Looks for the next image in list order (updateTime desc, fileId desc): a row updated
        // earlier, or at the same time with a smaller id. For a current file at time T with id 5,
        // an image at T with id 3 qualifies before any image older than T.
        PartyFile file = getEntity(fileId);
        // toMap supplies the filter values that the placeholders in createCondition bind to; the
        // current file's time and id are added on top.
        Map<String, Object> parameters = toMap();
        parameters.put("updateTime", file.getUpdateTime());
        parameters.put("fileId", file.getFileId());
        return getCrudService().oqlQueryFirst("select fileId from PartyFile where " +
                "(updateTime<:updateTime or updateTime=:updateTime and fileId<:fileId) " +
                " and fileType in ('jpg','jpeg','gif','bmp','png','JPG','JPEG','GIF','BMP','PNG') " +
                "and (" + createCondition() + ")order by updateTime desc,fileId desc", Integer.class, parameters);
    }

    @Service
    public Integer getPreImgFile(Integer fileId) throws Exception
    {
        PartyFile file = getEntity(fileId);
        Map<String, Object> parameters = toMap();
        parameters.put("updateTime", file.getUpdateTime());
        parameters.put("fileId", file.getFileId());
        // This mirrors the next-image query in ascending order, so the first row found is the
        // image listed just before the current one.
        return getCrudService().oqlQueryFirst("select fileId from PartyFile where " +
                "(updateTime>:updateTime or updateTime=:updateTime and fileId>:fileId) " +
                " and fileType in ('jpg','jpeg','gif','bmp','png','JPG','JPEG','GIF','BMP','PNG') " +
                " and (" + createCondition() + ")" +
                "order by updateTime,fileId", Integer.class, parameters);
    }


    protected Object createListView() throws Exception
    {
        PageTableView view;
        // The compact layout uses 6 rows per page, a left-aligned name column, and no size or
        // view/download columns.
        if ("list".equals(getPage()))
        {
            view = new PageTableView(true);
            view.setPage("table");
            view.importJs("/oa/partyfile/list.js");
            view.addColumn("文件名称", new PartyFileNameCell()).setAlign(Align.left);
        } else
        {
            // Other layouts show PartyFileShareNodeDisplay as a tree whose selected key is bound
            // to nodeId, plus filters and a batch download button.
            view = new ComplexTableView(new PartyFileShareNodeDisplay(), "nodeId", true);
            view.importJs("/oa/partyfile/userfile.js");
            view.importCss("/oa/partyfile/userfile.css");
            view.addComponent("文件名称", "fileName").setWidth("150px");
            view.addComponent("文件类型", "fileType").setWidth("70px");
            view.addComponent("共享部门", "selectDeptId");
            view.addComponent("文件内容", "text").setWidth("150px");
            view.addButton(Buttons.query());
            view.addButton(Buttons.getButton("批量下载", "batchDownFile()", "down"));
            view.addColumn("文件名称", new PartyFileNameCell());
        }
        view.addColumn("摘要", "summary").setWidth("150px");
        view.addColumn("共享部门", "dept.allName()");
        if (!"list".equals(getPage()))
            view.addColumn("文件大小", new FieldCell("fileSize").setFormat("bytesize"));
        view.addColumn("上传时间", "uploadTime");
        if (!"list".equals(getPage()))
            view.addColumn("查看/下载", new CUnion(new ConditionComponent().add("editFile||canShow()", new CHref("查看").setAction("display(${fileId},${editFile.toString()},'${fileType}')")),
                    new ConditionComponent().add("editFile", new CHref("下载", "/oa/partyfile/file/doc/${fileId}/down").setTarget("_blank")),
                    new ConditionComponent().add("!editFile", new CHref("下载", "/oa/partyfile/${fileId}/down").setTarget("_blank")))).setAlign(Align.center).setWidth("100").setLocked(true);
        return view;
    }

    protected void beforeShowList() throws Exception
    {
        // The compact list page shows 6 rows per page.
        if ("list".equals(page))
            setPageSize(6);
        super.beforeShowList();
    }

    protected void beforeQuery() throws Exception
    {
        super.beforeQuery();
        // Runs after super.beforeQuery. A key such as "u7" sets shareDeptId to 7, and "f12" sets
        // folderId to 12. The root key "-1" or a null key sets neither.
        if (getNodeId() != null && getNodeId().startsWith("u"))
            setShareDeptId(Integer.valueOf(getNodeId().substring(1)));
        else if (getNodeId() != null && getNodeId().startsWith("f"))
            setFolderId(Integer.valueOf(getNodeId().substring(1)));
    }

    @Service(method = HttpMethod.post)
    public InputFile batchDownFile() throws Exception
    {
        // The archive is written into cache data that clears itself automatically, and the result
        // is returned as a download named 下载文件.zip.
        CacheData cacheData = new CacheData();
        cacheData.setAutoClear(true);
        CompressUtils.Compress compress = CompressUtils.createCompress("zip", cacheData);
        for (Integer fileId : getKeys())
        {
            PartyFile partyFile = getEntity(fileId);
            // Each selected file is added under its name plus a dot and its type, such as
            // "report.pdf".
            compress.addFile(partyFile.getFileName() + "." + partyFile.getFileType(),
                    partyFile.getFileContent().getContent().getInputStream());
        }
        // The archive must be closed before it is returned so the zip is complete.
        compress.close();

        return new InputFile(cacheData, "下载文件.zip");
    }

    protected String getComplexCondition() throws Exception
    {
        // The share test is a nested-set check: a share department with left L and right R matches
        // when L < user left <= R. With a share on [1,20], a user department with left 5 matches,
        // but one with left 1 does not. The same test is applied to shares on the file's folder.
        StringBuilder condition = new StringBuilder(" deptId =?shareDeptId and (" +
                "exists s in shares : " +
                "( s.dept.leftValue < :userDept.leftValue and s.dept.rightValue >= :userDept.leftValue ) " +
                " or exists m in fileFolder.shares : ( m.dept.leftValue < :userDept.leftValue and m.dept.rightValue >= :userDept.leftValue))");
        // A null or 0 id means no department was chosen. Otherwise, rows whose dept left value
        // falls in [left, right) are kept: choosing a department on [4,9] keeps left values 4
        // through 8.
        if (selectDeptId != null && selectDeptId != 0)
        {
            Dept dept = dao.get(Dept.class, selectDeptId);
            condition.append(" and dept.leftValue>=").append(dept.getLeftValue()).
                    append(" and dept.leftValue<").append(dept.getRightValue());
        }
        return condition.toString();
    }
}
