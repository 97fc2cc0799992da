/*
 * Serves the page a browser polls while it waits for a login QR code to be scanned. The scene id
 * selects the stored code, and the forward view is returned until that code is marked scanned.
 * Once it is scanned, the browser is redirected to indexPage, but only when isLocalPath accepts
 * that path.
 */
package com.jalderia.weixin.login;

import com.jalderia.platform.barcode.QrCode;
import com.jalderia.platform.barcode.QrCodeDao;

import net.cyan.arachne.RequestContext;
import net.cyan.arachne.annotation.Service;
import net.cyan.commons.util.StringUtils;
import net.cyan.nest.annotation.Inject;

@Service
public class WeiXinLoginForwardPage
{
    @Inject
    private QrCodeDao qrCodeDao;

    private String sceneId;

    private String forward;

    private String indexPage;

    public String getSceneId()
    {
        return sceneId;
    }

    public void setSceneId(String sceneId)
    {
        this.sceneId = sceneId;
    }

    public String getForward()
    {
        return forward;
    }

    public void setForward(String forward)
    {
        this.forward = forward;
    }

    public String getIndexPage()
    {
        return indexPage;
    }

    public void setIndexPage(String indexPage)
    {
        this.indexPage = indexPage;
    }

    @Service(url = "/weixin/login/forward")
    public String forward() throws Exception
    {
        // Callers poll this with the scene id.
        QrCode qrCode = qrCodeDao.getQrCode(sceneId);

        // A missing code or a null scanned flag counts as not scanned, so the page keeps showing the
        // forward view.
        if(qrCode == null || qrCode.getScanned() == null || !qrCode.getScanned())
            return "forward";
        else
        {
            if(StringUtils.isEmpty(indexPage) || !isLocalPath(indexPage))
                return null;

            RequestContext context = RequestContext.getContext();
            context.redirect(indexPage);
        }

        return "forward";
    }

    /**
     * Accepts a path unless, after spaces and control characters are dropped and backslashes are
     * turned into slashes, it starts with // or has a colon before the first /, ? or #. For
     * example \\host becomes //host and is refused, while /index.html passes.
     */
    private static boolean isLocalPath(String path)
    {
        StringBuilder buffer = new StringBuilder(path.length());
        for (int i = 0; i < path.length(); i++)
        {
            char c = path.charAt(i);
            if (c > ' ' && c != 127)
                buffer.append(c == '\\' ? '/' : c);
        }

        String s = buffer.toString();
        if (s.startsWith("//"))
            return false;

        for (int i = 0; i < s.length(); i++)
        {
            char c = s.charAt(i);
            if (c == ':')
                return false;
            if (c == '/' || c == '?' || c == '#')
                break;
        }

        return true;
    }
}
