/*
 * Tries a configured seal end to end: uploads a PDF, asks the remote service to sign it with that
 * seal, and fetches the signed file. The overloads chain from a seal id, to a DgSeal, to a DgSeal
 * plus a file; the first two use the bundled aa.pdf. The injected SealApi carries the seal's user
 * id as its uuid header for these calls.
 */
package com.jalderia.thirdparty.digitalgd.seal;

import com.jalderia.platform.commons.SystemMessageException;
import com.jalderia.platform.commons.Tools;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.List;

import net.cyan.commons.util.InputFile;
import net.cyan.commons.util.StringUtils;
import net.cyan.nest.annotation.Inject;
import net.cyan.nest.restful.RestfulException;

public class DdSealService
{
    @Inject
    private SealApi sealApi;

    @Inject
    private DgSealDao dao;

    public InputFile test(Integer sealId) throws Exception
    {
        return test(dao.getSeal(sealId));
    }

    public InputFile test(DgSeal seal) throws Exception
    {
        InputFile file = new InputFile(new File(Tools.getAppPath("/thirdparty/digitalgd/seal/aa.pdf")));
        return test(seal, file);
    }

    public InputFile test(DgSeal seal, InputFile file) throws Exception
    {
        String sealId = seal.getGdSealId();
        String userId = seal.getGdUserId();

        // A seal missing either its external seal id or its user id yields null rather than an
        // error; so does an empty sign result.
        if (!StringUtils.isEmpty(sealId) && !StringUtils.isEmpty(userId))
        {
            try
            {
                sealApi.setUuid(userId);
                String fileId = sealApi.upload(file);

                // The timestamp is in units of 100 ms. The uploaded file id is sent as
                // documentPath, and only the first returned layout path is used.
                List<LayoutPath> layoutPaths = sealApi.dynamicSign(System.currentTimeMillis() / 100, null,
                        fileId, 10001L, userId, "测试签章",
                        new Signatory(1, "部门", sealId, 1));

                if (!layoutPaths.isEmpty())
                {
                    String layoutPath = layoutPaths.get(0).getLayoutPath();

                    try
                    {
                        // If downFile fails with a FileNotFoundException anywhere in its cause
                        // chain, the same path is fetched through download. Other failures are
                        // rethrown and still pass through the outer catch.
                        return sealApi.downFile(layoutPath);
                    }
                    catch (Exception e)
                    {
                        Throwable ex = e;
                        do
                        {
                            if (ex instanceof FileNotFoundException)
                                return sealApi.download(layoutPath);

                            ex = ex.getCause();

                        } while (ex != null);

                        throw e;
                    }
                }
            }
            catch (Throwable e)
            {
                // Remote errors become a SystemMessageException with text code:message, e.g. code
                // E1 and message bad give "E1:bad". Other exceptions and errors are rethrown
                // unchanged.
                if (e instanceof RestfulException)
                {
                    String message = ((RestfulException) e).getMessage();

                    String code = ((RestfulException) e).getCode();

                    throw new SystemMessageException(code + ":" + message, e);
                }
                else if (e instanceof Exception)
                {
                    throw (Exception) e;
                }
                else
                    throw (Error) e;

            }
        }

        return null;
    }

    public void testAll()
    {
        try
        {
            // Every seal signs the same input, and each result is written to the same aa1.pdf,
            // which ends up holding the last success. A failing seal, including one whose test
            // returns null so that saveAs throws, is logged and the loop continues.
            InputFile file = new InputFile(new File(Tools.getAppPath("/thirdparty/digitalgd/seal/aa.pdf")));
            String path = Tools.getAppPath("/thirdparty/digitalgd/seal/aa1.pdf");

            for (DgSeal seal : dao.getSeals())
            {
                try
                {
                    test(seal, file).saveAs(path);
                }
                catch (Throwable e)
                {
                    Tools.log(e);
                }
            }

        }
        catch (Throwable e)
        {
            Tools.log(e);
        }
    }
}
