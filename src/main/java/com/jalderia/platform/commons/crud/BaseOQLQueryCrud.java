/*
 * Makes the shared QL query crud run its queries as OQL by returning QueryType.oql from
 * getQueryType.
 */
package com.jalderia.platform.commons.crud;

import net.cyan.arachne.annotation.Service;
import net.cyan.crud.QueryType;

/**
 * @see BaseQLQueryCrud
 * 
 */
@Service
public abstract class BaseOQLQueryCrud<R> extends BaseQLQueryCrud<R>
{
    protected QueryType getQueryType()
    {
        return QueryType.oql;
    }
}
