/*
 * Maps platform departments and users to identifiers in an external source and back, and stores
 * those source identifiers.
 */
package com.jalderia.platform.organ;

public interface OrganSource
{
    String getSourceDeptId(Dept dept) throws Exception;

    String getSourceUserId(User user) throws Exception;

    Dept getDeptBySourceId(String sourceId) throws Exception;

    User getUserBySourceId(String sourceId) throws Exception;

    boolean saveDeptSourceId(Dept dept, String sourceId) throws Exception;

    boolean saveUserSourceId(User user, String sourceId) throws Exception;
}
