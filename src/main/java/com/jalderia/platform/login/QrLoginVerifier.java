/*
 * Logs a user in from a scanned QR code. getUser reads qrLoginId, requires the stored code to be
 * scanned with an open id, and requires it to be no older than five minutes. When an ip is
 * recorded, it must also be used from that ip. The code is then deleted and the open id is passed
 * to the subclass to find the user. A request without qrLoginId returns null, so other verifiers
 * can handle it.
 */
package com.jalderia.platform.login;

import com.jalderia.platform.barcode.QrCode;
import com.jalderia.platform.barcode.QrCodeDao;
import com.jalderia.platform.commons.NoErrorException;
import com.jalderia.platform.organ.User;

import javax.servlet.http.HttpServletRequest;

import net.cyan.commons.util.Provider;
import net.cyan.commons.util.StringUtils;
import net.cyan.nest.annotation.Inject;

/**
 * 扫一扫登录验证器：登录页面显示的二维码被已绑定的应用账号扫描后，以二维码id（参数qrLoginId）登录，
 * 子类根据扫描者的openId找到用户。二维码须在5分钟内由同一ip使用，使用一次后删除
 */
public abstract class QrLoginVerifier implements LoginVerifier
{
    @Inject
    private static Provider<QrCodeDao> qrCodeDaoProvider;

    /**
     * 根据扫描者的openId获得用户
     *
     * @param openId 扫描者的openId
     * @return 用户
     * @throws Exception 未绑定用户等错误
     */
    protected abstract User getUser(String openId) throws Exception;

    public User getUser(HttpServletRequest request) throws Exception
    {
        String sceneId = request.getParameter("qrLoginId");
        if (StringUtils.isEmpty(sceneId))
            return null;

        QrCodeDao dao = qrCodeDaoProvider.get();
        QrCode qrCode = dao.getQrCode(sceneId);
        if (qrCode == null || qrCode.getScanned() == null || !qrCode.getScanned()
                || StringUtils.isEmpty(qrCode.getOpenId()))
        {
            throw new NoErrorException("login.qrcode_not_scanned");
        }

        // 5 * 60 * 1000L is 300000 ms; a code created at time t is refused once now passes t +
        // 300000. A missing create time counts as expired.
        if (qrCode.getCreateTime() == null || System.currentTimeMillis() > qrCode.getCreateTime().getTime() + 5 * 60 * 1000L)
            throw new NoErrorException("qrcode_expire");

        // An ip mismatch reports the same key as an unscanned code.
        if (!StringUtils.isEmpty(qrCode.getIp()) && !qrCode.getIp().equals(request.getRemoteAddr()))
            throw new NoErrorException("login.qrcode_not_scanned");

        // Deleted before the subclass lookup, so the code is used up even if that lookup throws.
        dao.delete(qrCode);

        return getUser(qrCode.getOpenId());
    }

    public String verify(User user, HttpServletRequest request) throws Exception
    {
        return null;
    }
}
