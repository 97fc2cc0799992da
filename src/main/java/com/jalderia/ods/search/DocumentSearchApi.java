/*
 * Exposes document search as a JSON service at /api/ollama/document/search, wrapping
 * DocumentSearchService results in RespResult.
 */
package com.jalderia.ods.search;

import com.jalderia.platform.commons.Tools;

import java.util.List;

import net.cyan.arachne.annotation.Json;
import net.cyan.arachne.annotation.Service;
import net.cyan.nest.annotation.Inject;

/**
 * 查询接口
 */
@Service
public class DocumentSearchApi {

    @Inject
    private DocumentSearchService documentSearchService;

    @Service(url = "/api/ollama/document/search")
    @Json
    public RespResult documentSearchApi(String textContent) {
        try {
            List<DocumentSearchDto> list = documentSearchService.documentSearch(textContent);
            return RespResult.ok(list);
        } catch (Exception e) {
            Tools.log(e);
            return RespResult.error("查询失败");
        }
    }

}
