// Stand-in for the evaluation module's evaluator function result: the evaluator (employee) ids found for each
// evaluated object and evaluation body, turned into employee rows on request.
package kd.hrmp.bes.business.domain.hrcsfun.bo;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;

public class GetEvaluatorResult implements Serializable {
    private boolean success = true;
    private final Map<String, List<Long>> evaluatorIds = new LinkedHashMap<>();
    private final Map<String, List<DynamicObject>> evaluators = new LinkedHashMap<>();

    public boolean isSuccess() {
        return success;
    }

    public void addEvaluatorId(long evalObjId, long evalBodyId, long evaluatorId) {
        evaluatorIds.computeIfAbsent(evalObjId + "_" + evalBodyId, k -> new ArrayList<>()).add(evaluatorId);
    }

    /** Loads the employee rows of the evaluator ids. */
    public void convertEvaluatorId2Dy() {
        for (Map.Entry<String, List<Long>> e : evaluatorIds.entrySet()) {
            List<DynamicObject> rows = new ArrayList<>();
            for (Long id : e.getValue()) {
                DynamicObject row = host.Store.get().load("hrpi_employee", id);
                if (row != null) {
                    rows.add(row);
                }
            }
            evaluators.put(e.getKey(), rows);
        }
    }

    public List<DynamicObject> getEvaluatorDO(long evalObjId, long evalBodyId) {
        return evaluators.get(evalObjId + "_" + evalBodyId);
    }
}
