/*
 * Operation plugin of dochangedeadline: sets each task's plan end date from SetIdAndDateInfo
 * (task id to new date) and saves.
 */
package kd.sihc.soeem.opplugin.task;

import java.util.Date;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.plugin.AbstractOperationServicePlugIn;
import kd.bos.entity.plugin.args.BeginOperationTransactionArgs;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.hr.hbp.common.util.HRStringUtils;

public class EvalTaskChangeDeadlineOp extends AbstractOperationServicePlugIn {
    private static final Log LOG = LogFactory.getLog(EvalTaskChangeDeadlineOp.class);

    @Override
    public void beginOperationTransaction(BeginOperationTransactionArgs e) {
        // The variable holds a JSON object whose keys are task ids as text and whose values
        // fastjson reads as dates.
        String idAndDateInfo = this.getOption().getVariableValue("SetIdAndDateInfo");
        LOG.info("EvalTaskChangeDeadlineOp.beginOperationTransaction SetIdAndDateInfo:{}", idAndDateInfo);
        // With no variable set, the tasks are left unchanged.
        if (HRStringUtils.isEmpty(idAndDateInfo)) {
            return;
        }
        JSONObject idAndDate = JSON.parseObject(idAndDateInfo);
        for (DynamicObject evalTask : e.getDataEntities()) {
            // Keys are matched against the primary key as text; a task with no entry, or with a
            // null date, keeps its old plan end date.
            Date planEndDate = idAndDate.getDate(String.valueOf(evalTask.getPkValue()));
            if (planEndDate != null) {
                // Set at the start of the operation transaction, on the entities the operation
                // goes on to process.
                evalTask.set("planenddate", planEndDate);
            }
        }
    }
}
