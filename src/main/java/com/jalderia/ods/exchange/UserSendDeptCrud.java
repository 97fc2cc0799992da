/*
 * Maintains which users handle documents from which sending departments, as a list page plus save,
 * modify and delete services. loadList reads user/department pairs from receiptDao and folds them
 * into one row map per sending department, holding the department id and name, the handler ids and
 * the joined handler names. It can keep only rows that include a chosen user, then sorts the rows
 * by those names. getKey returns each row's "deptId", so row selection and deleteItems work on
 * department ids. showModify stores modifyDeptId and that department's current users, and modify
 * reads the users list later to decide which existing pairs to remove.
 */
package com.jalderia.ods.exchange;

import com.jalderia.ods.receipt.ReceiptDao;
import com.jalderia.platform.annotation.DeptId;
import com.jalderia.platform.commons.crud.BaseListCrud;
import com.jalderia.platform.commons.crud.Buttons;
import com.jalderia.platform.commons.crud.PageTableView;
import com.jalderia.platform.organ.AuthDeptTreeModel;
import com.jalderia.platform.organ.DeptService;
import com.jalderia.platform.organ.PageUserSelector;
import com.jalderia.platform.organ.RoleScope;
import com.jalderia.platform.organ.User;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import net.cyan.arachne.HttpMethod;
import net.cyan.arachne.annotation.Forward;
import net.cyan.arachne.annotation.NotSerialized;
import net.cyan.arachne.annotation.ObjectResult;
import net.cyan.arachne.annotation.Select;
import net.cyan.arachne.annotation.Service;
import net.cyan.commons.util.CollectionUtils;
import net.cyan.crud.KeyBaseCrud;
import net.cyan.crud.annotation.Like;
import net.cyan.crud.view.FieldCell;
import net.cyan.nest.annotation.Inject;

/**
 * 用户发文单位对应的关系维护
 *
 */
@Service(url = "/affairs/usersenddept")
public class UserSendDeptCrud extends BaseListCrud<Map<String,Object>> implements
        KeyBaseCrud<Map<String,Object>, Integer>
{

    @Inject
    protected ReceiptDao receiptDao;

    @Like
    private String deptName;

    @DeptId
    private Integer deptId;

    private AuthDeptTreeModel queryDeptTree;

    private AuthDeptTreeModel deptTree;

    /**
     * Departments ticked in the query tree; loadList passes this list unchanged to
     * getUserSendDept, so a null or empty list is handled by that DAO call.
     */
    private List<Integer> deptIds;

    /**
     * Current handlers of modifyDeptId, filled by showModify or setUsers; modify compares the
     * newly chosen ids against this list.
     */
    private List<User> users;

    private Integer modifyDeptId;

    @Inject
    private DeptService deptService;

    private Integer scopeId;

    private String scopeName;

    private PageUserSelector pageUserSelector;

    /**
     * User picked in the page user selector; when it is positive, loadList keeps only the
     * departments this user handles.
     */
    private Integer userId;

    public String getDeptName()
    {
        return deptName;
    }

    public void setDeptName(String deptName)
    {
        this.deptName = deptName;
    }

    public Integer getDeptId()
    {
        return deptId;
    }

    public void setDeptId(Integer deptId)
    {
        this.deptId = deptId;
    }

    public Integer getScopeId()
    {
        return scopeId;
    }

    public void setScopeId(Integer scopeId)
    {
        this.scopeId = scopeId;
    }

    public String getScopeName()
    {
        return scopeName;
    }

    public void setScopeName(String scopeName)
    {
        this.scopeName = scopeName;
    }

    public Integer getUserId()
    {
        return userId;
    }

    public void setUserId(Integer userId)
    {
        this.userId = userId;
    }

    @NotSerialized
    @Select(field = "deptIds")
    public AuthDeptTreeModel getQueryDeptTree()
    {
        // The tree is created once and then reused, but the checkbox flag is set on every call, so
        // several departments can be ticked into deptIds.
        if (queryDeptTree == null)
            queryDeptTree = new AuthDeptTreeModel();

        queryDeptTree.setShowBox(true);

        return queryDeptTree;
    }

    @NotSerialized
    public AuthDeptTreeModel getDeptTree()
    {
        if (deptTree == null)
            deptTree = new AuthDeptTreeModel();
        return deptTree;
    }

    public List<User> getUsers()
    {
        return users;
    }

    public void setUsers(List<User> users)
    {
        this.users = users;
    }

    public Integer getModifyDeptId()
    {
        return modifyDeptId;
    }

    public void setModifyDeptId(Integer modifyDeptId)
    {
        this.modifyDeptId = modifyDeptId;
    }

    public List<Integer> getDeptIds()
    {
        return deptIds;
    }

    public void setDeptIds(List<Integer> deptIds)
    {
        this.deptIds = deptIds;
    }

    @NotSerialized
    @Select(field = "userId")
    public PageUserSelector getPageUserSelector()
    {
        if (pageUserSelector == null)
            pageUserSelector = new PageUserSelector();
        return pageUserSelector;
    }

    /**
     * Builds one row per sending dept from the user/dept pairs, of the depts in deptIds when some
     * are ticked.
     */
    protected void loadList() throws Exception
    {
        List<UserSendDept> userSendDepts = receiptDao.getUserSendDept(deptIds);
        Map<Integer, Map<String, Object>> map = new HashMap<>();
        for (UserSendDept userSendDept : userSendDepts)
        {
            // Pairs are grouped by sending department id: the first pair for a department creates
            // its row, and later pairs append to that row. For example, users A and B both paired
            // with department 5 give one row with userIdList [A's id, B's id] and userNames "A，B".
            Map<String, Object> temp = map.get(userSendDept.getSendDeptId());
            if (temp == null)
            {
                temp = new HashMap<>();
                temp.put("deptId", userSendDept.getSendDeptId());
                temp.put("deptName", userSendDept.getSendDept().getDeptName());
                temp.put("userNames", userSendDept.getUser().getUserName());
                LinkedList<Integer> userIds = new LinkedList<>();
                userIds.add(userSendDept.getUserId());
                temp.put("userIdList",userIds);
                map.put(userSendDept.getSendDeptId(), temp);
            }
            else
            {
                ((List)temp.get("userIdList")).add(userSendDept.getUserId());
                // Names are joined with a full-width comma in the order the DAO returned the
                // pairs.
                temp.put("userNames", temp.get("userNames") + "，" + userSendDept.getUser().getUserName());
            }
        }

        // Null or a non-positive id turns the filter off; rows are removed through the iterator so
        // the map can change while it is being walked.
        if(userId!=null && userId>0){
            Iterator<Map.Entry<Integer, Map<String, Object>>> itor = map.entrySet().iterator();
            while(itor.hasNext()){
                if(!((List)itor.next().getValue().get("userIdList")).contains(userId)){
                    itor.remove();
                }
            }
        }

        List<Map<String,Object>> listMap = new ArrayList<>(map.values());
        // Rows are ordered by the whole joined name string, so the first listed handler decides
        // each row's place.
        listMap = listMap.stream().sorted(Comparator.comparing( o -> (String)o.get("userNames"))).collect(Collectors.toList());
        setAllList(listMap);
    }

    protected Object createListView() throws Exception
    {
        PageTableView view = new PageTableView();

        // The component names match the @Select fields of the department tree and the user
        // selector, which binds the picks to deptIds and userId for the next query.
        view.addComponent("来文单位", "deptIds");
        view.addComponent("负责人员", "userId");
        view.addColumn("来文单位", new FieldCell("deptName").setOrderable(false)).setWidth("600px");
        view.addColumn("负责人员", new FieldCell("userNames").setOrderable(false));
        // The ${deptId} placeholder is filled from each row's deptId entry, the same value getKey
        // returns.
        view.addColumn("修改", Buttons.getButton("修改", "toModify(${deptId})"));

        view.addButton(Buttons.query());
        view.addButton(Buttons.add());
        view.addButton(Buttons.delete());
        view.addButton(Buttons.export("xls"));
        view.importJs("/ods/exchange/receiverselect.js");
        view.importJs("/oa/cloudstorage/js/jquery-1.7.2.min.js");
        return view;
    }

    @Service(url = "/ods/exchange/receiverselect")
    @Forward(page = "/ods/exchange/receiverselect.ptl")
    public String receiverSelect() throws Exception
    {
        // scopeId is looked up by name only when it was not given and both a scope name and a
        // department are known; if no scope matches, scopeId stays null.
        if(scopeId==null && scopeName!=null && deptId!=null) {
            RoleScope scope = deptService.getRoleScopeByName(deptId, scopeName);
            if(scope!=null) {
                scopeId = scope.getScopeId();
            }
        }
        return null;
    }

    @Service(method = HttpMethod.post, url = "/usersenddept/save")
    @ObjectResult
    public String save(ArrayList<Integer> deptIds,ArrayList<Integer> userIds) throws Exception
    {
        // Every department is paired with every user: two departments and three users give six
        // saves. Whether an existing pair is duplicated is up to receiptDao.save.
        for(Integer deptId : deptIds){
            for(Integer userId : userIds) {
                receiptDao.save(new UserSendDept(userId, deptId));
            }
        }
        return null;
    }

    @Service(url = "/ods/exchange/showmodify/{$0}")
    @Forward(page = "/ods/exchange/receivermodify.ptl")
    public String showModify(Integer modifyDeptId)
    {
        // The department id and its current users are kept as state for the modify page and for
        // the later modify call.
        this.modifyDeptId = modifyDeptId;
        users = receiptDao.getUsersByDeptId(modifyDeptId);
        return null;
    }

    @Service(method = HttpMethod.post, url = "/usersenddept/modify")
    @ObjectResult
    public String modify(Integer modifyDeptId,ArrayList<Integer> userIds) throws Exception
    {
        // With no users chosen, every pair for the department is removed through deleteByDeptId,
        // using a one-element list.
        if(CollectionUtils.isEmpty(userIds)){
            List<Integer> list = new ArrayList<>();
            list.add(modifyDeptId);
            receiptDao.deleteByDeptId(list);
        }

        else{
            // New pairs are saved first, then each earlier user missing from userIds is deleted by
            // the key {userId, deptId}. For example, users [1,2] and userIds [2,3] save (2,d) and
            // (3,d) and delete (1,d).
            for(Integer userId : userIds){
                receiptDao.save(new UserSendDept(userId, modifyDeptId));
            }
            for(User user : users){
                if(!userIds.contains(user.getUserId())){
                    receiptDao.delete(UserSendDept.class,new Object[]{user.getUserId(),modifyDeptId} );
                }
            }
        }

        return null;
    }

    @Service(url = "/usersenddept/delete")
    public void deleteItems(List<Integer> deptIds)
    {
        // The ids are row keys from getKey, which are sending department ids, so all user pairs of
        // the selected departments are removed.
        receiptDao.deleteByDeptId(deptIds);
    }

    /**
     * Integer matches the deptId value stored in each row map, which getKey casts and returns.
     */
    public Class<Integer> getKeyType()
    {
        return Integer.class;
    }

    @Override
    public Integer getKey(Map<String, Object> map) throws Exception
    {
        return (Integer)map.get("deptId");
    }
}
