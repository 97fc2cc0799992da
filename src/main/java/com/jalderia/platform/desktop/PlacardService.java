/*
 * Builds the placard texts shown to a user by joining two DAO queries into one list, with
 * department placards first and the user's own after.
 */
package com.jalderia.platform.desktop;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import net.cyan.nest.annotation.Inject;

public class PlacardService
{
    @Inject
    private PlacardDao dao;

    public List<String> getPlacards(Integer userId,Collection<Integer> deptIds) throws Exception
    {
        // A non-null empty collection skips the department query; any other value, null included,
        // goes to the DAO.
        List<String> deptPlacards = deptIds != null && deptIds.size() <= 0 ? Collections.EMPTY_LIST :
                dao.getPlacards(deptIds);
        List<String> userPlacards = dao.getUserPlacards(userId);

        List<String> result = new ArrayList<String>(deptPlacards.size() + userPlacards.size());
        result.addAll(deptPlacards);
        result.addAll(userPlacards);

        return result;
    }
}
