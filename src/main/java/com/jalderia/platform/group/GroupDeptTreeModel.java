/*
 * Adds a "部门组" branch to the authorized department tree. getChildren0 appends the DEPTGROUP node
 * (id -2) under parent -1. Under -2 it lists the groups reachable from the logged-in user's
 * department and its ancestors. Under each group it lists the group's member departments. Each
 * node has a string id from getId, which getNode parses back: "-2" for the branch, "g" plus the
 * group id for a group, "d" plus the dept id for a member. Any other id goes to the superclass.
 * Integer ids passed to getChildren0 come from getDeptId, and group nodes encode theirs as -10 -
 * groupId.
 */
package com.jalderia.platform.group;

import com.jalderia.platform.login.UserOnlineInfo;
import com.jalderia.platform.organ.AuthDeptTreeModel;
import com.jalderia.platform.organ.Dept;
import com.jalderia.platform.organ.DeptInfo;
import com.jalderia.platform.organ.SimpleDeptInfo;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

import net.cyan.commons.util.Provider;
import net.cyan.nest.annotation.Inject;

/**
 * 部门选择树中部门组支持
 */
public class GroupDeptTreeModel extends AuthDeptTreeModel
{
    private static final long serialVersionUID = -2559835115777971232L;

    /**
     * An instance field, not static. getNode("-2") hands back this same object, which is why
     * isLeaf and isSelectable can compare with ==. Its id -2 is the value getChildren0 checks for.
     */
    SimpleDeptInfo DEPTGROUP = new SimpleDeptInfo()
    {
        private static final long serialVersionUID = -3018501630981665012L;

        public Integer getDeptId()
        {
            return -2;
        }

        public String getDeptName()
        {
            return "部门组";
        }

        public int getLevel()
        {
            return -1;
        }

        public Integer getParentDeptId()
        {
            return null;
        }

        public String getDeptCode()
        {
            return null;
        }

        public String getOrgCode()
        {
            return null;
        }

        public SimpleDeptInfo parentDept()
        {
            return null;
        }

        public SimpleDeptInfo getParentDept(int level)
        {
            return null;
        }

        public List<String> getAllNameList(int level)
        {
            return null;
        }

        public String getAllName(int level)
        {
            return null;
        }

        public List<String> allNameList()
        {
            return null;
        }

        public String allName()
        {
            return null;
        }

        public Integer valueOf()
        {
            return -2;
        }

        public String toString()
        {
            return getDeptName();
        }
    };

    /**
     * One department group in the tree. It has no place in the real org chart, so the hierarchy
     * and name-path methods return null.
     */
    public static class DeptGroupNode implements SimpleDeptInfo
    {
        private static final long serialVersionUID = 1217422379541011947L;

        private Integer groupId;

        private String groupName;

        public DeptGroupNode(Integer groupId, String groupName)
        {
            this.groupId = groupId;
            this.groupName = groupName;
        }

        public Integer getGroupId()
        {
            return groupId;
        }

        public String getGroupName()
        {
            return groupName;
        }

        public Integer getDeptId()
        {
            // For example, group 7 gives -17, and getChildren0 decodes that as -(-17 + 10) = 7. A
            // groupId of 0 or more always lands at -10 or below, never on -2 or -1.
            return -10 - groupId;
        }

        public String getDeptName()
        {
            return groupName;
        }

        public int getLevel()
        {
            return -1;
        }

        public Integer getParentDeptId()
        {
            return null;
        }

        public String getDeptCode()
        {
            return null;
        }

        public String getOrgCode()
        {
            return null;
        }

        public SimpleDeptInfo parentDept()
        {
            return null;
        }

        public SimpleDeptInfo getParentDept(int level)
        {
            return null;
        }

        public List<String> getAllNameList(int level)
        {
            return null;
        }

        public String getAllName(int level)
        {
            return null;
        }

        public List<String> allNameList()
        {
            return null;
        }

        public String allName()
        {
            return null;
        }

        public Integer valueOf()
        {
            return getDeptId();
        }
    }

    /**
     * A department listed under a group. It keeps the real dept id but is a separate type, so
     * getId gives it a "d" prefix and isLeaf stops it expanding into its sub-departments.
     */
    public static class GroupDept implements SimpleDeptInfo
    {
        private static final long serialVersionUID = -8705045433948666236L;

        private Integer deptId;

        private String deptName;

        public GroupDept(Integer deptId, String deptName)
        {
            this.deptId = deptId;
            this.deptName = deptName;
        }

        public Integer getDeptId()
        {
            return deptId;
        }

        public String getDeptName()
        {
            return deptName;
        }

        public int getLevel()
        {
            return -1;
        }

        public Integer getParentDeptId()
        {
            return null;
        }

        public String getDeptCode()
        {
            return null;
        }

        public String getOrgCode()
        {
            return null;
        }

        public SimpleDeptInfo parentDept()
        {
            return null;
        }

        public SimpleDeptInfo getParentDept(int level)
        {
            return null;
        }

        public List<String> getAllNameList(int level)
        {
            return null;
        }

        public String getAllName(int level)
        {
            return null;
        }

        public List<String> allNameList()
        {
            return null;
        }

        public String allName()
        {
            return null;
        }

        public Integer valueOf()
        {
            return deptId;
        }
    }

    /**
     * The provider is static and injected. The DAO itself is cached per instance in a transient
     * field.
     */
    @Inject
    private static Provider<GroupDao> groupDaoProvider;

    private transient GroupDao groupDao;

    public GroupDeptTreeModel()
    {
        setFull(true);
    }

    /**
     * Because the field is transient it is null after deserialization, and it is refilled here on
     * first use.
     */
    protected GroupDao getGroupDao()
    {
        if(groupDao == null)
            groupDao = groupDaoProvider.get();

        return groupDao;
    }

    public String getId(SimpleDeptInfo dept) throws Exception
    {
        // For example, group 7 becomes "g7" and member dept 12 becomes "d12". Real departments
        // keep the superclass's id.
        if(dept instanceof DeptGroupNode)
            return "g"+((DeptGroupNode)dept).getGroupId();
        else if(dept instanceof GroupDept)
            return "d"+dept.getDeptId();
        else
            return super.getId(dept);
    }

    public SimpleDeptInfo getNode(String id) throws Exception
    {
        // "-2" is tested before the prefixes. A "g" id loads the group name from the DAO. A "d" id
        // takes the name from the department service and falls back to "" when the department no
        // longer exists.
        if("-2".equals(id))
        {
            return DEPTGROUP;
        }
        else if(id.startsWith("g"))
        {
            Integer groupId = Integer.valueOf(id.substring(1));
            DeptGroup deptGroup = getGroupDao().getDeptGroup(groupId);

            return new DeptGroupNode(groupId, deptGroup.getGroupName());
        }
        else if(id.startsWith("d"))
        {
            Integer deptId = Integer.valueOf(id.substring(1));
            DeptInfo dept = getService().getDept(deptId);
            if(dept!= null)
                return new GroupDept(deptId, dept.getDeptName());
            else
                return new GroupDept(deptId, "");
        }
        else 
            return super.getNode(id);
    }

    public boolean isLeaf(SimpleDeptInfo dept) throws Exception
    {
        // The branch and group nodes always expand, while group members are always leaves.
        if(dept == DEPTGROUP || dept instanceof DeptGroupNode)
            return false;
        if(dept instanceof GroupDept)
            return true;
        else
            return super.isLeaf(dept);
    }

    public boolean isSelectable(SimpleDeptInfo dept) throws Exception
    {
        // Only department entries can be selected, not the branch or the groups themselves.
        if(dept == DEPTGROUP || dept instanceof DeptGroupNode)
        {
            return false;
        }
        else if(dept instanceof GroupDept)
        {
            return true;   
        }
        else
            return super.isSelectable(dept);
    }

    protected List<SimpleDeptInfo> getChildren0(Integer parent) throws Exception
    {
        // Same ancestor walk as the receiver provider, but the user and department come from the
        // current request's online info. A null authDeptIds means no restriction.
        if(parent == -2)
        {
            Collection<Integer> authDeptIds = getAuthDeptIds();
            HttpServletRequest request = requestProvider.get();
            UserOnlineInfo userOnlineInfo = UserOnlineInfo.getUserOnlineInfo(request);

            List<SimpleDeptInfo> children = new ArrayList<SimpleDeptInfo>();
            GroupDao groupDao = getGroupDao();

            DeptInfo dept = getService().getDept(userOnlineInfo.getDeptId());
            while(dept != null)
            {
                if(authDeptIds == null || authDeptIds.contains(dept.getDeptId()))
                {
                    List<DeptGroup> deptGroups = groupDao.getDeptGroupsByDept(dept.getDeptId(),
                            userOnlineInfo.getUserId());

                    for (DeptGroup deptGroup : deptGroups)
                    {
                        children.add(new DeptGroupNode(deptGroup.getGroupId(), deptGroup.getGroupName()));
                    }
                }

                dept = dept.parentDept();
            }

            return children;
        }
        else if(parent <= -10)
        {
            Integer groupId = -(parent + 10);
            DeptGroup deptGroup = getGroupDao().getDeptGroup(groupId);

            List<SimpleDeptInfo> children = new ArrayList<SimpleDeptInfo>();

            for (Dept group_dept : deptGroup.getDepts())
            {
                children.add(new GroupDept(group_dept.getDeptId(), group_dept.getDeptName()));
            }

            return children;
        }
        else
        {
            List<SimpleDeptInfo> children = super.getChildren0(parent);
            // The branch goes last among the children of -1. The copy is needed because add would
            // fail on a read-only list.
            if(parent == -1)
            {
                if(!(children instanceof ArrayList))
                {
                    //新建一个ArrayList，防止是unmodifiableList
                    children = new ArrayList<SimpleDeptInfo>(children);
                }

                children.add(DEPTGROUP);
            }

            return children;
        }
    }
}
