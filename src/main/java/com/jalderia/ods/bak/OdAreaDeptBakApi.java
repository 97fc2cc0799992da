package com.jalderia.ods.bak;

import java.util.LinkedHashMap;
import java.util.Map;

import net.cyan.arachne.annotation.ObjectResult;
import net.cyan.arachne.annotation.Service;
import net.cyan.nest.annotation.Inject;

/**
 * The area backup server's service, served by this application: OdAreaDeptBakJob asks for it through
 * OdAreaDeptBakClient (signed in by the login id it passes) to build the pending area backups.
 */
@Service
public class OdAreaDeptBakApi
{
    @Inject
    private OdAreaDeptBakService service;

    /**
     * Builds the backups not built yet; the answer has the code and message OdAreaDeptBakClient reads.
     */
    @Service(url = "/v1/od/bak/createAreaBak")
    @ObjectResult
    public Map<String, Object> createAreaBak() throws Exception
    {
        service.createAreaBak();

        Map<String, Object> result = new LinkedHashMap<String, Object>();
        result.put("code", "0");
        result.put("msg", "success");
        return result;
    }
}
