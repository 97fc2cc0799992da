/*
 * Finds who finally acts for a consigner at a given time and for given modules: it fetches the
 * available consignation through the DAO, then keeps looking up each consignee's own consignation
 * until none is found or a consignee repeats. It returns the first record's id with the last
 * consignee reached.
 */
package com.jalderia.platform.consignation;

import java.util.Date;
import java.util.HashSet;
import java.util.Set;

import net.cyan.nest.annotation.Inject;

/**
 * 委托相关的服务
 *
 */
public class ConsignationService
{
    @Inject
    private ConsignationDao dao;

    /**
     * 根据委托人进行查询，如果有对应的委托设置，并且委托设置的可以使用，那么返回一层委托信息，如果有多层委托设置，
     * 实际上是返回对应最底层的委托人
     *
     * @param consigner 委托人
     * @param modules 模块，为空表示委托所有模块
     * @return 委托信息，包含委托ID和被委托人ID
     */
    public ConsignationInfo getConsignationInfo(Integer consigner, String[] modules) throws Exception
    {
        // Uses the current moment as the lookup time.
        return getConsignationInfo(consigner, new Date(), modules);
    }

    /**
     * 根据委托人进行查询，如果有对应的委托设置，并且委托设置的可以使用，那么返回一层委托信息，如果有多层委托设置，
     * 实际上是返回对应最底层的委托人
     *
     * @param consigner 委托人
     * @param time 时间
     * @param modules 模块，为空表示委托所有模块
     * @return 委托信息，包含委托ID和被委托人ID
     */
    public ConsignationInfo getConsignationInfo(Integer consigner, Date time, String[] modules) throws Exception
    {
        Consignation consignation = dao.getAvailableConsignation(consigner, time, modules);
        Integer consignee = null;
        if (consignation == null)
            return null;

        Set<Integer> userIds = new HashSet<Integer>();
        Integer consignationId = consignation.getConsignationId();

        //防止出现双向委托的情况
        while (consignation != null)
        {
            // A repeated consignee ends the chain: for A to B and B to A, the walk reaches B, then
            // A, then sees B again and returns A.
            if (userIds.contains(consignation.getConsignee()))
                break;

            consignee = consignation.getConsignee();
            userIds.add(consignee);
            consignation = dao.getAvailableConsignation(consignation.getConsignee(), time, modules);
        }

        if (consignee == null)
            return null;

        return new ConsignationInfo(consignationId, consignee);
    }
}
