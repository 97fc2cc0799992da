/*
 * Serves department-shared contact cards at /oa/address/communalcrud. The list view pairs a
 * department tree with a card table, and its buttons depend on readonly. Add and show forward to
 * one card page. Spreadsheet import maps Chinese column headers to card fields and turns each
 * row's group name into a group id, creating missing groups in the current department. Every
 * imported card is stamped with that department. A photo endpoint returns a card's image or a
 * default head image. Save can clear the stored photo when delHead is set.
 */
package com.jalderia.oa.address;

import com.jalderia.platform.annotation.AuthDeptIds;
import com.jalderia.platform.commons.Tools;
import com.jalderia.platform.commons.crud.BaseNormalCrud;
import com.jalderia.platform.commons.crud.Buttons;
import com.jalderia.platform.commons.crud.ComplexTableView;
import com.jalderia.platform.commons.crud.OwnedCrud;
import com.jalderia.platform.login.UserOnlineInfo;
import com.jalderia.platform.organ.AuthDeptDisplay;

import java.io.File;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.cyan.arachne.HttpMethod;
import net.cyan.arachne.RequestContext;
import net.cyan.arachne.annotation.Forward;
import net.cyan.arachne.annotation.NotSerialized;
import net.cyan.arachne.annotation.Select;
import net.cyan.arachne.annotation.Service;
import net.cyan.commons.util.IOUtils;
import net.cyan.commons.util.InputFile;
import net.cyan.commons.util.Null;
import net.cyan.commons.util.StringUtils;
import net.cyan.crud.Crud;
import net.cyan.crud.annotation.Like;
import net.cyan.crud.importers.CrudEntityImportor;
import net.cyan.crud.importers.DataRecord;
import net.cyan.nest.annotation.Inject;
import net.cyan.thunwind.annotation.Identity;

@Service(url = "/oa/address/communalcrud")
public class CommunalAddressCardCrud extends BaseNormalCrud<CommunalAddressCard, Integer>
        implements OwnedCrud<CommunalAddressCard, Integer, Integer>
{
    @Inject
    private CommunalAddressCardDao dao;

    @Inject
    private UserOnlineInfo userOnlineInfo;

    private Integer cardId;

    @Like
    private String enterpriseName;

    @Like
    private String name;

    private Identity type;

    /**
     * When true, the list is query-only with no row checkboxes. When false it gets the default
     * edit buttons plus import and template download.
     */
    private Boolean readonly = false;

    private Integer deptId;

    @AuthDeptIds
    private Collection<Integer> authDeptIds;

    /**
     * When true, save() replaces the card's photo with Null.ByteArray before persisting.
     */
    private Boolean delHead = false;

    private List<CommunalGroup> groups;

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

    public Integer getDeptId()
    {
        // An explicitly set deptId wins, otherwise the logged-in user's department is used.
        // initEntity and getGroups read the field directly and skip this fallback.
        if (deptId != null)
            return deptId;

        return userOnlineInfo.getDeptId();
    }

    public void setDeptId(Integer deptId)
    {
        this.deptId = deptId;
    }

    public Boolean getDelHead()
    {
        return delHead;
    }

    public void setDelHead(Boolean delHead)
    {
        this.delHead = delHead;
    }

    public void setGroups(List<CommunalGroup> groups)
    {
        this.groups = groups;
    }

    @Override
    public String getOwnerField()
    {
        return "deptId";
    }

    @Override
    public Integer getOwnerKey(CommunalAddressCard entity) throws Exception
    {
        throw new UnsupportedOperationException("Method not implemented.");
    }

    @Override
    public void setOwnerKey(CommunalAddressCard entity, Integer ownerKey) throws Exception
    {
        throw new UnsupportedOperationException("Method not implemented.");
    }

    @Override
    public void moveTo(Integer key, Integer newOwnerKey, Integer oldOwnerKey) throws Exception
    {
        throw new UnsupportedOperationException("Method not implemented.");
    }

    @Override
    public void moveAllTo(Integer[] keys, Integer newOwnerKey, Integer oldOwnerKey) throws Exception
    {
        throw new UnsupportedOperationException("Method not implemented.");
    }

    @Override
    public void copyTo(Integer key, Integer newOwnerKey, Integer oldOwnerKey) throws Exception
    {
        throw new UnsupportedOperationException("Method not implemented.");
    }

    @Override
    public void copyAllTo(Integer[] keys, Integer newOwnerKey, Integer oldOwnerKey) throws Exception
    {
        throw new UnsupportedOperationException("Method not implemented.");
    }

    protected Object createListView() throws Exception
    {
        Crud left = new AuthDeptDisplay();
        // The department display on the left is linked through the "deptId" field name. The query
        // components above are the filters shown over the table.
        ComplexTableView view = new ComplexTableView(left, "deptId", !readonly);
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
        if (!readonly)
        {
            // In editable mode the default buttons are followed by import and template download.
            // The export button below is added in both modes.
            view.defaultInit(false);
            view.addButton(Buttons.imp());
            view.addButton("导入模板下载", "impTemplate()");
        } else
        {
            view.addButton(Buttons.query());
            view.setHasCheckbox(false);
        }
        view.addButton(Buttons.export("xls"));
        view.importJs("/oa/address/communal_card.js");

        return view;
    }

    @Override
    public void initEntity(CommunalAddressCard entity) throws Exception
    {
        // Uses the raw field, so a new card gets null here when no deptId was passed in.
        entity.setDeptId(deptId);
    }

    @Forward(page = "/oa/address/communal_card.ptl")
    @Override
    public String add(String forward) throws Exception
    {
        return super.add(forward);
    }

    @Forward(page = "/oa/address/communal_card.ptl")
    @Override
    public String show(Integer key, String forward) throws Exception
    {
        return super.show(key, forward);
    }

    @Service
    public InputFile impTemplate()
    {
        // The file is resolved against the web application's real path and offered under a
        // separate download name.
        return new InputFile(new File(RequestContext.getContext().getRealPath("/oa/address/template"),
                "communalImport.xlsx"), "导入模板.xlsx");
    }

    @Override
    protected void initImportor(CrudEntityImportor<CommunalAddressCard, Integer> importor) throws Exception
    {
        super.initImportor(importor);

        // The header texts must match the spreadsheet's header cells. The "所属分组" column fills
        // groupName, which save() below turns into a groupId.
        importor.addColumnMap("企业名称", "enterpriseName");
        importor.addColumnMap("姓名", "name");
        importor.addColumnMap("性别", "sex");
        importor.addColumnMap("联系电话", "phone");
        importor.addColumnMap("邮箱", "email");
        importor.addColumnMap("所属类型", "type");
        importor.addColumnMap("所属分组", "groupName");
        importor.addColumnMap("备注", "remark");
    }

    protected CrudEntityImportor<CommunalAddressCard, Integer> getCrudEntityImportor() throws Exception
    {
        return new CrudEntityImportor<CommunalAddressCard, Integer>()
        {
            // Caches group name to id for the life of this importor, so each name is looked up or
            // created at most once per import. Example: three rows naming a missing group "A"
            // cause one lookup and one insert on the first row. The second and third rows reuse
            // the cached id.
            private Map<String, Integer> groupMap = new HashMap<String, Integer>();

            @Override
            protected void save(CommunalAddressCard entity, DataRecord record) throws Exception
            {
                String groupName = entity.getGroupName();
                // A row with an empty group name keeps whatever groupId it already had.
                if (StringUtils.isNotEmpty(groupName))
                {
                    Integer groupId = groupMap.get(groupName);
                    if (groupId == null)
                    {
                        groupId = dao.getGroupId(groupName, getDeptId());
                        if (groupId == null)
                        {
                            CommunalGroup group = new CommunalGroup(groupName);
                            group.setDeptId(getDeptId());
                            dao.save(group);
                            // The id is read after dao.save, so it depends on save filling in the
                            // generated key.
                            groupId = group.getGroupId();
                        }

                        groupMap.put(groupName, groupId);
                    }

                    entity.setGroupId(groupId);
                }

                // Uses getDeptId(), so imported cards belong to the chosen department or, failing
                // that, the user's own. This runs after group resolution and overrides any value
                // from the row.
                entity.setDeptId(getDeptId());
                super.save(entity, record);
            }
        };
    }

    //获取名片照片，没有照片时返回默认头像
    @Service(url = "/oa/address/communal/photo/{cardId}", method = HttpMethod.all)
    public byte[] getPhoto(Integer cardId) throws Exception
    {
        // The default image is read from disk on every call, even when the card has its own photo.
        byte[] defaultImg = IOUtils.fileToBytes(Tools.getAppPath("/oa/address/images/head.gif"));

        if (cardId == null)
            return defaultImg;

        // Loads the card by primary key only to read its photo bytes.
        byte[] photo = ((CommunalAddressCard) getCrudDao().get(CommunalAddressCard.class, new Object[]{cardId}))
                .getPhoto();

        if (photo == null)
            return defaultImg;

        return photo;
    }

    @Override
    public Integer save() throws Exception
    {
        CommunalAddressCard card = (CommunalAddressCard) getEntity();
        // The photo must be cleared on the entity before super.save() writes it.
        if (delHead)
            card.setPhoto(Null.ByteArray);

        return super.save();
    }

    @NotSerialized
    @Select(field = {"groupId", "entity.groupId"})
    public List<CommunalGroup> getGroups() throws Exception
    {
        // Loaded once per instance from the deptId field, or preset through setGroups. Later calls
        // return the same list.
        if (groups == null)
            groups = dao.getCommunalGroups(deptId);

        return groups;
    }
}
