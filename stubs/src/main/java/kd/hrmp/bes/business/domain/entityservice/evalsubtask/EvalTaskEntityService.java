// Stand-in for the evaluation module's entity service of evaluation tasks (bes_evaltask) over the host's
// store. An original (flat) query gives one row per entry row along the selected paths, with the selected
// fields under their aliases ("contententryentity.realoutsidersubentry.evalorouttel evalorouttel").
package kd.hrmp.bes.business.domain.entityservice.evalsubtask;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QFilter;

public class EvalTaskEntityService {
    private static final String ENTITY = "bes_evaltask";

    public DynamicObject queryOneById(Long id) {
        return host.Store.get().load(ENTITY, id);
    }

    public List<DynamicObject> queryOriginalList(String selectFields, QFilter[] filters) {
        String[] fields = selectFields.split(",");
        String deepest = "";
        for (String field : fields) {
            String path = field.trim().split("\\s+")[0];
            deepest = path.length() > deepest.length() ? path : deepest;
        }
        List<DynamicObject> out = new ArrayList<>();
        for (DynamicObject task : host.Store.get().query(ENTITY)) {
            for (DynamicObject flat : flatten(task, deepest)) {
                if (QFilter.matchAll(flat, filters)) {
                    DynamicObject row = new DynamicObject();
                    for (String field : fields) {
                        String[] words = field.trim().split("\\s+");
                        row.set(words[words.length - 1], flat.get(words[0]));
                    }
                    out.add(row);
                }
            }
        }
        return out;
    }

    /** Copies of the row, one for each row of the entries on the path, each entry holding that row only. */
    private static List<DynamicObject> flatten(DynamicObject row, String path) {
        List<DynamicObject> out = new ArrayList<>();
        int dot = path.indexOf('.');
        Object head = dot < 0 ? null : row.get(path.substring(0, dot));
        if (!(head instanceof DynamicObjectCollection)) {
            out.add(row);
            return out;
        }
        for (DynamicObject child : (DynamicObjectCollection) head) {
            for (DynamicObject flatChild : flatten(child, path.substring(dot + 1))) {
                DynamicObject copy = row.copy();
                DynamicObjectCollection one = new DynamicObjectCollection(child.getDataEntityType(), copy);
                one.add(flatChild);
                copy.set(path.substring(0, dot), one);
                out.add(copy);
            }
        }
        return out;
    }
}
