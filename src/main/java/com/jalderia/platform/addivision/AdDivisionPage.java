/*
 * Exposes address parsing as a service at /adDivision/address/parse by delegating to the injected
 * AdDivisionService.
 */
package com.jalderia.platform.addivision;

import net.cyan.arachne.annotation.Service;
import net.cyan.nest.annotation.Inject;

@Service
public class AdDivisionPage
{
    @Inject
    private AdDivisionService service;

    /**
     * 省市县地址解析
     *
     * @param address 地址
     * @return 地址解析结果，包括行政区划和剩余地址
     * @throws Exception 地址解析异常
     */
    @Service(url = "/adDivision/address/parse")
    public AdDivisionAndAddress parseAddress(String address) throws Exception
    {
        return service.parseAddress(address);
    }
}
