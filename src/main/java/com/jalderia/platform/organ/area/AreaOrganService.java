/*
 * Manages users and departments for an area, with an audit record for each change. Every mutating
 * method first checks authority against a collection of permitted department IDs, where null means
 * no restriction. It then writes through OrganDao and finally records an OrgOperationLog with a
 * readable remark built by objParser. Bulk import runs in a fixed order: batchUpload reads
 * spreadsheet rows with parseXml, fills an AreaUser column by column through initUserFields, and
 * saves it in dealwithUser. Progress is reported through the progressInfo field, which initProInfo
 * must set before any row is processed.
 */
package com.jalderia.platform.organ.area;

import com.jalderia.platform.commons.IdCardType;
import com.jalderia.platform.commons.LoginExpireException;
import com.jalderia.platform.commons.NoErrorException;
import com.jalderia.platform.commons.Sex;
import com.jalderia.platform.commons.SystemMessageException;
import com.jalderia.platform.commons.Tools;
import com.jalderia.platform.commons.crud.DeptOwnedEditableCrud;
import com.jalderia.platform.log.LogAction;
import com.jalderia.platform.log.OperationLog;
import com.jalderia.platform.log.OrgOperationLog;
import com.jalderia.platform.log.OrganLogAction;
import com.jalderia.platform.login.UserOnlineInfo;
import com.jalderia.platform.organ.Dept;
import com.jalderia.platform.organ.DeptInfo;
import com.jalderia.platform.organ.DeptService;
import com.jalderia.platform.organ.LoginType;
import com.jalderia.platform.organ.OrganDao;
import com.jalderia.platform.organ.OrganManager;
import com.jalderia.platform.organ.OrganProgressInfo;
import com.jalderia.platform.organ.Role;
import com.jalderia.platform.organ.Role2;
import com.jalderia.platform.organ.RoleType;
import com.jalderia.platform.organ.SimpleDeptInfo;
import com.jalderia.platform.organ.Station;
import com.jalderia.platform.organ.User;
import com.jalderia.platform.organ.UserDept;
import com.jalderia.platform.organ.UserRole;
import com.jalderia.platform.organ.UserStation;
import com.jalderia.platform.organ.UserType;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.StringJoiner;
import java.util.function.BiFunction;
import java.util.function.BiPredicate;
import java.util.stream.Collectors;

import net.cyan.arachne.PageConfig;
import net.cyan.arachne.PageValidator;
import net.cyan.arachne.RequestContext;
import net.cyan.commons.transaction.Transactional;
import net.cyan.commons.util.BeanUtils;
import net.cyan.commons.util.CollectionUtils;
import net.cyan.commons.util.DataConvert;
import net.cyan.commons.util.InputFile;
import net.cyan.commons.util.Null;
import net.cyan.commons.util.PropertyInfo;
import net.cyan.commons.util.StringUtils;
import net.cyan.commons.util.language.Language;
import net.cyan.commons.validate.ValidateException;
import net.cyan.crud.CrudUtils;
import net.cyan.nest.annotation.Inject;

import org.apache.poi.hssf.usermodel.HSSFRow;
import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;

/**
 * Holds injected DAOs and services plus one mutable field, progressInfo, so the import progress it
 * reports belongs to whichever call last ran initProInfo on this instance.
 */
public class AreaOrganService
{
    /**
     * Log target ID used for sort entries, which concern a whole department list rather than one
     * user.
     */
    private static final Long SORT_ID = -100L;

    /**
     * Log target ID used for export entries, which cover many records rather than one target.
     */
    private static final Long EXPORT_ID = -99L;

    /**
     * Message for a failed import row: {0} is the user name and {1} is the error text.
     */
    private static final String IMP_ERROR = "【提醒】用户 {0} 导入失败。\n{1}";

    /**
     * Message for an imported row that carries notes: {0} is the user name and {1} is the joined
     * notes.
     */
    private static final String IMP_TIP = "【提醒】用户 {0} 导入成功。\n{1}";

    /**
     * Maps each Sex constant's display string to the constant, so spreadsheet text can be matched
     * exactly. Collectors.toMap fails at class initialisation if two constants share a display
     * string.
     */
    private static final Map<String, Sex> VALID_SEX = Arrays.stream(Sex.values()).collect(Collectors.toMap(DataConvert::getEnumString, i -> i));

    /**
     * Same lookup as VALID_SEX, built over the IdCardType constants.
     */
    private static final Map<String, IdCardType> VALID_ID_CARD_TYPE = Arrays.stream(IdCardType.values()).collect(Collectors.toMap(DataConvert::getEnumString, i -> i));

    /**
     * Authority test used throughout. A null collection grants every department; an empty one
     * grants none. For example, null with 7 passes, [3,7] with 7 passes, and [] with 7 fails.
     */
    static final BiPredicate<Collection<Integer>, Integer> HAS_AUTH = (authDeptIds, deptId) ->
            authDeptIds == null || authDeptIds.contains(deptId);

    @Inject
    private DeptService deptService;

    @Inject
    private OrganDao organDao;

    @Inject
    private OrganManager manager;

    @Inject
    private UserOnlineInfo userOnlineInfo;

    /**
     * Set by initProInfo from the current request context; batchUpload calls add on it for every
     * row, so it must be initialised first.
     */
    private OrganProgressInfo progressInfo;

    /**
     * Fetches the request's OrganProgressInfo, stores it in the field for later add calls, and
     * initialises it with a title, a per-item message pattern and the total count.
     */
    public void initProInfo(String progressName, String pattern, int count) throws Exception
    {
        progressInfo = (OrganProgressInfo) RequestContext.getContext().getProgressInfo(OrganProgressInfo.class);
        progressInfo.init(progressName, pattern, count);
    }

    /**
     * Writes a general OperationLog through OrganManager, keyed by the full class name of type and
     * a string target ID.
     */
    public void commonLog(String remark, String targetId, String targetName, LogAction action, Class type) throws Exception
    {
        OperationLog log = new OperationLog();
        log.setType(type.getName());
        log.setTarget(targetId);
        log.setTargetName(targetName);
        log.setLogAction(action);
        log.setRemark(remark);

        manager.log(log);
    }

    /**
     * Writes an organisation-specific log straight through OrganDao. Operator details come from
     * the current online user, the type is the simple class name, and the time is stamped now.
     */
    public void customLog(String remark, Long targetId, String targetName,
                          OrganLogAction action, Class type) throws Exception
    {
        OrgOperationLog orgOperationLog = new OrgOperationLog();
        orgOperationLog.fill(userOnlineInfo);

        orgOperationLog.setTargetId(targetId);
        orgOperationLog.setTargetName(targetName);
        orgOperationLog.setOrganLogAction(action);
        orgOperationLog.setType(type.getSimpleName());
        orgOperationLog.setRemark(remark);
        orgOperationLog.setLogTime(new Date());

        organDao.add(orgOperationLog);
    }

    /**
     * Builds a comma-joined "label：value" summary of a bean for log remarks. Only properties that
     * have a language entry named "className.propertyName" are included, and properties with a
     * null value are skipped. Any User instance, subclasses included, is looked up under User's
     * own class name, so the same labels apply.
     */
    public String objParser(Object obj) throws Exception
    {
        StringJoiner joiner = new StringJoiner(",");
        Class<?> aClass = obj instanceof User ? User.class : BeanUtils.getRealClass(obj.getClass());
        for (PropertyInfo property : BeanUtils.getProperties(aClass, null))
        {
            String s = Language.getLanguage().getWord(aClass.getName() +
                    "." + property.getName(), "");
            if (StringUtils.isNotEmpty(s))
            {
                Object value = property.get(obj);
                if (value == null)
                {
                    continue;
                }
                if ("deptLevel".equals(property.getName()))
                {
                    // A deptLevel of 1 is shown with one fixed label; every other value is shown
                    // with the other label.
                    value = String.valueOf(value).equals("1") ? "下属部门" : "科室";
                } else
                {
                    value = DataConvert.toString(value);
                }
                joiner.add(s + "：" + value);
            }
        }
        return joiner.toString();
    }

    /**
     * Throws LoginExpireException when no online user is injected. Otherwise it throws a no-auth
     * message unless HAS_AUTH allows the department.
     */
    public void checkAuthDept(Integer deptId, Collection<Integer> authDeptIds) throws Exception
    {
        if (userOnlineInfo == null)
        {
            throw new LoginExpireException();
        }
        if (!HAS_AUTH.test(authDeptIds, deptId))
        {
            throw new SystemMessageException("common.no_auth_record", "no auth,deptId:" + deptId);
        }
    }

    /**
     * Passes when authDeptIds is null or the user belongs to no department. Otherwise at least one
     * of the user's departments must be in authDeptIds; for example, a user in depts [4,9] with
     * authority [9] passes.
     */
    public void checkAuthUser(Integer userId, Collection<Integer> authDeptIds) throws Exception
    {
        if (userOnlineInfo == null)
        {
            throw new LoginExpireException();
        }
        if (authDeptIds == null)
        {
            return;
        }
        List<Integer> deptList = organDao.getDeptIdsByUserId(userId);
        if (deptList.size() == 0)
        {
            return;
        }
        boolean auth = deptList.stream().anyMatch(authDeptIds::contains);
        if (!auth)
        {
            throw new SystemMessageException("common.no_auth_record", "deptList not included in authDeptIds,userId:" + userId);
        }
    }

    /**
     * Checks authority and logs the modification. It calls no DAO update itself, so the caller is
     * expected to perform the save.
     */
    public void beforeUpdateUser(User user, Collection<Integer> authDeptIds) throws Exception
    {
        checkAuthUser(user.getUserId(), authDeptIds);
        customLog(Tools.getMessage("更新用户【{0}】", objParser(user)), user.getUserId().longValue(), user.getUserName(),
                OrganLogAction.MODIFY, User.class);
    }

    /**
     * Logs a new user using pattern, where {0} receives the user summary and {1} the full names of
     * deptIds, joined by commas.
     */
    public void afterInsertUser(User user, Collection<Integer> deptIds, String pattern) throws Exception
    {
        StringJoiner joiner = new StringJoiner(",");
        for (Integer deptId : deptIds)
        {
            joiner.add(organDao.getDept(deptId).allName());
        }
        customLog(Tools.getMessage(pattern, objParser(user), joiner.toString()), user.getUserId().longValue(), user.getUserName(),
                OrganLogAction.ADD, User.class);
    }

    /**
     * Authority check plus modify log for a department. Like beforeUpdateUser, it does not save
     * anything.
     */
    public void beforeUpdateDept(Dept dept, Collection<Integer> authDeptIds) throws Exception
    {
        checkAuthDept(dept.getDeptId(), authDeptIds);
        customLog(Tools.getMessage("修改部门【{0}】", objParser(dept)), dept.getDeptId().longValue(),
                dept.getDeptName(), OrganLogAction.MODIFY, Dept.class);
    }

    public void afterInsertDept(Dept dept) throws Exception
    {
        customLog(Tools.getMessage("新增部门【{0}】", objParser(dept)), dept.getDeptId().longValue(),
                dept.getDeptName(), OrganLogAction.ADD, Dept.class);
    }

    public void beforeDelDept(Dept dept, Collection<Integer> authDeptIds) throws Exception
    {
        checkAuthDept(dept.getDeptId(), authDeptIds);
        customLog(Tools.getMessage("删除部门【{0}】", objParser(dept)), dept.getDeptId().longValue(),
                dept.getDeptName(), OrganLogAction.DELETE, Dept.class);
    }

    /**
     * Chooses which of the user's authorised departments apply to deptId. It groups them by their
     * ancestor at level 1 (getParentDept(1)). With a single group, that group is returned whatever
     * deptId is. With several groups, it returns the group sharing deptId's level-1 ancestor, or
     * an empty list. For example, depts 11 and 12 under 10 and 21 under 20, with deptId under 20,
     * give [21].
     */
    public List<Integer> getValidDeptIds(Integer deptId, Collection<Integer> authDeptIds, Integer userId) throws Exception
    {
        // A non-empty check is needed here because an empty authority collection allows nothing,
        // whereas null would allow everything.
        if (authDeptIds != null && authDeptIds.size() == 0)
        {
            return Collections.emptyList();
        }
        List<Integer> userDeptIds = organDao.getDeptIdsByUserId(userId);
        Map<Integer, List<Integer>> filterList = new HashMap<>();
        for (Integer userDeptId : userDeptIds)
        {
            if (HAS_AUTH.test(authDeptIds, userDeptId))
            {
                DeptInfo childParent = deptService.getDept(userDeptId).getParentDept(1);
                filterList.computeIfAbsent(childParent.getDeptId(), k -> new ArrayList<>()).add(userDeptId);
            }
        }
        if (filterList.size() == 1)
        {
            return filterList.values().iterator().next();
        }
        DeptInfo bureau = deptService.getDept(deptId).getParentDept(1);
        return Optional.ofNullable(filterList.get(bureau.getDeptId())).orElseGet(Collections::emptyList);
    }

    /**
     * Returns the user's current departments that the caller may manage, in the order OrganDao
     * lists them. It throws a no-auth message instead of returning an empty list, so callers can
     * rely on element 0 existing.
     */
    public List<DeptInfo> getAuthDept(Collection<Integer> authDeptIds, Integer userId) throws Exception
    {
        List<DeptInfo> deptList = new ArrayList<>();
        if (authDeptIds == null || authDeptIds.size() > 0)
        {
            List<Integer> ids = organDao.getDeptIdsByUserId(userId);
            for (Integer deptId : ids)
            {
                if (HAS_AUTH.test(authDeptIds, deptId))
                {
                    deptList.add(deptService.getDept(deptId));
                }
            }
        }
        if (deptList.size() == 0)
        {
            throw new SystemMessageException("common.no_auth_record", "no auth to operate, userId:" + userId);
        }
        return deptList;
    }

    /**
     * Only checks that the role exists; it throws an operation error when getRole returns null.
     */
    public void checkRole(Integer defaultRoleId) throws Exception
    {
        Role role = organDao.getRole(defaultRoleId);
        if (role == null)
        {
            throw new SystemMessageException("common.operation_error", "defaultRole cannot be empty. defaultRoleId:" + defaultRoleId);
        }
    }

    /**
     * Adds each listed user to deptId where they are not already a member, giving them only
     * defaultRoleId. Existing memberships are left untouched and are not logged.
     */
    public void moveToDept(List<Integer> userIds, Integer deptId, Integer defaultRoleId, Collection<Integer> authDeptIds) throws Exception
    {
        checkAuthDept(deptId, authDeptIds);
        List<Integer> userList = new ArrayList<>();
        for (Integer userId : userIds)
        {
            UserDept userDept = organDao.getUserDept(userId, deptId);
            if (userDept == null)
            {
                userDept = new UserDept(userId, deptId);
                // New memberships take their orderId from CrudUtils.getOrderValue(6, true), the
                // same source used by moveInDepts and the import's department column.
                userDept.setOrderId(CrudUtils.getOrderValue(6, true));
                organDao.add(userDept);
                organDao.save(new UserRole(userId, deptId, defaultRoleId));
                userList.add(userId);
            }
        }
        // Logging runs after all inserts so the department's full name is fetched only once. Each
        // moved user gets a separate MOVEIN entry.
        if (userList.size() > 0)
        {
            String deptName = organDao.getDept(deptId).allName();
            for (Integer userId : userList)
            {
                String userName = organDao.getUserName(userId);
                customLog(Tools.getMessage("将【{0}】迁入【{1}】", userName, deptName), userId.longValue(),
                        userName, OrganLogAction.MOVEIN, User.class);
            }
        }
    }

    /**
     * Removes the user from each listed department where a membership exists. Authority is checked
     * only for those departments, and a single MOVEOUT entry names all of them.
     */
    public void moveOutDepts(Collection<Integer> deptIds, Integer userId, Collection<Integer> authDeptIds) throws Exception
    {
        List<String> deptList = new ArrayList<>();
        for (Integer deptId : deptIds)
        {
            UserDept userDept = organDao.getUserDept(userId, deptId);
            if (userDept != null)
            {
                checkAuthDept(deptId, authDeptIds);
                deptList.add(organDao.getDept(deptId).allName());
                // Role and station lists are cleared before the membership is deleted. delUser
                // follows the same clear-then-delete order.
                userDept.getRoles().clear();
                userDept.getStations().clear();
                organDao.delete(userDept);
            }
        }
        if (deptList.size() > 0)
        {
            String userName = organDao.getUserName(userId);
            customLog(Tools.getMessage("将【{0}】迁出【{1}】", userName, String.join(",", deptList))
                    , userId.longValue(), userName, OrganLogAction.MOVEOUT, User.class);
        }
    }

    /**
     * Makes the user a member of every listed department. New memberships copy the user's roles
     * and stations from sourceDeptId, and existing ones only get their order updated.
     * defaultRoleId is not read here.
     */
    public void moveInDepts(Collection<Integer> deptIds, Integer userId, Collection<Integer> authDeptIds, Integer defaultRoleId, Integer sourceDeptId) throws Exception
    {
        List<String> deptList = new ArrayList<>();

        // The counter advances for both new and existing memberships, so userOrder follows the
        // position in deptIds. For example, [5,8,2] gives orders 0, 1 and 2 no matter which were
        // already present.
        int idx = 0;

        for (Integer deptId : deptIds)
        {
            UserDept userDept = organDao.getUserDept(userId, deptId);
            if (userDept == null)
            {
                checkAuthDept(deptId, authDeptIds);
                deptList.add(organDao.getDept(deptId).allName());
                userDept = new UserDept(userId, deptId);
                userDept.setOrderId(CrudUtils.getOrderValue(6, true));
                userDept.setUserOrder(idx++);
                organDao.add(userDept);

                // Roles and stations are read from the source membership at the time of the call,
                // so the source must still exist when this runs.
                for (Integer roleId : organDao.getRoleIds(userId, sourceDeptId))
                {
                    organDao.save(new UserRole(userId, deptId, roleId));
                }

                for (Integer stationId : organDao.getStationIds(userId, sourceDeptId))
                {
                    organDao.save(new UserStation(userId, deptId, stationId));
                }
            } else
            {
                userDept.setUserOrder(idx++);
                organDao.update(userDept);
            }
        }
        if (deptList.size() > 0)
        {
            String userName = organDao.getUserName(userId);
            customLog(Tools.getMessage("将【{0}】迁入【{1}】", userName, String.join(",", deptList)), userId.longValue(),
                    userName, OrganLogAction.MOVEIN, User.class);
        }
    }

    /**
     * Replaces the user's set of authorised departments with deptIds. Departments the caller
     * cannot manage are not in authSelectDepts, so they are never put in the removal list.
     */
    public void modifyUserDepts(Integer userId, List<Integer> deptIds, Collection<Integer> authDeptIds, Integer defaultRoleId) throws Exception
    {
        List<DeptInfo> authSelectDepts = getAuthDept(authDeptIds, userId);
        // Departments to remove are the authorised current ones missing from deptIds. For example,
        // current [3,4] with deptIds [4,6] removes 3.
        List<Integer> delDeptIds = authSelectDepts.stream()
                .filter(deptInfo -> !deptIds.contains(deptInfo.getDeptId())).map(SimpleDeptInfo::getDeptId).collect(Collectors.toList());
        checkRole(defaultRoleId);
        checkAuthUser(userId, authDeptIds);
        // Moving in runs before moving out because the source department, the first authorised
        // current one, may be in delDeptIds. Removing it first would delete the roles and stations
        // being copied.
        moveInDepts(deptIds, userId, authDeptIds, defaultRoleId, authSelectDepts.get(0).getDeptId());
        moveOutDepts(delDeptIds, userId, authDeptIds);
    }

    /**
     * Removes every department membership but keeps the user row, updating it with state 2, an
     * empty login name and cert ID, and a new update time. The same remark is written to both log
     * stores. It returns true whenever no exception is thrown.
     */
    public boolean delUser(Integer userId, Collection<Integer> authDeptIds) throws Exception
    {
        checkAuthUser(userId, authDeptIds);
        User user = organDao.getUser(userId);
        List<UserDept> userDeptList = organDao.getAllUserDepts(userId);

        // The summary is taken before the login name and cert ID are cleared, so the log records
        // their previous values.
        String parser = objParser(user);

        StringJoiner deptList = new StringJoiner(",");
        for (UserDept userDept : userDeptList)
        {
            deptList.add(organDao.getDept(userDept.getDeptId()).allName());
            userDept.getRoles().clear();
            userDept.getStations().clear();
            organDao.delete(userDept);
        }

        user.setState((byte) 2);
        user.setLoginName(Null.String);
        user.setCertId(Null.String);
        user.setUpdateTime(new Date());
        organDao.update(user);

        commonLog(Tools.getMessage("删除用户【{0}】及所属部门:{1}", parser, deptList.toString()), userId.toString(),
                user.getUserName(), LogAction.delete, User.class);

        customLog(Tools.getMessage("删除用户【{0}】及所属部门:{1}", parser, deptList.toString())
                , userId.longValue(), user.getUserName(), OrganLogAction.DELETE, User.class);
        return true;
    }

    /**
     * Rewrites the orderId of each listed user in deptId to its index in userIds (0, 1, 2, ...).
     * The update uses a new UserDept keyed by user and department. The log records the name order
     * from getUsersInDept before the change and the order given.
     */
    public void sortUser(Integer[] userIds, Integer deptId) throws Exception
    {
        String deptName = organDao.getDept(deptId).allName();
        StringJoiner theOld = new StringJoiner(",");
        StringJoiner theNew = new StringJoiner(",");
        List<User> usersInDept = organDao.getUsersInDept(deptId);
        for (User user : usersInDept)
        {
            theOld.add(user.getUserName());
        }
        int idx = 0;
        for (Integer userId : userIds)
        {
            theNew.add(organDao.getUserName(userId));
            UserDept userDept = new UserDept(userId, deptId);
            userDept.setOrderId(idx++);
            organDao.update(userDept);
        }
        customLog(Tools.getMessage("部门【{0}】下的用户排序由【{1}】更改为【{2}】", deptName, theOld.toString(), theNew.toString()),
                SORT_ID, "", OrganLogAction.SORT, User.class);
    }

    /**
     * Logs a department export only when data is non-empty. Up to 20 records are listed by full
     * name; from 21 on, only the root's name and the count are given. For example, 20 records list
     * all names, while 21 show root plus "21".
     */
    public void exportDeptLog(List<Dept> data, Dept root) throws Exception
    {
        if (data.size() > 0)
        {
            if (data.size() < 21)
            {
                StringJoiner joiner = new StringJoiner(",");
                for (Object obj : data)
                {
                    joiner.add(Dept.class.cast(obj).allName());
                }
                customLog(Tools.getMessage("导出{0}条记录:{1}", data.size(), joiner.toString()), EXPORT_ID, "", OrganLogAction.EXPORT, Dept.class);
            } else
            {
                customLog(Tools.getMessage("导出以【{0}】为根节点的部门树，共{1}条部门记录", root.allName(), data.size()), EXPORT_ID, "", OrganLogAction.EXPORT, Dept.class);
            }
        }
    }

    /**
     * Logs a user export naming every exported user; nothing is logged for an empty list.
     */
    public void exportUserLog(List<AreaUser> data) throws Exception
    {
        if (data.size() > 0)
        {
            StringJoiner joiner = new StringJoiner(",");
            data.forEach(u -> joiner.add(u.getUserName()));
            customLog(Tools.getMessage("导出{0}条用户记录【{1}】", data.size(), joiner.toString()), EXPORT_ID, "", OrganLogAction.EXPORT, User.class);
        }
    }

    /**
     * The state change goes through OrganManager first, so a failure there leaves no log. The flag
     * then selects the FREEZE or THAW action and its remark.
     */
    public void freezeUser(Integer userId, boolean freezed) throws Exception
    {
        manager.freezeUser(userId, freezed);
        String userName = organDao.getUserName(userId);
        String remark;
        OrganLogAction action;

        if (freezed)
        {
            remark = Tools.getMessage("冻结用户【{0}】", userName);
            action = OrganLogAction.FREEZE;
        } else
        {
            remark = Tools.getMessage("解冻用户【{0}】", userName);
            action = OrganLogAction.THAW;
        }

        customLog(remark, userId.longValue(), userName, action, User.class);
    }

    /**
     * Serves user.xls from the web app's /temp/organ directory under a different download name.
     */
    public InputFile downloadTemplate() throws Exception
    {
        File file = new File(RequestContext.getContext().getRealPath("/temp/organ"), "user.xls");
        return new InputFile(file, "模版.xls");
    }

    /**
     * Imports users from an .xls file and returns a text report. It has one entry per row that
     * failed or produced notes, each followed by a blank line, and it returns an empty string when
     * every row succeeded cleanly. Exceptions are caught per row, so one bad row does not stop the
     * rest.
     */
    public String batchUpload(InputFile file, DeptOwnedEditableCrud crud, Integer defaultRoleId) throws Exception
    {
        List<Object[]> userData = parseXml(file);
        int size = userData.size();
        StringBuilder builder = new StringBuilder();
        if (size > 0)
        {
            initProInfo("处理中", "正在保存用户【{0}】,剩余待保存数量【{1}】", size);
            PageValidator validator = PageConfig.getValidator();
            for (int i = 0; i < size; i++)
            {
                Object[] user = userData.get(i);
                String userName = DataConvert.toString(user[0]);
                try
                {
                    if (StringUtils.isBlank(userName))
                    {
                        // Row numbers in this message count from 1 among the parsed rows, which
                        // start after the sheet's two header rows.
                        throw new NoErrorException("第" + (i + 1) + "行用户姓名不能为空");
                    }
                    String msg = dealwithUser(user, validator, crud, defaultRoleId);
                    if (StringUtils.isNotEmpty(msg))
                    {
                        builder.append(Tools.getMessage(IMP_TIP, userName, msg)).append("\n\n");
                    }
                } catch (Exception ex)
                {
                    String error;
                    if (ex instanceof ValidateException)
                    {
                        ValidateException e = ValidateException.class.cast(ex);
                        String tip = e.getTip().toString();
                        // Validation tips may hold a ${property} placeholder, which is replaced
                        // with the rejected value. Otherwise the tip is formatted with the value
                        // as {0}. The property's User label is added in brackets unless the
                        // message already contains it.
                        if (tip.contains("${" + e.getProperty() + "}"))
                        {
                            error = tip.replaceAll("\\$\\{" + e.getProperty() + "}", e.getValue().toString());
                        } else
                        {
                            error = Tools.getMessage(tip, e.getValue());
                        }
                        String s = Language.getLanguage().getWord(User.class.getName() + "." + e.getProperty());
                        if (StringUtils.isNotEmpty(s) && !error.contains(s))
                        {
                            error = "[" + s + "]" + error;
                        }
                    } else if (ex instanceof NoErrorException)
                    {
                        NoErrorException e = NoErrorException.class.cast(ex);
                        error = Optional.ofNullable(e.getDisplayMessage()).orElseGet(e::toString);
                    } else
                    {
                        error = ex.toString();
                        // Only unexpected exceptions are logged with their stack. Validation and
                        // NoErrorException messages are meant for the user and go only into the
                        // report.
                        Tools.log(ex);
                    }
                    builder.append(Tools.getMessage(IMP_ERROR, userName, error)).append("\n\n");
                } finally
                {
                    // Runs for success and failure alike. The second value is size - i, so with 5
                    // rows the calls report 5, 4, 3, 2 and 1.
                    progressInfo.add(userName, size - i);
                }
            }
        }
        return builder.toString();
    }

    /**
     * Builds and saves one user from a nine-cell row. Columns are applied in index order, so the
     * department column (5) is filled before the station (6) and role (8) columns read it.
     * Non-fatal notes from the columns are returned joined by newlines. The method throws when the
     * CRUD check fails, when no department matched, or when validation fails.
     */
    @Transactional
    public String dealwithUser(Object[] one, PageValidator validator, DeptOwnedEditableCrud crud, Integer defaultRoleId) throws Exception
    {
        // The field map is rebuilt for each row from the CRUD's current authority collection.
        Map<Integer, BiFunction<User, String, String>> fields = initUserFields(crud.getAuthDeptIds());
        AreaUser user = new AreaUser();
        StringJoiner joiner = new StringJoiner("\n");
        for (int i = 0; i < one.length; i++)
        {
            String msg = fields.get(i).apply(user, DataConvert.toString(one[i]).trim());
            if (StringUtils.isNotEmpty(msg))
            {
                joiner.add(msg);
            }
        }

        crud.setEntity(user);
        crud.setNew$(true);
        String error = crud.check();
        if (StringUtils.isNotEmpty(error))
        {
            throw new NoErrorException(error);
        }


        // Column 5 leaves null placeholders for unmatched or unauthorised paths so that station
        // positions line up. They are dropped here, and every remaining membership is given
        // defaultRoleId if it does not already have it.
        List<UserDept> userDepts = user.getUserDepts();
        if (userDepts != null)
        {
            userDepts = userDepts.stream().filter(Objects::nonNull).collect(Collectors.toList());
            userDepts.forEach(userDept ->
            {
                List<UserRole> roles = userDept.getRoles();
                if (roles == null)
                {
                    roles = new ArrayList<>();
                    userDept.setRoles(roles);
                }
                if (roles.stream().noneMatch(role -> defaultRoleId.equals(role.getRoleId())))
                {
                    roles.add(new UserRole(null, userDept.getDeptId(), defaultRoleId));
                }
            });
        }
        if (CollectionUtils.isEmpty(userDepts))
        {
            // When no department survives, the column notes explain why; the generic path message
            // is used only when there are no notes.
            throw new NoErrorException(joiner.length() > 0 ? joiner.toString() : "未匹配到部门，请检查部门全路径");
        }

        // The department list is detached while the bean is validated and restored just before the
        // add, so validation runs on the user fields alone.
        user.setUserDepts(null);
        user.setState((byte) 0);
        user.setDeptDataType(0);
        user.setLoginType(LoginType.auto);
        user.setType(UserType.in);
        user.setTest(false);
        user.setPassword(Tools.getUUID());
        user.setUuid(Tools.getUUID());
        user.setUpdateTime(new Date());
        // The login name is the phone number from column 2, and the password is a random UUID, so
        // imported users cannot log in with a known password.
        user.setLoginName(user.getPhone());

        validator.validate(user, null, null);

        user.setUserDepts(userDepts);
        organDao.add(user);
        afterInsertUser(user, userDepts.stream().map(UserDept::getDeptId).collect(Collectors.toSet()),
                "导入用户【{0}】及下属部门【{1}】");
        return joiner.toString();
    }

    /**
     * Returns one handler per spreadsheet column, keyed 0 to 8. Each handler writes its cell into
     * the user and returns a note, or null or empty when there is nothing to report. Columns 6 and
     * 8 depend on the department list set by column 5.
     */
    private Map<Integer, BiFunction<User, String, String>> initUserFields(Collection<Integer> authDeptIds)
    {
        Map<Integer, BiFunction<User, String, String>> fields = new HashMap<>(9);
        fields.put(0, (user, s) ->
        {
            user.setUserName(s);
            return null;
        });

        fields.put(1, (user, s) ->
        {
            // Unknown text falls back to Sex.male and returns a note listing the accepted strings;
            // for example, "x" becomes male with a note.
            user.setSex(VALID_SEX.getOrDefault(s, Sex.male));
            return VALID_SEX.containsKey(s) ? null : Tools.getMessage("性别只能是[{0}],默认设置为{1}", VALID_SEX.keySet(),
                    DataConvert.getEnumString(user.getSex()));
        });

        fields.put(2, (user, s) ->
        {
            user.setPhone(s);
            return null;
        });

        fields.put(3, (user, s) ->
        {
            user.setIdCardType(VALID_ID_CARD_TYPE.getOrDefault(s, IdCardType.IDENTIFICATION));
            return VALID_ID_CARD_TYPE.containsKey(s) ? null :
                    Tools.getMessage("身份证只能是[{0}],默认设置为{1}", VALID_ID_CARD_TYPE.keySet(), DataConvert.getEnumString(user.getIdCardType()));
        });

        fields.put(4, (user, s) ->
        {
            user.setIdCardNo(s);
            return null;
        });

        // Splits the cell on ASCII or full-width semicolons into full department paths and
        // resolves each with queryDept. Matched, authorised departments get a userOrder one past
        // the list size, and the rest add null plus a note. For example, "A;B;C" with B unmatched
        // gives orders 1, null and 3. Unexpected errors are logged and leave the user's
        // departments unset.
        fields.put(5, (user, s) ->
        {
            StringJoiner joiner = new StringJoiner(",");
            try
            {
                List<String> allDeptList = Arrays.stream(s.split("[;；]")).filter(StringUtils::isNotEmpty).collect(Collectors.toList());
                List<UserDept> deptList = new ArrayList<>(allDeptList.size());
                for (String allName : allDeptList)
                {
                    Integer deptId = queryDept(allName);
                    if (deptId != null)
                    {
                        if (HAS_AUTH.test(authDeptIds, deptId))
                        {
                            UserDept userDept = new UserDept();
                            userDept.setDeptId(deptId);
                            userDept.setUserOrder(deptList.size() + 1);
                            userDept.setOrderId(CrudUtils.getOrderValue(6, true));
                            deptList.add(userDept);
                        } else
                        {
                            joiner.add(Tools.getMessage("无权限添加此部门[{0}]", allName));
                            deptList.add(null);
                        }
                    } else
                    {
                        joiner.add(Tools.getMessage("部门全路径[{0}]未匹配到，请手动添加", allName));
                        deptList.add(null);
                    }
                }
                user.setUserDepts(deptList);
            } catch (Exception e)
            {
                Tools.log(e);
            }
            return joiner.toString();
        });

        fields.put(6, (user, s) ->
        {
            List<UserDept> deptList = user.getUserDepts();
            if (CollectionUtils.isEmpty(deptList))
            {
                return null;
            }

            // Station groups are split by semicolon and matched to departments by position. Groups
            // beyond the department list, empty groups, and groups whose department is a null
            // placeholder are skipped.
            String[] deptStations = s.split("[;；]");
            for (int i = 0; i < deptStations.length; i++)
            {
                if (i >= deptList.size() || StringUtils.isEmpty(deptStations[i]))
                {
                    continue;
                }
                UserDept userDept = deptList.get(i);
                if (userDept == null)
                {
                    continue;
                }
                try
                {
                    List<Integer> parents = deptService.getDept(userDept.getDeptId()).allParentDeptIds();
                    List<UserStation> stations = new ArrayList<>();

                    // Within a group, names are split on ASCII or full-width commas or the
                    // enumeration comma, and duplicates are removed.
                    for (String stationName : Arrays.stream(deptStations[i].split("[,，、]")).filter(StringUtils::isNotEmpty).collect(Collectors.toSet()))
                    {
                        if (StringUtils.isNotEmpty(stationName))
                        {
                            // An existing station qualifies when it is owned by an ancestor listed
                            // by allParentDeptIds and is either authorised or marked inheritable.
                            // The first match wins.
                            Integer stationId = organDao.getStationsByName(stationName)
                                    .stream().filter(station -> parents.contains(station.getDeptId()) &&
                                            (HAS_AUTH.test(authDeptIds, station.getDeptId()) || Optional.ofNullable(station.getInheritable()).orElse(false)))
                                    .findFirst().map(Station::getStationId).orElse(null);
                            // When no station qualifies, a new inheritable station is created in
                            // the user's department, so an import can add stations.
                            if (stationId == null)
                            {
                                Station station = new Station();
                                station.setStationName(stationName);
                                station.setDeptId(userDept.getDeptId());
                                station.setInheritable(true);
                                organDao.add(station);
                                stationId = station.getStationId();
                            }
                            stations.add(new UserStation(null, userDept.getDeptId(), stationId));
                        }
                    }

                    userDept.setStations(stations);
                } catch (Exception e)
                {
                    Tools.log(e);
                }
            }
            return null;
        });

        fields.put(7, (user, s) ->
        {
            user.setOfficePhone(s);
            return null;
        });

        // Every listed role name is applied to every department. Catalog-type roles never match,
        // and the owner and authority rules match those used for stations. Unmatched names are not
        // created; instead a note names the department and the role.
        fields.put(8, (user, s) ->
        {
            List<UserDept> deptList = user.getUserDepts();
            if (CollectionUtils.isEmpty(deptList))
            {
                return null;
            }

            Set<String> roles = Arrays.stream(s.split("[,，]")).filter(StringUtils::isNotEmpty).collect(Collectors.toSet());
            StringJoiner joiner = new StringJoiner("\n");
            try
            {
                for (String roleName : roles)
                {
                    List<Role2> role2List = organDao.getRoleByName(roleName);
                    for (UserDept userDept : deptList)
                    {
                        if (userDept == null)
                        {
                            continue;
                        }
                        List<UserRole> roleList = userDept.getRoles();
                        if (roleList == null)
                        {
                            roleList = new ArrayList<>(roles.size());
                            userDept.setRoles(roleList);
                        }
                        List<Integer> parents = deptService.getDept(userDept.getDeptId()).allParentDeptIds();
                        Integer roleId = role2List.stream().filter(role -> !RoleType.catalog.equals(role.getType()) && parents.contains(role.getDeptId())
                                && (HAS_AUTH.test(authDeptIds, role.getDeptId()) || Optional.ofNullable(role.getInheritable()).orElse(false)))
                                .findFirst().map(Role2::getRoleId).orElse(null);
                        if (roleId != null)
                        {
                            roleList.add(new UserRole(null, userDept.getDeptId(), roleId));
                        } else
                        {
                            joiner.add(Tools.getMessage("[{0}]部门权限[{1}]未分配，请正确填写权限名称并确认管理员是否拥有该权限，多个权限用\",\"隔开",
                                    deptService.getDeptName(userDept.getDeptId()), roleName));
                        }
                    }
                }
            } catch (Exception e)
            {
                Tools.log(e);
            }
            return joiner.toString();
        });

        return fields;
    }

    /**
     * Resolves a "/"-separated path by walking down from the root, taking at each step the first
     * department with a matching name in allSubDepts. It returns null when any segment is
     * unmatched or an error is logged. The first segment is skipped when it is one of the two
     * listed names, and the second is skipped after "广东省" when it is "地市". For example, "广东省/地市/X"
     * looks only for X under the root. A path with no segments after filtering returns the root's
     * ID.
     */
    private Integer queryDept(String allDeptName) throws Exception
    {
        try
        {
            DeptInfo dept = deptService.getRoot();
            String[] deptNames = Arrays.stream(allDeptName.split("/")).filter(StringUtils::isNotEmpty).toArray(String[]::new);
            List<String> strings = Arrays.asList("平台管理", "广东省");
            for (int i = 0; i < deptNames.length; i++)
            {
                String deptName = deptNames[i];
                if ((i == 0 && strings.contains(deptName)))
                {
                    continue;
                }

                if (i == 1 && "广东省".equals(deptNames[0]) && "地市".equals(deptName))
                {
                    continue;
                }

                List<DeptInfo> deptList = dept.allSubDepts();
                dept = deptList.stream().filter(d -> deptName.equals(d.getDeptName())).findFirst().orElse(null);
                if (dept == null)
                {
                    break;
                }
            }
            return dept != null ? dept.getDeptId() : null;
        } catch (Exception e)
        {
            Tools.log(e);
            return null;
        }
    }

    /**
     * Reads the first sheet of an .xls workbook from row index 2 to the last row inclusive, so two
     * header rows are skipped. Each row becomes a nine-element array: cells are forced to strings
     * with all whitespace removed, and missing cells stay null. Absent rows and rows whose cells
     * are all empty are dropped. Read errors are logged and rethrown.
     */
    public List<Object[]> parseXml(InputFile file) throws Exception
    {
        List<Object[]> values = Collections.emptyList();

        try
        {
            HSSFWorkbook work = new HSSFWorkbook(file.getInputStream());
            HSSFSheet sheet = work.getSheetAt(0);
            int rowNo = sheet.getLastRowNum();
            values = new ArrayList<>(rowNo);
            for (int i = 2; i < rowNo + 1; i++)
            {
                HSSFRow row = sheet.getRow(i);
                if (row != null)
                {
                    // At most the first nine cells are read, matching the nine column handlers;
                    // extra columns are ignored.
                    int colNo = row.getLastCellNum() > 9 ? 9 : (int) row.getLastCellNum();
                    Object[] arr = new Object[9];
                    boolean add = true;
                    for (int j = 0; j < colNo; j++)
                    {
                        arr[j] = Optional.ofNullable(row.getCell(j)).map(cell ->
                        {
                            cell.setCellType(org.apache.poi.ss.usermodel.CellType.STRING);
                            return cell.toString().replaceAll("\\s+", "");
                        }).orElse(null);
                    }
                    if (Arrays.stream(arr).anyMatch(val -> StringUtils.isNotEmpty(DataConvert.toString(val)))) {
                        values.add(arr);
                    }
                }
            }
        } catch (Exception e)
        {
            Tools.log("parseXml failed, ", e);
            throw e;
        }

        return values;
    }
}
