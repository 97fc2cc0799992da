/*
 * Rebuilds the department tree through the DeptCrud bean and marks departments updated; any
 * failure is logged, not thrown.
 */
package com.jalderia.platform.organ.area;

import com.jalderia.platform.commons.Tools;
import com.jalderia.platform.organ.Dept;
import com.jalderia.platform.organ.DeptCrud;

/**
 * 初始化部门树的定时任务
 *
 */
public class AreaDeptInitTreeJob implements Runnable {

    @Override
    public void run() {
        try {
            Tools.getBean(DeptCrud.class).initTree();
            Dept.setUpdated();
        } catch (Exception e) {
            Tools.log(e);
        }
    }
}
