// Stand-in for the HR base module's data entity helper: copies one row's values into another (not its id;
// entries are copied row by row).
package kd.hr.hbp.common.util;

import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;

public final class HRDynamicObjectUtils {
    public static void copy(DynamicObject source, DynamicObject target) {
        if (source == null || target == null) {
            return;
        }
        DynamicObject copy = source.copy();
        for (Map.Entry<String, Object> e : copy.values().entrySet()) {
            if (!"id".equals(e.getKey())) {
                if (e.getValue() instanceof DynamicObjectCollection) {
                    DynamicObjectCollection rows = target.getDynamicObjectCollection(e.getKey());
                    rows.clear();
                    for (DynamicObject row : (DynamicObjectCollection) e.getValue()) {
                        row.setParent(target);
                        rows.add(row);
                    }
                } else {
                    target.set(e.getKey(), e.getValue());
                }
            }
        }
    }
}
