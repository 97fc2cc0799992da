package com.jalderia.ods.receipt;

/**
 * 文件回执通知单组件,公文传输(业务导航)等需要生成文件回执通知单的地方需要实现此类
 */
public interface ReceiptComponent
{
    /**
     * 获得当前回执类型
     *
     * @return 当前回执类型
     */
    public String getType();

    /**
     * 获得编辑回执通知单的网址
     *
     * @param receipt 文件回执通知单
     * @return 编辑回执通知单的网址
     * @throws Exception 执行过程中抛出的异常
     */
    public String getEditUrl(Receipt receipt) throws Exception;

    /**
     * 获得填报回执通知单的网址
     *
     * @param receipt        文件回执通知单
     * @param deptId         填报用户所在部门
     * @param checkLimitTime 验证时限
     * @return 填报回执通知单的网址
     * @throws Exception 执行过程中抛出的异常
     */
    public String getFillUrl(Receipt receipt, Integer deptId, boolean checkLimitTime) throws Exception;

    /**
     * Variant keyed by receipt id with no checkLimitTime flag, so any time-limit handling is left
     * to the implementation.
     */
    public String getFillUrl(Long receiptId, Integer deptId) throws Exception;

    /**
     * 获得查看回执通知单的网址
     *
     * @param receipt 文件回执通知单
     * @return 查看回执通知单的网址
     * @throws Exception 执行过程中抛出的异常
     */
    public String getTrackUrl(Receipt receipt) throws Exception;

    /**
     * 删除真正的回执通知单
     *
     * @param receiptId 回执通知单的id
     * @throws Exception 执行过程中抛出的异常
     */
    public void delete(Long receiptId) throws Exception;

    /**
     * 删除真正的回执通知单
     *
     * @param receiptId 回执通知单的id
     * @param deptId 部门ID
     * @throws Exception 执行过程中抛出的异常
     */
    public void delete(Long receiptId, Integer deptId) throws Exception;
}
