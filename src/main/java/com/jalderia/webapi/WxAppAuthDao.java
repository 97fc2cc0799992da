/*
 * Data access for the mini-program login: three loaders by key and one query, left abstract for
 * the GeneralDao framework to implement from their annotations.
 */
package com.jalderia.webapi;

import com.jalderia.platform.barcode.QrCode;
import com.jalderia.platform.organ.User;
import com.jalderia.weixin.bind.WxPhoneRecord;
import com.jalderia.weixin.bind.WxUserBind;

import net.cyan.thunwind.annotation.LoadByKey;
import net.cyan.thunwind.annotation.OQL;
import net.cyan.thunwind.dao.GeneralDao;

/**
 * 微信小程序鉴权过程用到的Dao接口
 *
 */
public abstract class WxAppAuthDao extends GeneralDao
{
    @LoadByKey
    public abstract User getUser(Integer userId) throws Exception;

    @LoadByKey
    public abstract WxUserBind getWxUserBind(String openId) throws Exception;

    /**
     * Returns the earliest record for the code that holds a phone; records saved without a phone
     * never match.
     */
    @OQL("select r from WxPhoneRecord r where code=: and phone is not null order by callTime limit 1")
    public abstract WxPhoneRecord getPhoneRecordByCode(String code) throws Exception;

    @LoadByKey
    public abstract QrCode getQrCode(String sceneId) throws Exception;
}
