/*
 * Builds and reads per-day statistics. The archive methods run a table's SQL, then each item's own
 * SQL, for a time window. They fold the rows into one DateStat per dept and day, attach the dept's
 * area, and upsert the result into the table's data table keyed on DEPTID and STATDATE. The read
 * methods resolve the requested items and the type from a StatParam and store both back on it.
 * They then group the items by table, query each data table once for its items' columns, and
 * return the amounts in request order. The type's manager picks the StatDataDao used for all
 * data-table work.
 */
package com.jalderia.platform.stat;

import com.jalderia.platform.commons.SystemException;
import com.jalderia.platform.commons.Tools;
import com.jalderia.platform.organ.Dept;
import com.jalderia.platform.organ.DeptService;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import net.cyan.commons.transaction.TransactionMode;
import net.cyan.commons.transaction.Transactional;
import net.cyan.commons.util.CollectionUtils;
import net.cyan.commons.util.DataConvert;
import net.cyan.commons.util.DateUtils;
import net.cyan.commons.util.StringUtils;
import net.cyan.nest.annotation.Inject;

/**
 * 统计服务类
 *
 */
public class StatService
{
    /**
     * Source of stat types, tables, items and depts, and runner of the raw queries used by the
     * archive methods.
     */
    @Inject
    private StatDao dao;

    /**
     * Used only to turn dept and area ids into names for the list results.
     */
    @Inject
    private DeptService deptService;

    /**
     * 得到统计数据库访问类
     *
     * @return 统计数据库访问类
     */
    public StatDao getDao()
    {
        // Lets callers such as the table crud load a StatTable before archiving it.
        return dao;
    }

    /**
     * 创建每日分析表
     *
     * @param tableId 统计表id
     * @throws Exception 异常
     */
    public void createDateStatTable(Integer tableId) throws Exception
    {
        // The id must name an existing table, since the result is used without a null check.
        StatTable statTable = dao.getStatTable(tableId);
        // The DAO is chosen by the type's manager, and the table is built from the data table name
        // and the table's items.
        StatDataDao.getDao(statTable.getType().getManager())
                .createDateStatTable(statTable.getDataTableName(), statTable.getItems());
    }

    /**
     * 自动更新前一天的每天分析数据
     *
     * @param typeCode 统计分类编码
     * @throws Exception 异常
     */
    public void archiveDateStatDataForAll(String typeCode) throws Exception
    {
        // An unknown type code does nothing rather than failing.
        StatType type = dao.getStatTypeByCode(typeCode);
        if (type != null)
            archiveDateStatDataForAll(type.getTypeId());
    }

    /**
     * 自动更新前一天的每天分析数据
     *
     * @param typeId 统计分类id
     * @throws Exception 异常
     */
    public void archiveDateStatDataForAll(Integer typeId) throws Exception
    {
        // Yesterday's window. For example, a run at any hour on the 10th gives a start of the 9th
        // at 00:00 and an end of the 10th at 00:00.
        Date time_start = DateUtils.truncate(DateUtils.addDate(new Date(), -1));
        Date time_end = DateUtils.addDate(time_start, 1);

        List<StatTable> statTables = dao.getStatTables(typeId);
        for (StatTable statTable : statTables)
        {
            // Each table is archived on its own, and a failure is logged and skipped, so one
            // failing SQL does not stop the other tables.
            try
            {
                archiveDateStatData(statTable, time_start, time_end);
            }
            catch (Throwable ex)
            {
                Tools.log(ex);
            }
        }
    }

    /**
     * 更新某张统计表中的每天分析数据
     *
     * @param statTable  统计表
     * @param time_start 开始时间
     * @param time_end   结束时间
     * @throws Exception 异常
     */
    public void archiveDateStatData(StatTable statTable, Date time_start, Date time_end) throws Exception
    {
        // A table without SQL goes straight to its items' own SQLs at the end.
        String sql = statTable.getSql();
        if (!StringUtils.isEmpty(sql))
        {
            Date now = new Date();

            // The query sees the window as the named parameters time_start and time_end, and both
            // are null when the caller passes null.
            Map<String, Object> parameters = new HashMap<String, Object>();
            parameters.put("time_start", time_start);
            parameters.put("time_end", time_end);

            //time别名加上反引号
            sql = sql.toLowerCase().replace("as time", "as `time`");

            //返回一个结果集，结果集中必须有两个字段，分别为deptId和time，分别代表部门ID和时间
            List<Map<String, Object>> records = dao.sqlQuery(sql, Map.class, parameters);

            // Holds one DateStat per dept and day, and several rows for the same pair are summed
            // into it.
            Map<DeptIdDate, DateStat> map = new HashMap<DeptIdDate, DateStat>();

            // Only LATEST tables get a fallback date, which is yesterday. For other count types, a
            // row without time or date is dropped.
            Date latestDate = null;
            if (statTable.getCountType() == StatCountType.LATEST)
            {
                //前一天的日期
                latestDate = DateUtils.truncate(DateUtils.addDate(new Date(), -1));
            }

            for (Map<String, Object> record : records)
            {
                // Rows whose deptId is missing or not convertible are skipped.
                Integer deptId = DataConvert.convertType(Integer.class, record.get("deptId"));
                if (deptId == null)
                    continue;

                //time字段为空或不存在时，使用date字段
                Date date = DataConvert.convertType(Date.class, record.get("time"));
                if (date == null)
                    date = DataConvert.convertType(Date.class, record.get("date"));

                // A row's date is cut to its day, so rows at 08:00 and 17:30 on the same day land
                // in one DateStat.
                if (date == null)
                    date = latestDate;
                else
                    date = DateUtils.truncate(date);

                //按deptId，date进行合计
                if (date == null)
                    continue;

                // Grouping relies on DeptIdDate equality for the dept and day pair.
                DeptIdDate deptIdDate = new DeptIdDate(deptId, date);

                DateStat dateStat = map.get(deptIdDate);
                if (dateStat == null)
                {
                    // The dept is loaded only when the pair is first seen. An unknown dept drops
                    // the row, and because nothing is stored, later rows for that pair look it up
                    // again and are dropped too.
                    Dept dept = dao.getDept(deptId);
                    if (dept == null)
                        continue;

                    dateStat = new DateStat();
                    dateStat.setDeptId(deptId);
                    // The area is taken as the level-2 ancestor of the dept; its division code is
                    // preferred and the dept code is the fallback. A dept outside any area (the
                    // bureau itself, a department right under it) is counted with no area.
                    Dept area = dept.getParentDept(2);
                    if (area != null)
                    {
                        dateStat.setAreaId(area.getDeptId());
                        String areaCode = area.getDivisionCode();
                        if (StringUtils.isEmpty(areaCode))
                            areaCode = area.getDeptCode();
                        dateStat.setAreaCode(areaCode);
                    }
                    dateStat.setStatDate(date);
                    map.put(deptIdDate, dateStat);
                }

                // Each item reads its value from the record column named by its item code and adds
                // it to its data column, and an item with no value in this row adds nothing. For
                // example, two rows for dept 7 on the 9th with count 3 and 4 store 7.0 in the
                // count column.
                for (StatItem statItem : statTable.getItems())
                {
                    String columnName = statItem.getDataColumnName();
                    Double amount = DataConvert.convertType(Double.class, record.get(statItem.getItemCode()));
                    if (amount != null)
                    {
                        Map<String, Double> amounts = dateStat.getAmounts();
                        if (amounts == null)
                            dateStat.setAmounts(amounts = new HashMap<String, Double>());

                        // The first amount starts the column and later ones are added to it.
                        amounts.merge(columnName, amount, Double::sum);
                    }
                }
            }


            // Pairs whose rows carried no item value are not written.
            for (DateStat dateStat : map.values())
            {
                if (dateStat.getAmounts() != null)
                {
                    // DEPTID and STATDATE are the upsert keys, and the area fields and amounts are
                    // the data.
                    Map<String, Object> keys = new HashMap<String, Object>();
                    keys.put("DEPTID", dateStat.getDeptId());
                    keys.put("STATDATE", dateStat.getStatDate());

                    Map<String, Object> data = new HashMap<String, Object>();
                    data.put("AREAID", dateStat.getAreaId());
                    data.put("AREACODE", dateStat.getAreaCode());

                    for (Map.Entry<String, Double> entry : dateStat.getAmounts().entrySet())
                    {
                        data.put(entry.getKey(), entry.getValue());
                    }
                    // Every row written by this call gets the same CREATETIME instant.
                    data.put("CREATETIME", now);

                    // The DAO is looked up again for each row written.
                    StatDataDao.getDao(statTable.getType().getManager())
                            .sqlInsertOrUpdate(statTable.getDataTableName(), data, keys);
                }
            }
        }

        // Item SQLs run after the table SQL, each writing its own item column for the same window.
        for (StatItem statItem : statTable.getItems())
        {
            if (!StringUtils.isEmpty(statItem.getSql()))
            {
                archiveDateStatData(statItem, time_start, time_end);
            }
        }
    }

    /**
     * 更新某张统计表中某个项目的每天分析数据
     *
     * @param statItem   统计项目
     * @param time_start 开始时间
     * @param time_end   结束时间
     * @throws Exception 异常
     */
    public void archiveDateStatData(StatItem statItem, Date time_start, Date time_end) throws Exception
    {
        // Items without their own SQL contribute only through their table's SQL.
        if (StringUtils.isEmpty(statItem.getSql()))
            return;

        Date now = new Date();

        Map<String, Object> parameters = new HashMap<String, Object>();
        parameters.put("time_start", time_start);
        parameters.put("time_end", time_end);

        //time别名加上反引号
        String sql = statItem.getSql().toLowerCase().replace("as time", "as `time`");

        //返回一个结果集，结果集中必须有两个字段，分别为deptId和time，分别代表部门ID和时间
        List<Map<String, Object>> records = dao.sqlQuery(sql, Map.class, parameters);

        Map<DeptIdDate, DateStat> map = new HashMap<DeptIdDate, DateStat>();

        Date latestDate = null;
        // As for tables, undated rows of a LATEST table are dated yesterday, and here the count
        // type comes from the item's table.
        if (statItem.getStatTable().getCountType() == StatCountType.LATEST)
        {
            //前一天的日期
            latestDate = DateUtils.truncate(DateUtils.addDate(new Date(), -1));
        }

        for (Map<String, Object> record : records)
        {
            Integer deptId = DataConvert.convertType(Integer.class, record.get("deptId"));
            if (deptId == null)
                continue;

            // A row's date comes from its time column, then its date column, then latestDate;
            // otherwise the row is dropped.
            Date date;
            //time字段为空或不存在时，使用date字段
            date = DataConvert.convertType(Date.class, record.get("time"));
            if (date == null)
                date = DataConvert.convertType(Date.class, record.get("date"));

            if (date == null)
                date = latestDate;
            else
                date = DateUtils.truncate(date);

            //按deptId，date进行合计
            if (date == null)
                continue;

            // The value comes from the item's code column, then an amount column, and is otherwise
            // 1.0. A query returning only deptId and a date therefore counts rows: three rows for
            // dept 5 on one day store 3.0.
            Double amount = DataConvert.convertType(Double.class, record.get(statItem.getItemCode()));
            //如果sql中没有返回itemCode字段，就找amount字段
            if (amount == null)
                amount = DataConvert.convertType(Double.class, record.get("amount"));

            //如果sql中数据字段都没有返回，amount记录条数
            if (amount == null)
                amount = 1.0;

            DeptIdDate deptIdDate = new DeptIdDate(deptId, date);

            DateStat dateStat = map.get(deptIdDate);
            if (dateStat == null)
            {
                // The same dept and area rule applies as for the whole table, and an unknown dept
                // drops the row.
                Dept dept = dao.getDept(deptId);
                if (dept == null)
                    continue;

                dateStat = new DateStat();
                dateStat.setDeptId(deptId);
                Dept area = dept.getParentDept(2);
                if (area != null)
                {
                    dateStat.setAreaId(area.getDeptId());
                    String areaCode = area.getDivisionCode();
                    if (StringUtils.isEmpty(areaCode))
                        areaCode = area.getDeptCode();
                    dateStat.setAreaCode(areaCode);
                }
                dateStat.setStatDate(date);
                // The first row sets the amount, and later rows for the pair add to it.
                dateStat.setAmount(amount);
                map.put(deptIdDate, dateStat);
            }
            else
            {
                dateStat.setAmount(dateStat.getAmount() + amount);
            }
        }

        for (DateStat dateStat : map.values())
        {
            Map<String, Object> keys = new HashMap<String, Object>();
            keys.put("DEPTID", dateStat.getDeptId());
            keys.put("STATDATE", dateStat.getStatDate());

            Map<String, Object> data = new HashMap<String, Object>();
            data.put("AREAID", dateStat.getAreaId());
            data.put("AREACODE", dateStat.getAreaCode());
            // Only this item's column is written, along with the area fields, under the same
            // DEPTID and STATDATE keys.
            data.put(statItem.getDataColumnName(), dateStat.getAmount());
            data.put("CREATETIME", now);

            StatTable statTable = statItem.getStatTable();
            StatDataDao.getDao(statTable.getType().getManager())
                    .sqlInsertOrUpdate(statTable.getDataTableName(), data, keys);
        }
    }

    /**
     * 取统计数据
     *
     * @param param 统计数据参数，这里只有三组ItemId、ItemCode和Items可以填写，优先级为Items>ItemId>ItemCode
     * @return 需要的统计数据的集合
     * @throws Exception 异常
     */
    @Transactional(mode = TransactionMode.supported)
    public List<Double> getData(GetParam param) throws Exception
    {
        // Items are resolved first. With item codes this also resolves the type and stores it on
        // param, so the next line reads it from there.
        List<StatItem> statItems = getStatItems(param);
        StatType statType = getStatType(param);
        StatDataDao dataDao = StatDataDao.getDao(statType.getManager());

        // initDate must run before getDate, getStartDate and getEndDate are read below.
        param.initDate();
        // The scope is chosen in order: deptId, then areaId, then areaCode. One of them must be
        // set.
        Integer deptId = param.getDeptId();
        Integer areaId = null;
        String areaCode = null;
        if (deptId == null)
        {
            areaId = param.getAreaId();
            if (areaId == null)
            {
                // An areaCode containing _ or % is kept as a pattern for sumDataForAreaCodeLike.
                areaCode = param.getAreaCode();
                if (StringUtils.isEmpty(areaCode))
                    throw new SystemException("deptId,areaId and areaCode are all null");

                //不是areaCode模式，需要获取对应的地区
                if (!areaCode.contains("_") && !areaCode.contains("%"))
                {
                    // A plain code names one area. Its dept is found by division code and then by
                    // dept code, and its id becomes areaId, so areaCode is no longer used.
                    Dept dept = dao.getDeptByDivisionCode(areaCode);
                    if (dept == null)
                    {
                        dept = dao.getDeptByCode(areaCode);
                    }

                    if (dept == null)
                        throw new SystemException("may not find dept for " + areaCode);

                    areaId = dept.getDeptId();
                }
            }
        }

        // Amounts are collected by item id so they can be returned in request order, whatever
        // order the tables come out of the map.
        Map<Integer, Double> amounts = new HashMap<Integer, Double>();
        for (Map.Entry<StatTable, List<StatItem>> entry : itemsToMap(statItems).entrySet())
        {
            StatTable statTable = entry.getKey();
            Date date = param.getDate(statTable);
            List<StatItem> tableItems = entry.getValue();

            // Column names follow tableItems order, and the returned amounts are read back by that
            // same position.
            List<String> columnNames = CollectionUtils.map(tableItems, item -> item.getDataColumnName());

            String tableName = statTable.getDataTableName();

            Double[] columnAmounts;

            if (deptId != null)
            {
                // A per-table date picks a single-day query, otherwise the start to end range is
                // summed.
                if (date != null)
                {
                    columnAmounts = dataDao.getDataForDept(tableName,
                            deptId, date, columnNames);
                }
                else
                {
                    columnAmounts = dataDao.sumDataForDept(tableName,
                            deptId, param.getStartDate(), param.getEndDate(), columnNames);
                }
            }
            else if (areaId != null)
            {
                // In area scope, all rows of the area are summed for the single day or over the
                // range.
                if (date != null)
                {
                    columnAmounts = dataDao.sumDataForArea(tableName,
                            areaId, date, columnNames);
                }
                else
                {
                    columnAmounts = dataDao.sumDataForArea(tableName,
                            areaId, param.getStartDate(), param.getEndDate(), columnNames);
                }
            }
            else
            {
                // Here areaCode holds a pattern containing _ or %.
                if (date != null)
                {
                    columnAmounts = dataDao.sumDataForAreaCodeLike(tableName,
                            areaCode, date, columnNames);
                }
                else
                {
                    columnAmounts = dataDao.sumDataForAreaCodeLike(tableName,
                            areaCode, param.getStartDate(), param.getEndDate(), columnNames);
                }
            }

            int n = tableItems.size();
            for (int i = 0; i < n; i++)
            {
                StatItem statItem = tableItems.get(i);
                // columnAmounts[i] belongs to tableItems.get(i). For example, items [count, total]
                // with a result of [12.0, 40.5] give count 12.0 and total 40.5.
                amounts.put(statItem.getItemId(), columnAmounts[i]);
            }
        }

        // An item requested twice gets the same amount in both places.
        return CollectionUtils.map(statItems, item -> amounts.get(item.getItemId()));
    }

    /**
     * 列出各部门的统计数据
     *
     * @param param 参数
     * @return 各部门的统计数据
     * @throws Exception 异常
     */
    public List<DeptAmount> listDataForDepts(ListForDeptsParam param) throws Exception
    {
        List<StatItem> statItems = getStatItems(param);
        StatType statType = getStatType(param);
        StatDataDao dataDao = StatDataDao.getDao(statType.getManager());

        param.initDate();

        List<DeptAmount> result = null;

        // When deptIds is given, the result is fixed to those depts in that order, and each one is
        // present even without data.
        if (param.getDeptIds() != null)
        {
            result = CollectionUtils.map(param.getDeptIds(), deptId ->
            {
                String deptName = deptService.getDeptName(deptId);
                return new DeptAmount(deptId, deptName);
            });
        }

        for (Map.Entry<StatTable, List<StatItem>> entry : itemsToMap(statItems).entrySet())
        {
            StatTable statTable = entry.getKey();

            Date date = param.getDate(statTable);
            List<StatItem> tableItems = entry.getValue();

            List<String> columnNames = CollectionUtils.map(tableItems, item -> item.getDataColumnName());

            String tableName = statTable.getDataTableName();

            List<Object[]> list;
            // deptIds is handed to the DAO as is, including when it is null.
            if (date != null)
            {
                list = dataDao.listDataForDepts(tableName,
                        param.getDeptIds(), date, columnNames);
            }
            else
            {
                list = dataDao.listDataForDepts(tableName,
                        param.getDeptIds(), param.getStartDate(), param.getEndDate(), columnNames);
            }

            if (result != null)
            {
                for (Object[] values : list)
                {
                    // Rows are matched to result entries by dept id.
                    Integer deptId = DataConvert.convertType(Integer.class, values[0]);
                    DeptAmount deptAmount = CollectionUtils.findFirst(result,
                            item -> item.getDeptId().equals(deptId));
                    // New depts are added only when no deptIds were given, so with a fixed list,
                    // rows for other depts are ignored.
                    if (deptAmount == null && param.getDeptIds() == null)
                    {
                        String deptName = deptService.getDeptName(deptId);
                        result.add(deptAmount = new DeptAmount(deptId, deptName));
                    }

                    // Column 0 is the dept id, and the amounts start at column 1; each table's
                    // amounts go to its items' places among the requested items.
                    if (deptAmount != null)
                        deptAmount.setAmounts(placeAmounts(deptAmount.getAmounts(), statItems, tableItems,
                                values, 1));
                }
            }
            else
            {
                // Without deptIds, the first table's rows build the result with one DeptAmount per
                // row. Later tables then take the branch above and merge into it.
                result = CollectionUtils.map(list, values ->
                {
                    Integer deptId = DataConvert.convertType(Integer.class, values[0]);
                    String deptName = deptService.getDeptName(deptId);

                    DeptAmount deptAmount = new DeptAmount();
                    deptAmount.setDeptId(deptId);
                    deptAmount.setDeptName(deptName);
                    deptAmount.setAmounts(placeAmounts(null, statItems, tableItems, values, 1));
                    return deptAmount;
                });
            }
        }

        return result;
    }

    /**
     * 列出各地区的统计数据
     *
     * @param param 参数
     * @return 各地区的统计数据
     * @throws Exception 异常
     */
    public List<AreaAmount> listDataForAreas(ListForAreasParam param) throws Exception
    {
        List<StatItem> statItems = getStatItems(param);
        StatType statType = getStatType(param);
        StatDataDao dataDao = StatDataDao.getDao(statType.getManager());

        param.initDate();

        // Stays null when no items are requested, since the loop then has no tables.
        List<AreaAmount> result = null;

        for (Map.Entry<StatTable, List<StatItem>> entry : itemsToMap(statItems).entrySet())
        {
            StatTable statTable = entry.getKey();

            Date date = param.getDate(statTable);
            List<StatItem> tableItems = entry.getValue();

            List<String> columnNames = CollectionUtils.map(tableItems, item -> item.getDataColumnName());

            String tableName = statTable.getDataTableName();

            List<Object[]> list;
            if (date != null)
            {
                list = dataDao.listDataForAreas(tableName, date, columnNames);
            }
            else
            {
                list = dataDao.listDataForAreas(tableName,
                        param.getStartDate(), param.getEndDate(), columnNames);
            }

            // Each table's rows are merged by area, its amounts going to its items' places among
            // the requested items; column 0 is the area id, column 1 is the area code, and amounts
            // start at column 2.
            if (result == null)
                result = new ArrayList<AreaAmount>();
            for (Object[] values : list)
            {
                Integer areaId = DataConvert.convertType(Integer.class, values[0]);

                // Areas are matched with Objects.equals, so rows with a null area id gather into
                // one entry.
                AreaAmount areaAmount = CollectionUtils.findFirst(result,
                        item -> Objects.equals(item.getAreaId(), areaId));
                if (areaAmount == null)
                {
                    // The area's code and name come from the first row that brings the area.
                    String areaCode = DataConvert.toString(values[1]);

                    String areaName = deptService.getDeptName(areaId);

                    result.add(areaAmount = new AreaAmount(areaId, areaCode, areaName));
                }
                areaAmount.setAmounts(placeAmounts(areaAmount.getAmounts(), statItems, tableItems, values, 2));
            }
        }

        return result;
    }

    /**
     * 获得分类。优先直接从param中获
     *
     * @param param 接口参数
     * @return 统计分类
     * @throws Exception 异常
     */
    private StatType getStatType(StatParam param) throws Exception
    {
        // A type already on param is used first, then typeId, then typeCode. A looked-up type is
        // stored back on param so later calls skip the lookup.
        if (param.getType() != null)
            return param.getType();

        if (param.getTypeId() != null)
        {
            StatType statType = dao.getStatType(param.getTypeId());
            if (statType == null)
                throw new SystemException("may not find statType for " + param.getTypeId());

            param.setType(statType);
            return statType;
        }
        else if (!StringUtils.isEmpty(param.getTypeCode()))
        {
            StatType statType = dao.getStatTypeByCode(param.getTypeCode());
            if (statType == null)
                throw new SystemException("may not find statType for " + param.getTypeCode());

            param.setType(statType);
            return statType;
        }

        throw new SystemException("typeId and typeCode are both null");
    }

    /**
     * 根据参数找到对应的统计项目。优先直接从param中获<br>
     *     优先从param.items中取，其次是param.itemIds，之后是param.itemCodes<br>
     *         如果找不到，就抛出异常
     * @param statParam 参数
     * @return 对应的统计项目
     * @throws Exception 异常
     */
    private List<StatItem> getStatItems(StatParam statParam) throws Exception
    {
        // Items already on param are returned as they are, which lets later calls for the same
        // param reuse the first lookup.
        if (statParam.getItems() != null)
            return statParam.getItems();

        List<Integer> itemIds = statParam.getItemIds();
        List<String> itemCodes = statParam.getItemCodes();

        List<StatItem> statItems;
        if (itemIds != null)
        {
            // Each id must be non-null and found, or the whole call fails.
            statItems = CollectionUtils.map(itemIds, itemId ->
            {
                if (itemId == null)
                    throw new SystemException("itemId cannot be null");

                StatItem statItem = dao.getStatItem(itemId);
                if (statItem == null)
                    throw new SystemException("may not find statItem for " + itemId);

                return statItem;
            });
        }
        else if (itemCodes != null)
        {
            statItems = CollectionUtils.map(itemCodes, itemCode ->
            {
                if (StringUtils.isEmpty(itemCode))
                    throw new SystemException("itemCode cannot be empty");

                //itemCode的格式为表编号.项目编号
                //比如表编号为population，项目编号为count，则itemCode为population.count
                int index = itemCode.indexOf('.');
                // The code splits at the first dot. For example, population.count gives table
                // population and item count, and a.b.c gives table a and item b.c.
                if (index < 0)
                    throw new SystemException("itemCode must contains . ");

                String fullItemCode = itemCode;
                String tableCode = itemCode.substring(0, index);
                itemCode = itemCode.substring(index + 1);
                // Tables are looked up by code within the param's type, which may be given by
                // typeId or typeCode.
                StatTable statTable = dao.getStatTableByCode(getStatType(statParam).getTypeId(), tableCode);
                if (statTable == null)
                    throw new SystemException("may not find statTable for " + tableCode);

                // The item is looked up only within the table just found.
                StatItem statItem = dao.getStatItemByCode(statTable.getTableId(), itemCode);
                if (statItem == null)
                    throw new SystemException("may not find statItem for " + fullItemCode);

                return statItem;
            });

        }
        else
        {
            throw new SystemException("itemIds and itemCodes are both null");
        }

        // Stored on param so later calls return these items directly.
        statParam.setItems(statItems);

        return statItems;
    }

    /**
     * 把查询出来的统计项目转为map<br>
     *     key为StatTable，value为StatItem集合
     * @param statItems 统计项目
     * @return map结构
     */
    private Map<StatTable, List<StatItem>> itemsToMap(List<StatItem> statItems)
    {
        // Tables come out in HashMap order, and within each table the items keep their request
        // order, which is the column order used for the queries.
        Map<StatTable, List<StatItem>> map = new HashMap<StatTable, List<StatItem>>();

        for (StatItem statItem : statItems)
        {
            StatTable statTable = statItem.getStatTable();
            List<StatItem> statItems1 = map.computeIfAbsent(statTable, table -> new ArrayList<StatItem>());
            statItems1.add(statItem);
        }

        return map;
    }

    /**
     * 转换为一个double数组
     *
     * @param values 所有值
     * @param start  从哪个开始
     * @return 转换之后的double数组
     */
    private Double[] toAmounts(Object[] values, int start)
    {
        // Each value from start onward is converted to Double. For example, values [7, 3, 4.5]
        // with start 1 give [3.0, 4.5].
        return Arrays.stream(values).skip(start)
                .map(value -> DataConvert.convertType(Double.class, value)).toArray(Double[]::new);
    }

    /**
     * 把一张表的数据放到其项目在请求的项目中的位置
     *
     * @param amounts    已有的数据，没有时为null
     * @param statItems  请求的统计项目
     * @param tableItems 这张表的统计项目
     * @param values     这张表的一行数据
     * @param start      数据从哪个开始
     * @return 与请求的项目一一对应的数据
     */
    private Double[] placeAmounts(Double[] amounts, List<StatItem> statItems, List<StatItem> tableItems,
                                  Object[] values, int start)
    {
        // A new array is made on the first table, and later tables fill their own places in the
        // same array.
        if (amounts == null)
            amounts = new Double[statItems.size()];

        Double[] tableAmounts = toAmounts(values, start);
        // For example, requested items [A, B, C], table items [C, A] and row [deptId, 5, 7] with
        // start 1 give table amounts [5, 7], and the result is [7, null, 5].
        for (int i = 0; i < statItems.size(); i++)
        {
            // Found with indexOf on StatItem equality. Requested items from other tables keep
            // their earlier values.
            int index = tableItems.indexOf(statItems.get(i));
            if (index >= 0)
                amounts[i] = tableAmounts[index];
        }

        return amounts;
    }

    /**
     * 清空统计数据
     *
     * @param tableId 表id
     * @throws Exception 异常
     */
    public void truncateStatData(Integer tableId) throws Exception
    {
        // As with createDateStatTable, the id must name an existing table.
        StatTable statTable = dao.getStatTable(tableId);
        StatDataDao.getDao(statTable.getType().getManager()).truncateStatData(statTable.getDataTableName());
    }
}
