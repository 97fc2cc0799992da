/*
 * Declares two annotated HTTP calls: a GET to whatever path is passed, returning the body as a
 * file, and a file POST to the upload endpoint returning the response's id.
 */
package com.jalderia.in.client;

import net.cyan.commons.util.InputFile;
import net.cyan.nest.restful.Call;
import net.cyan.nest.restful.HttpMethod;
import net.cyan.nest.restful.Path;
import net.cyan.nest.restful.RequestBody;
import net.cyan.nest.restful.Return;

public abstract class BaseInterfaceClient extends InterfaceClientBase
{
    @Call(path = "[path]", method = HttpMethod.GET)
    public abstract InputFile down(@Path("path") String path) throws Exception;

    @Call(path = "/interface/fileupload", method = HttpMethod.POST)
    @Return("id")
    public abstract String upload(@RequestBody("file") InputFile inputFile) throws Exception;
}
