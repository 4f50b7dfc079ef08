// Stand-in for the evaluation module's number-to-name helper: the display name of each evaluator row by
// its id (callers pass bes_trackevaluatorreal rows, whose name is evaloroutname).
package kd.hrmp.bes.common.utils;

import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;

public final class NumberNameConvertUtils {
    public static Map<Long, String> getNumberNameMap(DynamicObject[] rows) {
        Map<Long, String> names = new HashMap<>(rows.length);
        for (DynamicObject row : rows) {
            names.put(row.getLong("id"), row.getString("evaloroutname"));
        }
        return names;
    }
}
