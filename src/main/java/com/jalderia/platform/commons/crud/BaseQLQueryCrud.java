/*
 * Lists records from a query text that the subclass writes instead of one built from entity
 * fields. loadList takes getQueryString, puts a clicked column sort in front of the query's own
 * order, and runs it as SQL or OQL according to getQueryType. It passes toMap() as named
 * parameters and maps rows to the class's first generic argument. Paging is set on the dao only
 * for the query and then reset.
 */
package com.jalderia.platform.commons.crud;

import java.util.ArrayList;
import java.util.List;

import net.cyan.arachne.annotation.Service;
import net.cyan.crud.OrderBy;
import net.cyan.crud.QueryType;
import net.cyan.crud.view.BaseColumn;
import net.cyan.crud.view.Column;

/**
 * 用一条查询语句取得记录的crud，语句中的命名参数取本crud的同名属性
 *
 * @see BaseOQLQueryCrud
 * @see BaseSQLQueryCrud
 */
@Service
public abstract class BaseQLQueryCrud<R> extends BaseRecordCrud<R>
{
    /**
     * 查询语句的语言
     */
    protected abstract QueryType getQueryType();

    /**
     * 查询语句，返回null表示没有记录
     */
    protected abstract String getQueryString() throws Exception;

    /**
     * 执行查询语句，取得当前页的记录
     */
    @Override
    protected void loadList() throws Exception
    {
        String query = getQueryString();
        if (query == null)
        {
            // A null query text means an empty page with a total of 0, and no query runs.
            setTotalCount(0);
            setList(new ArrayList<R>());
            return;
        }
        query = orderQuery(query);

        CrudDao dao = getCrudDao();
        // Pages only when both the page number and the page size are positive; otherwise the total
        // is the size of the list returned.
        boolean paged = getPageNo() > 0 && getPageSize() > 0;
        if (paged)
        {
            dao.setPageNo(getPageNo());
            dao.setPageSize(getPageSize());
        }

        List<R> list;
        try
        {
            // 记录为bean或Map时，每行按列的别名填入记录类型
            @SuppressWarnings("unchecked")
            Class<? super R> recordType = (Class<? super R>) getTypeArgument(BaseQLQueryCrud.class, 0);
            // When the generic argument cannot be resolved, rows are requested as Object.
            if (recordType == null)
                recordType = Object.class;
            list = getQueryType() == QueryType.sql ? dao.sqlQuery(query, recordType, toMap())
                    : dao.oqlQuery(query, recordType, toMap());
            setTotalCount(paged ? dao.getTotalCount() : list.size());
        }
        finally
        {
            //dao可能被共用，查询之后不再分页
            dao.setPageNo(0);
            // Reset in finally, so a failed query also leaves the dao unpaged for its next user.
            dao.setPageSize(0);
        }
        setList(list);
    }

    /**
     * 页面点击的排序字段排在语句原有的排序之前；只取列表的列声明的排序字段，其他字段不改变排序
     */
    protected String orderQuery(String query) throws Exception
    {
        OrderBy orderBy = getOrderBy();
        // The view is built only when a sort name was clicked; without a table view the query is
        // returned unchanged.
        Object view = orderBy == null || orderBy.getName() == null ? null : getView();
        if (!(view instanceof PageTableView))
            return query;

        for (Column column : ((PageTableView) view).getColumns())
        {
            // Only a name that some column declares as its order field is placed in the query
            // text, so other clicked names leave the order as it was.
            if (column instanceof BaseColumn && orderBy.getName().equals(((BaseColumn) column).getOrderFiled()))
            {
                String order = orderBy.getName() + " " + orderBy.getType();
                // The search is case-insensitive through lowercasing, and " order by " is 10
                // characters long. For example, "select a from X a order by a.name" with "a.code
                // desc" becomes "select a from X a order by a.code desc,a.name".
                int i = query.toLowerCase().lastIndexOf(" order by ");
                return i < 0 ? query + " order by " + order
                        : query.substring(0, i + 10) + order + "," + query.substring(i + 10);
            }
        }

        return query;
    }
}
