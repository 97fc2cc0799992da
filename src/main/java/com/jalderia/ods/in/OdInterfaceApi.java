/*
 * Declares the remote HTTP calls for document exchange as abstract methods mapped by annotations
 * to paths and HTTP methods. The sync service pulls batches of pending receives and cancelled
 * receive ids, confirms each id after handling it, reports backs, and can also send documents and
 * download texts. Path variables fill the braces in each path, @Param values go as request
 * parameters, and each @Return names the response field bound to the result.
 */
package com.jalderia.ods.in;

import com.jalderia.in.client.BaseInterfaceClient;

import java.util.Date;
import java.util.List;

import net.cyan.commons.util.InputFile;
import net.cyan.nest.restful.Call;
import net.cyan.nest.restful.HttpMethod;
import net.cyan.nest.restful.Param;
import net.cyan.nest.restful.Path;
import net.cyan.nest.restful.RequestBody;
import net.cyan.nest.restful.Return;

public abstract class OdInterfaceApi extends BaseInterfaceClient
{
    /**
     * Request parameter that starts at 200; the setter can change it for later calls.
     */
    @Param
    private Integer count = 200;

    public Integer getCount()
    {
        return count;
    }

    public void setCount(Integer count)
    {
        this.count = count;
    }

    /**
     * Returns the next batch of pending receives; the receive sync keeps calling it until it
     * returns an empty list.
     */
    @Call(path = "/interface/ods/receives", method = HttpMethod.GET)
    @Return("receives")
    public abstract List<ReceiveInfo> getReceives() throws Exception;

    /**
     * Confirms one receive after it has been stored locally; the result tells whether the remote
     * side accepted it.
     */
    @Call(path = "/interface/ods/receive/{receiveId}/get", method = HttpMethod.GET)
    @Return("success")
    public abstract boolean getReceive(@Path("receiveId") Long receiveId) throws Exception;

    /**
     * Returns the ids of cancelled receives still pending, in batches, like getReceives.
     */
    @Call(path = "/interface/ods/cancelReceives", method = HttpMethod.GET)
    @Return("cancelReceiveIds")
    public abstract List<Long> getCancelReceives() throws Exception;

    @Call(path = "/interface/ods/receive/{receiveId}/getCancel", method = HttpMethod.GET)
    @Return("success")
    public abstract boolean getCancelReceive(@Path("receiveId") Long receiveId) throws Exception;

    /**
     * Reports a back of a receive with its time and reason; synBack treats a false result as a
     * failure.
     */
    @Call(path = "/interface/ods/receive/{receiveId}/back", method = HttpMethod.GET)
    @Return("success")
    public abstract boolean backReceive(@Path("receiveId") Long receiveId,
                                        @Param("backTime") Date backTime,
                                        @Param("reason") String reason) throws Exception;

    @Call(path = "/interface/ods/send", method = HttpMethod.POST)
    @Return("success")
    public abstract boolean send(@RequestBody SendInfo sendInfo) throws Exception;

    /**
     * Downloads a document text by its id, using POST rather than GET.
     */
    @Call(path = "/interface/ods/text/{id}", method = HttpMethod.POST)
    public abstract InputFile downText(@Path("id") String textId) throws Exception;
}
