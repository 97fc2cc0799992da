package com.jalderia.platform.stat;

import com.jalderia.platform.commons.Tools;

import java.io.Serializable;

import net.cyan.arachne.AfterIntercept;
import net.cyan.arachne.CatchIntercept;

/**
 * Default interceptor hooks that wrap results and errors in StatResult.
 */
public interface StatPageBase extends CatchIntercept, AfterIntercept
{
    default Object after(Object result) throws Exception
    {
        StatResult r = new StatResult();
        // The result must be Serializable or this cast throws.
        r.setData((Serializable)result);
        return r;
    }

    default Object catchHandle(Throwable ex)
    {
        // The full exception is logged, while the caller sees only its message.
        Tools.log(ex);
        StatResult r = new StatResult();
        r.setError(ex.getMessage());
        return r;
    }
}
