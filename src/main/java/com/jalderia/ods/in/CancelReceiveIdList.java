/*
 * Carries a list of receive ids as an InterfaceResult; both the constructor and the setter store
 * the given list as it is, and it may be null.
 */
package com.jalderia.ods.in;

import com.jalderia.in.InterfaceResult;

import java.util.List;

public class CancelReceiveIdList extends InterfaceResult
{
    private List<Long> cancelReceiveIds;

    public CancelReceiveIdList()
    {
    }

    public CancelReceiveIdList(List<Long> cancelReceiveIds)
    {
        this.cancelReceiveIds = cancelReceiveIds;
    }

    public List<Long> getCancelReceiveIds()
    {
        return cancelReceiveIds;
    }

    public void setCancelReceiveIds(List<Long> cancelReceiveIds)
    {
        this.cancelReceiveIds = cancelReceiveIds;
    }
}
