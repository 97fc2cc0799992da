/*
 * Builds the tree page through TreeCrud and passes its result through SystemCrudUtils.treeForward
 * before returning it.
 */
package com.jalderia.platform.commons.crud;

import net.cyan.arachne.annotation.Service;
import net.cyan.crud.TreeCrud;

@Service
public abstract class BaseTreeShow<N, K> extends TreeCrud<N, K>
{
    public String showTree() throws Exception
    {
        return SystemCrudUtils.treeForward(super.showTree(), this);
    }
}
