/*
 * Caches each exchange of a phone authorization code in WXPHONERECORD, together with the number
 * obtained and the call time. code is indexed but is not the key, so one code can have several
 * rows, and callTime is what decides whether a stored record is still within the validity period.
 */
package com.jalderia.weixin.bind;

import java.util.Date;

import net.cyan.thunwind.annotation.ColumnDescription;
import net.cyan.thunwind.annotation.Entity;
import net.cyan.thunwind.annotation.Generatable;
import net.cyan.thunwind.annotation.Index;

/**
 * 小程序用手机号码授权码换取手机号码的记录，同一个授权码在有效期内不再调用微信接口；取号失败时phone为空
 */
@Entity(table = "WXPHONERECORD", keys = "recordId")
public class WxPhoneRecord
{
    /**
     * Generated numeric key, independent of code.
     */
    @Generatable
    private Long recordId;

    /**
     * 授权码
     */
    @Index
    @ColumnDescription(type = "varchar(250)")
    private String code;

    /**
     * 换取到的手机号码
     */
    @ColumnDescription(type = "varchar(50)")
    private String phone;

    /**
     * 调用时间
     */
    private Date callTime;

    public WxPhoneRecord()
    {
    }

    public Long getRecordId()
    {
        return recordId;
    }

    public void setRecordId(Long recordId)
    {
        this.recordId = recordId;
    }

    public String getCode()
    {
        return code;
    }

    public void setCode(String code)
    {
        this.code = code;
    }

    /**
     * A null phone marks a failed exchange, so a cached row does not always mean that a number was
     * found.
     */
    public String getPhone()
    {
        return phone;
    }

    public void setPhone(String phone)
    {
        this.phone = phone;
    }

    public Date getCallTime()
    {
        return callTime;
    }

    public void setCallTime(Date callTime)
    {
        this.callTime = callTime;
    }
}
