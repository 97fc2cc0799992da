/*
 * Maps each parallel-text item to its operator parsed as an integer user id, which the inherited
 * comparator can use for ordering.
 */
package com.jalderia.platform.form;

import com.jalderia.platform.organ.UserComparator;

import net.cyan.commons.util.StringUtils;
import net.cyan.valmiki.form.components.ParallelTextItem;

public class UserParallelTextSorter extends UserComparator<ParallelTextItem>
{
    public Integer getUserId(ParallelTextItem item)
    {
        String operator = item.getOperator();
        // An empty operator, or one Integer.valueOf rejects such as "abc", yields null rather than
        // an exception.
        if (!StringUtils.isEmpty(operator))
        {
            try
            {
                return Integer.valueOf(operator);
            }
            catch (NumberFormatException e)
            {
                return null;
            }
        }

        return null;
    }
}
