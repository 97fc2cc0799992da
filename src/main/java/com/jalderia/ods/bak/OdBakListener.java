package com.jalderia.ods.bak;

import java.util.Date;

/**
 * Receives export progress; init is called once per department before add.
 */
public interface OdBakListener
{
    /**
     * 设置需要下载的收文和发文的总数
     *
     * @param total 收文和发文的总数
     */
    public void init(String backName,int total);

    /**
     * 成功导出一个收文或发文后调用这个方法
     *
     * @param title 收文或发文的标题
     */
    public void add(String title, java.util.Date recvTime);


}
