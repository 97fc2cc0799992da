/*
 * Picks the one operation manual the current user should see for a menu and exposes its image link
 * over HTTP. The lookup narrows from the menu to the user's organisation. It takes the ids bound
 * to the menu with state 1, then looks for bindings to the user's own department, then the user's
 * bureau, then each parent department with inheritable set. It stops at the first level that
 * yields ids, then loads the manual from those ids, ordered by newest publish time.
 */
package com.jalderia.oa.manual.service;

import com.jalderia.oa.manual.dao.ManualDao;
import com.jalderia.oa.manual.entity.ManualInfo;
import com.jalderia.platform.annotation.MenuId;
import com.jalderia.platform.attachment.Attachment;
import com.jalderia.platform.login.UserOnlineInfo;
import com.jalderia.platform.organ.Dept;
import com.jalderia.platform.organ.DeptService;

import java.text.MessageFormat;
import java.util.Collection;
import java.util.List;

import net.cyan.arachne.HttpMethod;
import net.cyan.arachne.annotation.ObjectResult;
import net.cyan.arachne.annotation.Service;
import net.cyan.commons.util.CollectionUtils;
import net.cyan.commons.util.StringUtils;
import net.cyan.nest.annotation.Inject;

import static java.util.Objects.isNull;

@Service
public class ManualService {

    @Inject
    private UserOnlineInfo userOnlineInfo;

    @Inject
    private ManualDao manualDao;

    @Inject
    private DeptService deptService;

    /**
     * 当前菜单id
     */
    @MenuId
    protected String menuId;

    /**
     * Returns the image path for the manual chosen by getManualByMenu, or an empty string when
     * there is no manual or no image.
     */
    @Service(url = "/manual/check/image", method = HttpMethod.get)
    @ObjectResult
    public String hasManualImage(String menuId) throws Exception {
        ManualInfo manualInfo = getManualByMenu(menuId);
        if (isNull(manualInfo)) {
            return "";
        }
        Attachment attachment = manualInfo.getImageAttachment();
        if (isNull(attachment)) {
            return "";
        }
        return MessageFormat.format("/attachment/{0}/{1}", attachment.getEncodedId(), attachment.getAttachmentNo());
    }

    /**
     * 找到当前用户最近的菜单配置
     *
     * @param inMenuId 当前菜单权限id
     * @return 当前菜单可见的操作手册
     * @throws Exception 查询操作手册异常
     */
    public ManualInfo getManualByMenu(String inMenuId) throws Exception {
        // An empty argument falls back to the injected menuId field.
        if (StringUtils.isEmpty(inMenuId)) {
            inMenuId = menuId;
        }

        //当前权限绑定的操作手册
        List<Integer> allManualByMenu = manualDao.getManualInfoByDept(inMenuId);
        //当前权限没有绑定操作手册
        if (CollectionUtils.isEmpty(allManualByMenu)) {
            // With no manuals bound to the menu there is nothing to filter, so no department query
            // runs.
            return null;
        }

        //先找当前用户所在部门
        List<Integer> manualInfos = manualDao.getManualInfoList(userOnlineInfo.getDeptId(), null, allManualByMenu);

        //当前用户找不到，找当前用户的单位
        if (CollectionUtils.isEmpty(manualInfos)) {
            // Bureau-level bindings are checked against the same list of menu manual ids.
            manualInfos = manualDao.getManualInfoList(userOnlineInfo.getBureauId(), null, allManualByMenu);
        }

        //当前单位找不到，找上级设置
        if (CollectionUtils.isEmpty(manualInfos)) {
            Dept dept = deptService.getDept(userOnlineInfo.getDeptId());
            Collection<Integer> allParents = dept.allParentDeptIds();
            // Parents are tried in the order allParentDeptIds returns them; only bindings marked
            // inheritable count here, and the first parent with a match wins.
            for (Integer parentId : allParents) {
                manualInfos = manualDao.getManualInfoList(parentId, true, allManualByMenu);
                if (CollectionUtils.isNotEmpty(manualInfos)) {
                    break;
                }
            }
        }

        // No level matched, so no manual is shown for this menu.
        if (CollectionUtils.isEmpty(manualInfos)) {
            return null;
        }
        // Several ids may remain; this query orders the records with state 1 by publish time,
        // newest first.
        return manualDao.getManualInfoByDept(manualInfos);
    }
}
