/*
 * Makes the shared QL query crud run its queries as plain SQL by returning QueryType.sql.
 */
package com.jalderia.platform.commons.crud;

import net.cyan.arachne.annotation.Service;
import net.cyan.crud.QueryType;

/**
 * @see BaseQLQueryCrud
 * 
 */
@Service
public abstract class BaseSQLQueryCrud<R> extends BaseQLQueryCrud<R>
{
    protected QueryType getQueryType()
    {
        return QueryType.sql;
    }
}
