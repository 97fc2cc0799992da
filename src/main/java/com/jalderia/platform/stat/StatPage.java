package com.jalderia.platform.stat;

import java.util.List;

import net.cyan.arachne.HttpMethod;
import net.cyan.arachne.annotation.ContentType;
import net.cyan.arachne.annotation.Json;
import net.cyan.arachne.annotation.RequestBody;
import net.cyan.arachne.annotation.Service;
import net.cyan.nest.annotation.Inject;

/**
 * Exposes stat queries as JSON web endpoints that accept any HTTP method and pass the request-body
 * parameters to StatService; through StatPageBase each result or error is wrapped in a StatResult.
 */
@Service
public class StatPage implements StatPageBase
{
    @Inject
    private StatService service;

    @Service(url = "/stat/get", method = HttpMethod.all)
    @ContentType("application/json")
    @Json
    public List<Double> getData(@RequestBody GetParam param) throws Exception
    {
        return service.getData(param);
    }

    @Service(url = "/stat/list_for_depts", method = HttpMethod.all)
    @ContentType("application/json")
    @Json
    public List<DeptAmount> listDataForDepts(@RequestBody ListForDeptsParam param) throws Exception
    {
        return service.listDataForDepts(param);
    }

    /**
     * Serves /stat/list_for_areas; it overloads the department method by parameter type and calls
     * listDataForAreas.
     */
    @Service(url = "/stat/list_for_areas", method = HttpMethod.all)
    @ContentType("application/json")
    @Json
    public List<AreaAmount> listDataForDepts(@RequestBody ListForAreasParam param) throws Exception
    {
        return service.listDataForAreas(param);
    }
}
