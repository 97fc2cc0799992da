/*
 * Serves the contact-card list page of the address centre, restricted to the current user's
 * department, with a group list on the left whose selection filters the cards through the groupId
 * field. Request parameters fill the query fields; createListView builds the page; initEntity,
 * save and getGroups back the card form. Spreadsheet import maps sheet headers to card properties
 * and turns each row's group name into a group id, creating groups the department lacks. When
 * readonly is true, the page offers only query and export.
 */
package com.jalderia.oa.address;

import com.jalderia.platform.commons.crud.BaseNormalCrud;
import com.jalderia.platform.commons.crud.Buttons;
import com.jalderia.platform.commons.crud.ComplexTableView;
import com.jalderia.platform.commons.crud.OwnedCrud;
import com.jalderia.platform.login.UserOnlineInfo;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.cyan.arachne.RequestContext;
import net.cyan.arachne.annotation.Forward;
import net.cyan.arachne.annotation.Select;
import net.cyan.arachne.annotation.Service;
import net.cyan.commons.util.InputFile;
import net.cyan.commons.util.Null;
import net.cyan.commons.util.StringUtils;
import net.cyan.crud.Crud;
import net.cyan.crud.annotation.Like;
import net.cyan.crud.importers.CrudEntityImportor;
import net.cyan.crud.importers.DataRecord;
import net.cyan.nest.annotation.Inject;
import net.cyan.thunwind.annotation.Identity;

/**
 * 通信中心的crud
 */
@Service(url = "/oa/address/communalgroupcrud")
public class CommunalAddressCardGroupCrud extends BaseNormalCrud<CommunalAddressCard, Integer>
        implements OwnedCrud<CommunalAddressCard, Integer, Integer>
{
    /**
     * Supplies the current user's department id, used to limit queries, stamp new cards and
     * groups, and look up group names.
     */
    @Inject
    private UserOnlineInfo userOnlineInfo;

    /**
     * 联系人qry对象
     */
    @Inject
    private CommunalAddressCardDao dao;

    /**
     * 联系人id
     */
    private Integer cardId;
    /**
     * 企业名称
     */
    @Like
    private String enterpriseName;

    /**
     * 姓名，支持模糊查询
     */
    @Like
    private String name;

    /**
     * 所属类型
     */
    private Identity type;

    /**
     * 是否只读
     */
    private Boolean readonly = false;

    /**
     * 分组id
     */
    private Integer groupId;

    /**
     * 本单位所有的联系人的分组列表
     */
    private List<CommunalGroup> groups;

    /**
     * 在修改联系人的时候将头像清除的标志
     */
    private Boolean delHead = false;

    /**
     * Returns the selected group, or null when no group was chosen, in which case the list is not
     * limited to one group.
     */
    public Integer getGroupId()
    {
        return groupId;
    }

    public void setGroupId(Integer groupId)
    {
        // 0 is the id of the "所有联系人" entry that CommunalGroupDisplay puts first in the group list,
        // so choosing it leaves groupId as it was (null unless set earlier) instead of filtering
        // by a group that does not exist.
        if (groupId == 0)
            return;
        this.groupId = groupId;
    }

    public Integer getCardId()
    {
        return cardId;
    }

    public void setCardId(Integer cardId)
    {
        this.cardId = cardId;
    }

    public String getEnterpriseName()
    {
        return enterpriseName;
    }

    public void setEnterpriseName(String enterpriseName)
    {
        this.enterpriseName = enterpriseName;
    }

    public String getName()
    {
        return name;
    }

    public void setName(String name)
    {
        this.name = name;
    }

    public Identity getType()
    {
        return type;
    }

    public void setType(Identity type)
    {
        this.type = type;
    }

    public Boolean getReadonly()
    {
        return readonly;
    }

    public void setReadonly(Boolean readonly)
    {
        this.readonly = readonly;
    }

    public void setGroups(List<CommunalGroup> groups)
    {
        this.groups = groups;
    }

    public Boolean getDelHead()
    {
        return delHead;
    }

    public void setDelHead(Boolean delHead)
    {
        this.delHead = delHead;
    }

    /**
     * Names the card property that links each card to its group, matching the "groupId" key the
     * list view uses to join the left-hand group list to the table.
     */
    public String getOwnerField()
    {
        return "groupId";
    }

    public Integer getOwnerKey(CommunalAddressCard communalAddressCard) throws Exception
    {
        throw new UnsupportedOperationException("Method not implemented.");
    }

    public void setOwnerKey(CommunalAddressCard communalAddressCard, Integer key) throws Exception
    {
        throw new UnsupportedOperationException("Method not implemented.");
    }

    public void moveTo(Integer id, Integer newGroupId, Integer oldGroupId) throws Exception
    {
        throw new UnsupportedOperationException("Method not implemented.");
    }

    public void moveAllTo(Integer[] ids, Integer newGroupId, Integer oldGroupId) throws Exception
    {
        throw new UnsupportedOperationException("Method not implemented.");
    }

    public void copyTo(Integer id, Integer newGroupId, Integer oldGroupId) throws Exception
    {
        throw new UnsupportedOperationException("Method not implemented.");
    }

    public void copyAllTo(Integer[] ids, Integer newGroupId, Integer oldGroupId) throws Exception
    {
        throw new UnsupportedOperationException("Method not implemented.");
    }

    @Override
    protected String getComplexCondition() throws Exception
    {
        // Extra query condition kept on every list and export, so cards of other departments never
        // show; e.g. department 12 gives "deptId=12".
        return "deptId=" + userOnlineInfo.getDeptId();
    }

    /**
     * 创建列表界面
     */
    @Override
    protected Object createListView() throws Exception
    {
        Crud left = new CommunalGroupDisplay(userOnlineInfo.getDeptId());

        // The group list is bound to the table through "groupId", and the third argument turns on
        // editing only when the page is not read-only.
        ComplexTableView view = new ComplexTableView(left, "groupId",
                !readonly);
        view.addComponent("企业名称", "enterpriseName");
        view.addComponent("姓名", "name");
        view.addComponent("所属类型", "type");

        view.addColumn("企业名称", "enterpriseName");
        view.addColumn("姓名", "name");
        view.addColumn("性别", "sex");
        view.addColumn("联系电话", "phone");
        view.addColumn("邮箱", "email");
        view.addColumn("所属类型", "type");
        view.addColumn("备注", "remark");

        // Editable pages get the default button set (defaultInit), while read-only pages get only
        // a query button; export to xls is added in both cases.
        if (!readonly)
            view.defaultInit(false);
        else
            view.addButton(Buttons.query());
        view.addButton(Buttons.export("xls"));
        view.importJs("/oa/address/communal_card.js");
        return view;
    }

    /**
     * 初始化实体,置分组id
     *
     * @param entity 要初始化的实体
     * @throws Exception 如果初始化的过程中发生异常，系统就会抛出此异常
     */
    public void initEntity(CommunalAddressCard entity) throws Exception
    {
        // Gives a new card the group currently selected on the left (null if none) and the user's
        // department.
        entity.setGroupId(groupId);
        entity.setDeptId(userOnlineInfo.getDeptId());
    }

    /**
     * 新增联系人
     *
     * @param forward 新增返回的地址
     * @return 返回联系人界面
     * @throws Exception 如果新增的过程中发生异常，系统就会抛出此异常
     */
    @Forward(page = "/oa/address/communal_card.ptl")
    public String add(String forward) throws Exception
    {
        return super.add(forward);
    }

    /**
     * 点联系人返回联系人信息
     *
     * @param id      联系人的id
     * @param forward 展示返回的地址
     * @return 返回联系人界面
     * @throws Exception 如果展示的过程中发生异常，系统就会抛出此异常
     */
    @Forward(page = "/oa/address/communal_card.ptl")
    public String show(Integer id, String forward) throws Exception
    {
        return super.show(id, forward);
    }

    /**
     * 下载导入模版
     *
     * @return 模板下载的文件
     */
    @Service
    public InputFile impTemplate()
    {
        // Serves communalImport.xlsx from the template folder under the web root, offered for
        // download as "导入模板.xlsx".
        return new InputFile(new File(RequestContext.getContext().getRealPath("/oa/address/template"), "communalImport" +
                ".xlsx"), "导入模板.xlsx");
    }

    @Override
    protected void initImportor(CrudEntityImportor<CommunalAddressCard, Integer> importor) throws Exception
    {
        // Keeps the base mappings, then maps each Chinese sheet header to a card property; "所属分组"
        // fills groupName, which the custom importor turns into a groupId.
        super.initImportor(importor);

        importor.addColumnMap("企业名称", "enterpriseName");
        importor.addColumnMap("姓名", "name");
        importor.addColumnMap("性别", "sex");
        importor.addColumnMap("联系电话", "phone");
        importor.addColumnMap("邮箱", "email");
        importor.addColumnMap("所属类型", "type");
        importor.addColumnMap("所属分组", "groupName");
        importor.addColumnMap("备注", "remark");
    }

    /**
     * 使用自定义的CrudEntityImportor，按分组名查找分组，不存在时新建分组
     *
     * @return 取代父类的默认的CrudEntityImportor
     * @throws Exception 在创建过程中发生异常抛异常
     */
    @Override
    protected CrudEntityImportor<CommunalAddressCard, Integer> getCrudEntityImportor() throws Exception
    {
        // A new importor per call, so groupMap holds group names only for one import run.
        return new CrudEntityImportor<CommunalAddressCard, Integer>()
        {
            // Caches group name to id during one import, so repeated names skip the database; e.g.
            // ten rows in group "客户" cost one lookup, or one insert if it is new.
            private Map<String, Integer> groupMap = new HashMap<String, Integer>();

            protected void save(CommunalAddressCard entity, DataRecord record) throws Exception
            {
                String groupName = entity.getGroupName();

                // Rows with an empty group name keep whatever groupId the entity already had.
                if (StringUtils.isNotEmpty(groupName))
                {
                    Integer groupId = groupMap.get(groupName);
                    if (groupId == null)
                    {
                        // Looks the name up within the user's department only, so a group of the
                        // same name in another department is not reused.
                        groupId = dao.getGroupId(groupName, userOnlineInfo.getDeptId());
                        if (groupId == null)
                        {
                            CommunalGroup group = new CommunalGroup(groupName);
                            group.setDeptId(userOnlineInfo.getDeptId());
                            // The new group's id is read from the object after saving it, and that
                            // id is cached below so later rows with the same name join this group.
                            dao.save(group);
                            groupId = group.getGroupId();
                        }

                        groupMap.put(groupName, groupId);
                    }

                    entity.setGroupId(groupId);
                }

                // The row is saved only after its group id is set, so the card refers to the group
                // found or created above.
                super.save(entity, record);
            }
        };
    }

    /**
     * 保存联系人，如果要删除头像则赋空
     *
     * @return 保存的id
     * @throws Exception 如果在保存的过程中发生异常，系统就会抛出此异常
     */
    @Override
    public Integer save() throws Exception
    {
        CommunalAddressCard card = getEntity();
        // When the form asks to drop the picture, the photo is replaced with Null.ByteArray before
        // the base save writes the entity.
        if (delHead)
            card.setPhoto(Null.ByteArray);
        return super.save();
    }

    /**
     * 查找本单位的联系人组，供放到联系人中选择分组
     *
     * @return 组信息列表
     * @throws Exception 查找的过程中发生异常，系统会抛出异常
     */
    @Select(field = {"groupId", "entity.groupId"})
    public List<CommunalGroup> getGroups() throws Exception
    {
        // Loaded once per crud instance and then reused; setGroups can preset the list and skip
        // the query.
        if (groups == null)
        {
            groups = dao.getCommunalGroups(userOnlineInfo.getDeptId());
        }

        return groups;
    }

}
