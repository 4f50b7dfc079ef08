// Stand-in for the evaluation module's tracking domain service (members are added as callers need them):
// evaluation progress of evaluated objects, counted over the sub-tasks (bes_evalsubtask) in the host's
// store; a sub-task not in status "B" (to be evaluated) counts as completed.
package kd.hrmp.bes.business.domain.evalsubtask;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;

public class TrackDomainServiceImpl {

    /** "completed/total" by objinfopersubentry row id ("0" when the object has no sub-task). */
    public Map<Long, String> queryEvalProgressPer(List<Long> objinfoPerSubEntryIds) {
        return progress("objinfoperentryid", objinfoPerSubEntryIds);
    }

    /** "completed/total" by objinfoorgsubentry row id ("0" when the object has no sub-task). */
    public Map<Long, String> queryEvalProgressOrg(List<Long> objinfoOrgSubEntryIds) {
        return progress("objinfoorgentryid", objinfoOrgSubEntryIds);
    }

    /** Tracked persons of a task content (bes_trackevalobjper, with completeevalnum) by objinfopersubentry row id. */
    public Map<Long, DynamicObject> queryPerEvalProgressByEvalContent(long evalTaskId, long evalContentId) {
        return tracked("bes_trackevalobjper", "objinfoperentryid", evalTaskId, evalContentId);
    }

    /** Tracked orgs of a task content (bes_trackevalobjorg, with completeevalnum) by objinfoorgsubentry row id. */
    public Map<Long, DynamicObject> queryOrgEvalProgressByEvalContent(long evalTaskId, long evalContentId) {
        return tracked("bes_trackevalobjorg", "objinfoorgentryid", evalTaskId, evalContentId);
    }

    private static Map<Long, DynamicObject> tracked(String entity, String objectField, long evalTaskId, long evalContentId) {
        Map<Long, DynamicObject> result = new HashMap<>();
        for (DynamicObject row : host.Store.get().query(entity, new QFilter("evaltask", "=", evalTaskId),
                new QFilter("taskcontentid", "=", evalContentId))) {
            result.put(row.getLong(objectField), row);
        }
        return result;
    }

    private static Map<Long, String> progress(String objectField, List<Long> objectIds) {
        Map<Long, int[]> counts = new HashMap<>();
        for (DynamicObject subTask : host.Store.get().query("bes_evalsubtask", new QFilter(objectField, "in", objectIds))) {
            int[] count = counts.computeIfAbsent(subTask.getLong(objectField), k -> new int[2]);
            count[1]++;
            if (!"B".equals(subTask.getString("taskstatus"))) {
                count[0]++;
            }
        }
        Map<Long, String> result = new HashMap<>();
        for (Long id : objectIds) {
            int[] count = counts.get(id);
            result.put(id, count == null ? "0" : count[0] + "/" + count[1]);
        }
        return result;
    }
}
