/*
 * Data access for SMS records: finder queries used when receipts and replies arrive, a serial
 * counter derived from the newest stored serial, and cancelling of SMS that are still waiting to
 * be sent.
 */
package com.jalderia.platform.message.sms;

import java.util.List;

import net.cyan.thunwind.annotation.OQL;
import net.cyan.thunwind.dao.GeneralDao;

/**
 * 短信的数据访问
 */
public abstract class SmsDao extends GeneralDao
{
    /**
     * 流水号的个数，流水号在1到此数减1之间循环使用
     */
    private static final long SERIAL_RANGE = 10000;

    /**
     * Newest non-null serial by smsId; getSmsSerial derives the next value from it.
     */
    @OQL("select s.serial from SmsLog s where s.serial is not null order by s.smsId desc limit 1")
    protected abstract String getLastSerial() throws Exception;

    @OQL("select s from SmsLog s where s.messageId=:1")
    public abstract SmsLog getSmsLogByMessageId(String messageId) throws Exception;

    /**
     * Serials repeat over time, so the newest SMS with that serial and phone is taken.
     */
    @OQL("select s from SmsLog s where s.serial=:1 and s.phone=:2 order by s.smsId desc limit 1")
    public abstract SmsLog getSmsLogBySerial(String serial, String phone) throws Exception;

    @OQL("select r from SmsReceipt r where r.smsId=:1")
    public abstract SmsReceipt getSmsReceipt(Long smsId) throws Exception;

    /**
     * Matches receipts whose own receipt id, or whose SMS's receipt id, equals the argument,
     * keeping only those with a reply.
     */
    @OQL("select r.phone from SmsReceipt r where (r.receiptId=:1 or r.sms.receiptId=:1) and r.content is not null")
    public abstract List<String> getReplyPhones(String receiptId) throws Exception;

    @OQL("select s from DeptSmsSign s where s.deptId=:1 limit 1")
    public abstract DeptSmsSign getDeptSmsSign(Integer deptId) throws Exception;

    /**
     * 分配下一个流水号
     */
    public synchronized Long getSmsSerial() throws Exception
    {
        // Nothing stored, or a non-numeric value, restarts the cycle at 1.
        long serial = 0;

        String last = getLastSerial();
        if (last != null)
        {
            try
            {
                serial = Long.parseLong(last.trim());
            }
            catch (NumberFormatException ex)
            {
                serial = 0;
            }
        }

        // Values run from 1 to 9999: after "5" comes 6, after "9998" comes 9999, and after "9999"
        // comes 9999 % 9999 + 1 = 1. Nothing is written here, so two calls made before an SmsLog
        // with the first serial is stored return the same value.
        serial = serial % (SERIAL_RANGE - 1) + 1;

        return serial;
    }

    /**
     * 撤回还没有发出的短信
     *
     * @param keys 短信回执的ID
     * @return 撤回的短信条数
     */
    public int cancelSms(Long[] keys) throws Exception
    {
        // A null array cancels nothing and returns 0.
        int count = 0;
        if (keys == null)
            return count;

        for (Long key : keys)
        {
            // Keys are SmsReceipt keys; unknown receipts or receipts without an SMS are skipped.
            SmsReceipt receipt = load(SmsReceipt.class, key);
            if (receipt == null || receipt.getSmsId() == null)
                continue;

            SmsLog smsLog = load(SmsLog.class, receipt.getSmsId());
            // Only notsended SMS become canceled and are counted; SMS in any other state are left
            // unchanged.
            if (smsLog != null && smsLog.getState() == SmsState.notsended)
            {
                smsLog.setState(SmsState.canceled);
                update(smsLog);
                count++;
            }
        }

        return count;
    }
}
