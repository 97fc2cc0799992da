/*
 * Feeds red-head items to a paged, searchable selection list, limited to the current user's bureau
 * and departments. getItems and keyword searches both call RedHeadDao through the injected
 * provider, using the department list from getDeptIds. That list is built on first use from the
 * request's online user info and kept on the instance.
 */
package com.jalderia.ods.redhead;

import com.jalderia.platform.login.UserOnlineInfo;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

import net.cyan.arachne.components.PageListModel;
import net.cyan.arachne.components.SearchablePageListModel;
import net.cyan.commons.util.CollectionUtils;
import net.cyan.commons.util.Provider;
import net.cyan.commons.util.StringUtils;
import net.cyan.nest.annotation.Inject;

/**
 * 红头文
 */
public class RedHeadListModel implements PageListModel<RedHead>, SearchablePageListModel<RedHead>
{
    @Inject
    protected static Provider<HttpServletRequest> requestProvider;

    @Inject
    private static Provider<RedHeadDao> provider;

    private List<Integer> deptIds;

    public boolean isSearchable()
            throws Exception
    {
        return true;
    }

    public Collection<RedHead> search(String keyword)
            throws Exception
    {
        // A blank or null keyword yields null rather than an empty collection.
        return StringUtils.isNotBlank(keyword) ? provider.get().getRedHeadsByName(getDeptIds(), keyword) : null;
    }

    public Collection<RedHead> getItems()
            throws Exception
    {
        return provider.get().getRedHeads(getDeptIds());
    }

    public String getId(RedHead item)
            throws Exception
    {
        return item.getRedHeadId().toString();
    }

    public String toString(RedHead item)
            throws Exception
    {
        return item.getRedHeadName().toString();
    }

    public List<Integer> getDeptIds()
    {
        // Rebuilt whenever empty. The bureau id goes first, then the user's departments, with no
        // de-duplication if the bureau also appears among them.
        if (CollectionUtils.isEmpty(deptIds))
        {
            deptIds = new ArrayList<>();
            UserOnlineInfo userOnlineInfo = UserOnlineInfo.getUserOnlineInfo(requestProvider.get());
            deptIds.add(userOnlineInfo.getBureauId());
            deptIds.addAll(userOnlineInfo.getDeptIds());
        }
        return deptIds;
    }
}
