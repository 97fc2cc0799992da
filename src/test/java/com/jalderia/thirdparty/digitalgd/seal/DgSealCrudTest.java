package com.jalderia.thirdparty.digitalgd.seal;

import com.jalderia.AppServer;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The seal page of the provincial e-seal service: the admin registers a department's seal and finds it in the list.
 */
public class DgSealCrudTest
{
    @Test
    public void sealIsRegisteredAndListed() throws Exception
    {
        AppServer.Client admin = AppServer.admin();

        // The "tedges" suffix keeps this name apart from seals made by other tests, so the list
        // check finds this one.
        admin.post("/gdseal/seal/save", "entity.sealName", "办公室印章tedges", "entity.deptId", "1",
                "entity.gdSealId", "S-tedges-1", "entity.gdUserId", "U-tedges-1", "entity.use", "公文");
        assertEquals(200, admin.getStatus());

        String list = admin.get("/gdseal/seal");
        // The list page must answer 200 and show the new seal.
        assertEquals(200, admin.getStatus());
        assertTrue(list, list.contains("办公室印章tedges"));
    }
}
