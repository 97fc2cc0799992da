/*
 * Maps local users to external user ids through GdSgUser link records loaded by DigitalGdOrganDao.
 * Department mapping is not supported: its lookups return null and its save returns false. User
 * lookups go both ways: from a local user id to the link record's external id, and from an
 * external id, used as the record key, to the local User.
 */
package com.jalderia.thirdparty.digitalgd.organ;

import com.jalderia.platform.organ.Dept;
import com.jalderia.platform.organ.OrganSource;
import com.jalderia.platform.organ.User;

import net.cyan.commons.util.CommonUtils;
import net.cyan.nest.annotation.Bean;
import net.cyan.nest.annotation.Inject;

@Bean
public class DigitalGdOrganSource implements OrganSource
{
    @Inject
    private DigitalGdOrganDao dao;

    public String getSourceDeptId(Dept dept) throws Exception
    {
        return null;
    }

    public String getSourceUserId(User user) throws Exception
    {
        GdSgUser gdSgUser = dao.getGdSgUserByZmId(user.getUserId());
        if (gdSgUser != null)
            return gdSgUser.getUserId();
        else
            return null;
    }

    public Dept getDeptBySourceId(String sourceId)
    {
        return null;
    }

    public User getUserBySourceId(String sourceId) throws Exception
    {
        GdSgUser gdSgUser = dao.load(GdSgUser.class, sourceId);
        if (gdSgUser != null)
        {
            return dao.load(User.class, gdSgUser.getZmUserId());
        }

        return null;
    }

    public boolean saveDeptSourceId(Dept dept, String sourceId)
    {
        return false;
    }

    /**
     * Accepts only ids that CommonUtils.isBase64 reports true for. An unknown id creates a link
     * record holding a snapshot of the user's name, certificate and phone. An existing record gets
     * the user only if it has none yet; one already linked elsewhere is left unchanged, but the
     * method still returns true.
     */
    public boolean saveUserSourceId(User user, String sourceId) throws Exception
    {
        if (CommonUtils.isBase64(sourceId))
        {
            GdSgUser gdSgUser = dao.load(GdSgUser.class, sourceId);
            if (gdSgUser == null)
            {
                gdSgUser = new GdSgUser();
                gdSgUser.setUserId(sourceId);
                gdSgUser.setZmUserId(user.getUserId());

                gdSgUser.setUserName(user.getUserName());
                gdSgUser.setCertificateNumber(user.getIdCardNo());
                if (user.getIdCardType() != null)
                    gdSgUser.setCertificateTypeId(user.getIdCardType().ordinal() + 1);
                gdSgUser.setMobileNumber(user.getPhone());

                dao.add(gdSgUser);
            }
            else if (gdSgUser.getZmUserId() == null)
            {
                gdSgUser.setZmUserId(user.getUserId());
                dao.update(gdSgUser);
            }

            return true;
        }
        else
            return false;
    }
}
