/*
 * Builds per-department document statistics for a date range and hands them to a page template.
 * recciveStat and sendStat each fetch a 15-row page of department ids and the full id list from
 * DeptStatDao. They then count documents per department and store the rows, totals, paging and
 * scope department in fields that the template reads. The scope is the user's department, or the
 * bureau when queryBeau is set. getFirstStart must run first in each endpoint: it fills a default
 * range and moves end one day forward. Each endpoint moves end back one day before returning.
 */
package com.jalderia.ods.stat;

import com.jalderia.platform.annotation.BureauId;
import com.jalderia.platform.annotation.DeptId;
import com.jalderia.platform.organ.Dept;
import com.jalderia.platform.organ.DeptTreeModel;

import java.sql.Date;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import net.cyan.arachne.annotation.Select;
import net.cyan.arachne.annotation.Service;
import net.cyan.commons.util.CollectionUtils;
import net.cyan.commons.util.DateUtils;
import net.cyan.commons.util.StringUtils;
import net.cyan.nest.annotation.Inject;

/**
 * 收发文统计
 */

@Service
public class DeptReceiveStat
{

    /**
     * Name filter from the request; getDeptName rewrites it into a like pattern in place.
     */
    private String deptName;
    /**
     * 机构树
     */
    private DeptTreeModel deptTreeModel;
    /**
     * 起始时间
     */
    private java.sql.Date start;
    /**
     * 终止时间
     */
    private Date end;

    @Inject
    private DeptStatDao dao;

    private List<DeptStatBean> showList;//显示集合


    @DeptId
    private Integer currentDeptId;//当前用户机关
    
    @BureauId
    private Integer bureauId;
    
    private Dept currentDept;//机构
    private DeptStatBean statBean;//当前统计情况
    private Page page;//分页信息
    private Integer receiveAll;//实际收到公文总数
    private Integer flag;
    /**
     * When true, both endpoints scope their queries to bureauId and report the bureau as
     * currentDept.
     */
    private boolean queryBeau;

    public Integer getBureauId()
    {
        return bureauId;
    }

    public void setBureauId(Integer bureauId)
    {
        this.bureauId = bureauId;
    }

    public boolean isQueryBeau()
    {
        return queryBeau;
    }

    public void setQueryBeau(boolean queryBeau)
    {
        this.queryBeau = queryBeau;
    }

    public Integer getFlag()
    {
        return flag;
    }

    public void setFlag(Integer flag)
    {
        this.flag = flag;
    }

    public Integer getReceiveAll()
    {
        return receiveAll;
    }

    public void setReceiveAll(Integer receiveAll)
    {
        this.receiveAll = receiveAll;
    }

    public Page getPage()
    {
        return page;
    }

    public void setPage(Page page)
    {
        this.page = page;
    }

    public DeptStatBean getStatBean()
    {
        return statBean;
    }

    public void setStatBean(DeptStatBean statBean)
    {
        this.statBean = statBean;
    }

    public Dept getCurrentDept()
    {
        return currentDept;
    }

    public void setCurrentDept(Dept currentDept)
    {
        this.currentDept = currentDept;
    }

    public List<DeptStatBean> getShowList()
    {
        return showList;
    }

    public void setShowList(List<DeptStatBean> showList)
    {
        this.showList = showList;
    }

    public Date getStart()
    {
        return start;
    }

    public void setStart(Date start)
    {
        this.start = start;
    }

    public Date getEnd()
    {
        return end;
    }

    public void setEnd(Date end)
    {
        this.end = end;
    }

    /**
     * Mutates the field: "abc" becomes "%abc%" and an empty name becomes null. A second call would
     * wrap it again ("%%abc%%"). That is why the endpoints call this once and then pass
     * this.deptName for the full list.
     */
    public String getDeptName()
    {
        if (StringUtils.isNotEmpty(deptName))
            deptName = "%" + deptName + "%";
        else
            deptName = null;
        return deptName;
    }

    public void setDeptName(String deptName)
    {
        this.deptName = deptName;
    }

    /**
     * 收文统计
     */
    @Service(url = "/ods/stat/deptstat")
    public String recciveStat(Integer currentPage) throws Exception
    {
        //准备数据
        receiveAll = 0;
        // Must run before any query, so that start and end are set and end has already been pushed
        // one day forward.
        getFirstStart();
        currentDept = dao.get(Dept.class, currentDeptId);
        statBean = new DeptStatBean();

        //分页数据
        int limit = 15;
        // Zero-based row offset: a null page counts as page 1 and gives 0, while page 3 gives (3 -
        // 1) * 15 = 30.
        int index = ((currentPage == null ? 1 : currentPage) - 1) * limit;

        //准备需要的数据 dept的集合
        List<Integer> deptIds = null;
        List<Integer> allIds = null;
        //是否查询总部
        Dept bureauDept = dao.get(Dept.class, bureauId);
        if (queryBeau)
        {
            currentDept = bureauDept;
            deptIds = dao.getSendDeptId(index, limit, bureauId, getDeptName(), start, end);
            // Reads the field, which the getDeptName call just above has already wrapped in %.
            allIds = dao.getSendDeptId(bureauId, this.deptName, start, end);
        }
        else
        {
            deptIds = dao.getSendDeptId(index, limit, currentDeptId, getDeptName(), start, end);
            allIds = dao.getSendDeptId(currentDeptId, this.deptName, start, end);
        }

        showList = new ArrayList<DeptStatBean>();
        // If this page holds no ids, showList stays empty and statBean and receiveAll stay zero.
        if (CollectionUtils.isNotEmpty(deptIds))
        {
            for (Integer depId : deptIds)
            {
                if (depId != null)
                {
                    DeptStatBean bean;//需要显示的统计量
                    String deptName = dao.get(Dept.class, depId).getDeptName();//机构名称
                    bean = new DeptStatBean();
                    //总数  未接收  撤回  退回  收文
                    Integer all = 0, noAccepted = 0, withDraw = 0, back = 0, received = 0, receopt = 0, collect = 0;

                    // Counts each row department as the sender. The first five counts key on its
                    // name plus the scope id, while recept and collect key on its id.
                    if (queryBeau){
                        all = dao.countAllByDeptId(deptName, bureauId, start, end);
                        noAccepted = dao.countNoAccepted(deptName, bureauId, start, end);
                        withDraw = dao.countWithDraw(deptName, bureauId, start, end);
                        back = dao.countBack(deptName, bureauId, start, end);
                        received = dao.countReceived(deptName, bureauId, start, end);
                        receopt = dao.countRecept(depId, bureauId, start, end);
                        collect = dao.countCollect(depId, bureauId, start, end);
                    }
                    else{
                        all = dao.countAllByDeptId(deptName, currentDeptId, start, end);
                        noAccepted = dao.countNoAccepted(deptName, currentDeptId, start, end);
                        withDraw = dao.countWithDraw(deptName, currentDeptId, start, end);
                        back = dao.countBack(deptName, currentDeptId, start, end);
                        received = dao.countReceived(deptName, currentDeptId, start, end);
                        receopt = dao.countRecept(depId, currentDeptId, start, end);
                        collect = dao.countCollect(depId, currentDeptId, start, end);
                    }

                    bean.setAll(all);
                    bean.setNoAccepted(noAccepted);
                    bean.setWithDraw(withDraw);
                    bean.setBack(back);
                    bean.setReceived(received);
                    bean.setReceopt(receopt);
                    bean.setCollect(collect);
                    bean.setDeptName(deptName);

                    showList.add(bean);

                    // statBean sums only the rows on this page; for example, two rows with all 4
                    // and 6 give a total of 10.
                    statBean.setAll(statBean.getAll() + all);
                    statBean.setNoAccepted(statBean.getNoAccepted() + noAccepted);
                    statBean.setWithDraw(statBean.getWithDraw() + withDraw);
                    statBean.setBack(statBean.getBack() + back);
                    statBean.setReceived(statBean.getReceived() + received);
                    statBean.setReceopt(statBean.getReceopt() + receopt);
                    statBean.setCollect(statBean.getCollect() + collect);

                }
            }
            // receiveAll instead sums received over every matching department, across all pages.
            for (Integer depId : allIds)
            {
                String deptName = dao.get(Dept.class, depId).getDeptName();//机构名称
                Integer received = 0;
                if (queryBeau)
                    received = dao.countReceived(deptName, bureauId, start, end);
                else
                    received = dao.countReceived(deptName, currentDeptId, start, end);
                receiveAll += received;
            }
        }
        // Page gets the full id list rather than only this page's ids.
        page = new Page(currentPage, limit, allIds);
        // Undoes getFirstStart's extra day so the view shows the end date as entered; a null or
        // zero end is left alone.
        if (end != null && end.getTime() > 0)
        {
            end = new Date(DateUtils.addDate(end, -1).getTime());
        }

        return "/ods/stat/receive_stat.ptl";
    }

    /**
     * 发文统计
     */
    @Service(url = "/ods/stat/deptstatsend")
    public String sendStat(Integer currentPage) throws Exception
    {
        //准备数据
        getFirstStart();
        // Same flow as recciveStat, except that rows come from getReceiveDeptId and each row
        // department is counted as the receiving side.
        currentDept = dao.get(Dept.class, currentDeptId);
        //分页
        int limit = 15;
        int index = ((currentPage == null ? 1 : currentPage) - 1) * limit;

        //准备需要的数据 dept的集合
        List<Integer> deptIds = null;
        List<Integer> allIds = null;
        //是否查询总部
        Dept bureauDept = dao.get(Dept.class, bureauId);
        if (queryBeau)
        {
            currentDept = bureauDept;
            deptIds = dao.getReceiveDeptId(index, limit, bureauId, getDeptName(), start, end);
            allIds = dao.getReceiveDeptId(bureauId, this.deptName, start, end);
        }
        else
        {
            deptIds = dao.getReceiveDeptId(index, limit, currentDeptId, getDeptName(), start, end);
            allIds = dao.getReceiveDeptId(currentDeptId, this.deptName, start, end);
        }


        DeptStatBean bean;//需要显示的统计量
        showList = new ArrayList<DeptStatBean>();
        statBean = new DeptStatBean();

        if (CollectionUtils.isNotEmpty(deptIds))
        {
            for (Integer depId : deptIds)
            {
                if (depId != null)
                {
                    bean = new DeptStatBean();
                    // Each count keys on the scope department's name and the row's id. recept uses
                    // currentDeptId, and collect uses countCollect2.
                    Integer all = dao.countAllByDeptId(currentDept.getDeptName(), depId, start, end);
                    Integer noAccepted = dao.countNoAccepted(currentDept.getDeptName(), depId, start, end);
                    Integer withDraw = dao.countWithDraw(currentDept.getDeptName(), depId, start, end);
                    Integer back = dao.countBack(currentDept.getDeptName(), depId, start, end);
                    Integer received = dao.countReceived(currentDept.getDeptName(), depId, start, end);
                    Integer receopt = dao.countRecept(currentDeptId, depId, start, end);
                    Integer collect = dao.countCollect2(currentDept.getDeptName(), depId, start, end);
                    String deptName = dao.get(Dept.class, depId).getDeptName();//机构名称


                    // Only received is totalled here. statBean's other counters stay at zero, and
                    // receiveAll is not touched.
                    statBean.setReceived(statBean.getReceived() + received);
                    bean.setAll(all);
                    bean.setWithDraw(withDraw);
                    bean.setNoAccepted(noAccepted);
                    bean.setBack(back);
                    bean.setReceived(received);
                    bean.setReceopt(receopt);
                    bean.setCollect(collect);
                    bean.setDeptName(deptName);

                    showList.add(bean);
                }
            }
        }
        page = new Page(currentPage, limit, allIds);
        if (end != null && end.getTime() > 0)
        {
            end = new Date(DateUtils.addDate(end, -1).getTime());
        }

        return "/ods/stat/send_stat.ptl";
    }


    /**
     * 获取起始日期
     */
    private void getFirstStart()
    {
        // Defaults apply only when both bounds are missing: start becomes January 1 00:00:00 of
        // the current year (month index 0), and end becomes now. If only one bound is given, the
        // other stays null.
        if (start == null && end == null)
        {
            Calendar date = Calendar.getInstance();
            Integer year = date.get(Calendar.YEAR);
            date.set(year, 0, 1, 0, 0, 0);
            start = new java.sql.Date(date.getTime().getTime());
            end = new Date(new java.util.Date().getTime());
        }

        // Moves a positive end one day forward. Each endpoint subtracts that day again before
        // returning, so the two steps must stay paired.
        if (end != null && end.getTime() > 0)
        {
            end = new Date(DateUtils.addDate(end, 1).getTime());
        }

    }

    @Select(field = "deptId")
    public DeptTreeModel getDeptTreeModel()
    {
        // Created lazily on the first call and reused afterwards; @Select ties it to the deptId
        // field.
        if (deptTreeModel == null)
        {
            deptTreeModel = new DeptTreeModel();
        }
        return deptTreeModel;
    }
}
