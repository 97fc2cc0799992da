/*
 * Manages a QR code record from creation to scan. A code is created unscanned and can be marked
 * scanned once, by one openId, within 30 minutes of creation. After that it may be handed to a
 * handler chosen by its type. Expected refusals are thrown as NoErrorException with message keys,
 * while missing input or records return null.
 */
package com.jalderia.platform.barcode;

import com.jalderia.platform.commons.NoErrorException;
import com.jalderia.platform.commons.Tools;

import java.util.Date;

import net.cyan.arachne.RequestContext;
import net.cyan.commons.util.StringUtils;
import net.cyan.nest.annotation.Inject;

public class QrCodeService
{
    @Inject
    private QrCodeDao dao;

    public QrCodeDao getDao()
    {
        return dao;
    }

    /**
     * 根据传入信息生成二维码实例
     *
     * @param qrCode 二维码实例
     * @return 二维码的id
     * @throws Exception 生成异常
     */
    public String createQrCode(QrCode qrCode) throws Exception
    {
        // Caller-set creation time and scanned flag are overwritten so every new code starts
        // unscanned.
        qrCode.setCreateTime(new Date());
        qrCode.setScanned(false);


        // The client address is taken from the current request only when the caller gave none and
        // a request context exists.
        if (StringUtils.isEmpty(qrCode.getIp())) {
            RequestContext rc = RequestContext.getContext();
            if (rc != null)
                qrCode.setIp(rc.getRemoteAddr());
        }

        dao.add(qrCode);

        return qrCode.getSceneId();
    }

    /**
     * 判断二维码是否已经扫描过
     *
     * @param sceneId 二维码ID
     * @return 是否扫描过
     * @throws Exception 判断时出现的异常
     */
    public boolean isScanned(String sceneId) throws Exception
    {
        if (StringUtils.isEmpty(sceneId))
            return false;

        QrCode qrCode = dao.getQrCode(sceneId);
        // True only when the record exists, its flag is true and an openId was stored; a blank id
        // returns false without a lookup.
        return qrCode != null && qrCode.getScanned() != null && qrCode.getScanned() && !StringUtils.isEmpty(qrCode.getOpenId());
    }

    /**
     * 设置用户扫描二维码
     *
     * @param sceneId 二维码的ID
     * @param openId  用户的openId
     * @throws Exception 设置时所产生的异常
     */
    public Object setScaned(String sceneId, String openId) throws Exception
    {
        if (StringUtils.isEmpty(sceneId) || StringUtils.isEmpty(openId))
            return null;

        QrCode qrCode = dao.getQrCode(sceneId);

        if (qrCode == null)
            return null;

        if (qrCode.getScanned() != null && qrCode.getScanned())
            throw new NoErrorException("qrcode_scanned");

        //二维码有效期30分钟
        Date createTime = qrCode.getCreateTime();
        // 30 * 60 * 1000 = 1,800,000 ms; a code created 31 minutes ago, or without a creation
        // time, throws qrcode_expire.
        if (createTime == null || createTime.getTime() < System.currentTimeMillis() - 30 * 60 * 1000)
            throw new NoErrorException("qrcode_expire");

        // A code bound to an openId accepts only that openId.
        if (!StringUtils.isEmpty(qrCode.getForOpenId()) && !qrCode.getForOpenId().equals(openId))
            throw new NoErrorException("weixin.qrcode_noauth");

        qrCode.setScanned(true);
        qrCode.setScanTime(new Date());
        qrCode.setOpenId(openId);
        dao.update(qrCode);

        // With a type, the result is what the QrCodeDisposer that Tools.getBean finds under that
        // type returns, or null if none is found; without a type the updated code itself is
        // returned.
        String type = qrCode.getType();
        if (!StringUtils.isEmpty(type)) {
            Object data = null;
            QrCodeDisposer disposer = Tools.getBean(QrCodeDisposer.class, type);
            if (disposer != null)
                data = disposer.dispose(qrCode);
            return data;
        }else
            return qrCode;
    }

    /**
     * 获取二维码URL
     *
     * @param sceneId 二维码id
     * @return url
     * @throws Exception 获取异常
     */
    public String getQrUrl(String sceneId) throws Exception
    {
        return getQrUrl(sceneId, null);
    }

    /**
     * 获取二维码URL
     *
     * @param qrPrefix 前缀
     * @param sceneId  二维码id
     * @return url
     * @throws Exception 获取异常
     */
    public String getQrUrl(String sceneId, String qrPrefix) throws Exception
    {
        QrCode qrCode = dao.getQrCode(sceneId);
        if (qrCode == null) {
            return null;
        }
        StringBuilder sb = new StringBuilder();
        String appId = qrCode.getAppId();

        // A null appId becomes an empty string so the QrConfig lookup still runs.
        if (appId == null) {
            appId = "";
        }

        if (StringUtils.isEmpty(qrPrefix)) {
            QrConfig config = Tools.getBean(QrConfig.class, appId);
            if (config != null) {
                qrPrefix = config.getQrPfefix();
            }
        }

        // Example: prefix "/scan", type "login" and scene "abc" give /scan/login/abc; with no
        // prefix, no config and no type the result is /qrcode/abc, matching QrCodePage's scan
        // routes.
        if (StringUtils.isEmpty(qrPrefix)) {
            qrPrefix = "/qrcode/";
            sb.append(qrPrefix);
        } else {
            sb.append(qrPrefix);
            if (!qrPrefix.endsWith("/")) {
                sb.append("/");
            }
        }

        String type = qrCode.getType();
        if (!StringUtils.isEmpty(type)) {
            sb.append(type).append("/");
        }

        sb.append(sceneId);

        return sb.toString();
    }
}
