/*
 * Declares the remote seal service calls on top of the signed base client. Paths sit under
 * /api/gdata unless a method resets the prefix to empty, and @Return selects the named response
 * field as the result. Two error shapes are handled: the inherited errcode and errmsg, and
 * errorCode and errorMsg on the siteId endpoints.
 */
package com.jalderia.thirdparty.digitalgd.seal;

import com.jalderia.thirdparty.digitalgd.DigitalGdApi;

import java.util.List;

import net.cyan.commons.util.InputFile;
import net.cyan.nest.restful.Call;
import net.cyan.nest.restful.Fail;
import net.cyan.nest.restful.Form;
import net.cyan.nest.restful.HttpMethod;
import net.cyan.nest.restful.Param;
import net.cyan.nest.restful.Prefix;
import net.cyan.nest.restful.RequestBody;
import net.cyan.nest.restful.Return;

@Prefix("/api/gdata")
public abstract class SealApi extends DigitalGdApi
{
    @Call(path = "/file/upload", method = HttpMethod.POST)
    @Return("uploadFileId")
    public abstract String upload(@RequestBody("file") InputFile file) throws Exception;

    @Call(path = "/file/upload?siteId=10000", method = HttpMethod.POST)
    @Fail(code = "errorCode", message = "errorMsg")
    @Return("uploadFileId")
    public abstract String uploadFile(@RequestBody("file") InputFile file) throws Exception;

    /**
     * Callers switch to this when downFile fails with a FileNotFoundException in its cause chain.
     */
    @Call(path = "/pdf/download", method = HttpMethod.GET)
    @Fail(code = "errcode", message = "errmsg")
    public abstract InputFile download(@Param("documentId") String documentId) throws Exception;

    @Call(path = "/manager/downFile?siteId=10000", method = HttpMethod.GET)
    @Fail(code = "errorCode", message = "errorMsg")
    @Prefix("")
    public abstract InputFile downFile(@Param("documentPath") String documentPath) throws Exception;

    /**
     * Posts the named fields as the request body and returns the data list. Callers pass the
     * upload id as documentPath, and all signatories go into signatoriesList.
     */
    @Return("data")
    @Prefix("")
    @Call(path = "/core/dynamicSign?siteId=10000", method = HttpMethod.POST)
    @Fail(code = "errorCode", message = "errorMsg")
    public abstract List<LayoutPath> dynamicSign(@RequestBody("timestamp") long timestamp,
                                                 @RequestBody("documentName") String documentName,
                                                 @RequestBody("documentPath") String documentPath,
                                                 @RequestBody("siteId") long siteId,
                                                 @RequestBody("outUserId") String outUserId,
                                                 @RequestBody("title") String title,
                                                 @RequestBody("signatoriesList") Signatory... signatories)
            throws Exception;

    /**
     * 可传多个文件
     *
     * @param uploadFiles 文件信息对象
     * @return 接口返回的文件ID
     */
    @Return("documentIds")
    @Call(path = "/pdf/singleByMoreFileUUID", method = HttpMethod.POST)
    public abstract List<DocumentId> singleByMoreFileUUID(@RequestBody("uploadFileIds") SealUploadFile... uploadFiles) throws Exception;

    /**
     * The document id is sent as a form field rather than in a JSON body.
     */
    @Call(path = "/pdf/verify", method = HttpMethod.POST)
    @Form
    public abstract VerifyInfo verify(@RequestBody("documentId") String id) throws Exception;
}
