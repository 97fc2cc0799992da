/*
 * Ends pending task steps for a set of users in rounds. Each round fetches the matching steps
 * through the inherited dao and passes each one to BatchEndStepService.endStepAndAfter with seven
 * shared accumulator lists, counting the successes. Failed step ids are remembered and excluded
 * from later fetches, and the loop stops when a fetch returns nothing. The accumulated records are
 * then attached to the log, which is marked END and saved.
 */
package com.jalderia.ods.batchend;

import com.jalderia.ods.flow.OdFlowStepQ;
import com.jalderia.platform.commons.Tools;

import java.sql.Date;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.stream.Collectors;

import net.cyan.commons.util.CollectionUtils;
import net.cyan.nest.annotation.Inject;

public class BatchCycleEndService extends BatchEndService
{
    @Inject
    private BatchEndStepService batchEndStepService;

    @Override
    public int updateStepAndLog(Collection<Integer> userIds, BatchEndLog log, String endType, int[] beforeStates, int afterState, java.sql.Date endDateLower, java.sql.Date endDateUpper) throws Exception {
        Tools.log("开始执行批量办结任务：" + userIds);
        int result = 0;
        log.setEndType(endType);

        // Ids of steps that failed or threw. The list grows across rounds and is never cleared, so
        // a failed step stays excluded for the rest of this run.
        List<Long> stepFailRecord = new ArrayList<>();
        //获取所有待处理的任务步骤
        List<OdFlowStepQ> odFlowStepQs = getDao().getOdFlowStepQ(beforeStates, userIds, endDateLower, endDateUpper);


        // Every endStepAndAfter call in every round adds to these lists; they are attached to the
        // log once, after the loop ends.
        List<BatchEndLogStep> steps = new ArrayList<>();
        List<BatchEndLogStepQ> stepQs = new ArrayList<>();
        List<BatchEndLogStepD> stepDs = new ArrayList<>();
        List<BatchEndLogInstanceQ> instanceQs = new ArrayList<>();
        List<BatchEndLogInstance> instances = new ArrayList<>();
        List<BatchEndLogInstanceOd> instanceOds = new ArrayList<>();
        List<BatchEndLogReceiveBase> receiveBases = new ArrayList<>();


        Integer num = 1;
        //循环处理步骤，直到没有需要处理的步骤为止
        while (odFlowStepQs.size() > 0) {
            Tools.log("循环次数：" + num);
            //若失败列表有数据，则代表遗留任务，需要剔除后再循环
            if (stepFailRecord.size() > 0 ) {
                // If every step in this batch has already failed, the loop stops here instead of
                // retrying them.
                odFlowStepQs = test(stepFailRecord, odFlowStepQs);
                if (odFlowStepQs.size() == 0) {
                    break;
                }
            }

            //循环办结
            for (OdFlowStepQ step : odFlowStepQs) {
                boolean success;
                try {
                    success = batchEndStepService.endStepAndAfter(getDbName(), step, afterState, steps, stepQs, stepDs, instanceQs, instances, instanceOds, receiveBases);
                } catch (Exception e) {
                    success = false;
                }
                //成功办理则增加记录次数，失败则记录
                if (success) {
                    result++;
                } else {
                    stepFailRecord.add(step.getStepId());
                }
            }
            //若失败列表有记录，则代表仍有遗留任务
            if (CollectionUtils.isEmpty(stepFailRecord)) {
                odFlowStepQs = getDao().getOdFlowStepQ(beforeStates, userIds, endDateLower, endDateUpper);
            } else {
                odFlowStepQs = getDao().getOdFlowStepQ(beforeStates, userIds, endDateLower, endDateUpper, stepFailRecord);
            }
            num++;
        }

        Tools.log("批量办结成功");
        log.setSteps(steps);
        log.setStepQs(stepQs);
        log.setStepDs(stepDs);
        log.setInstanceQs(instanceQs);
        log.setInstances(instances);
        log.setInstanceOds(instanceOds);
        log.setReceiveBases(receiveBases);

        log.setState(BatchEndLogState.END);
        getDao().save(log);
        return result;
    }

    /**
     * Returns a new list without the steps whose ids are in stepFailRecord; the input list is not
     * modified.
     */
    public List<OdFlowStepQ> test(List<Long> stepFailRecord,  List<OdFlowStepQ> odFlowStepQs){
        List<OdFlowStepQ> odFlowStepQList = odFlowStepQs.stream().filter(odFlowStepQ ->  {
            return !stepFailRecord.contains(odFlowStepQ.getStepId());
        }).collect(Collectors.toList());
        return odFlowStepQList;
    }
}
