/*
 * The strategy BatchEndContext picks when cycle ending is turned off. Its @Transactional
 * updateStepAndLog returns 0 and does nothing with the steps or the log.
 */
package com.jalderia.ods.batchend;

import java.sql.Date;
import java.util.Collection;

import net.cyan.commons.transaction.Transactional;

public class BatchDisposableEndService extends BatchEndService {

    @Override
    @Transactional
    public int updateStepAndLog(Collection<Integer> userIds, BatchEndLog log, String endType, int[] beforeStates, int afterState, java.sql.Date endDateLower, java.sql.Date endDateUpper) throws Exception {
        return 0;
    }

}
