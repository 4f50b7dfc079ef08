// Stand-in for the evaluation module's AI data helper: the input text of each asked content, built from the
// task's stored results (bes_evalsubtask rows of the content and their resultentry answers): the content's
// name, then one line per sub-task with answers, "<object> (<evaluator>): <indicator>=<answer>; ..." and,
// for a scoring content, the sub-task's score.
package kd.hrmp.bes.business.domain.evaltask.aiInfoHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.StringJoiner;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hrmp.bes.business.domain.evaltask.aidto.EvalAIDataInputDTO;

public class EvalAIServiceHelper {
    private static final String[] ANSWERS = {"singlechoice", "multiplechoice", "numerical", "shortanswer"};

    public List<EvalAIDataInputDTO> evalResultDataForAI(Long taskId, List<Map<Long, Boolean>> contentIdToIsScore) {
        List<EvalAIDataInputDTO> out = new ArrayList<>();
        DynamicObject task = host.Store.get().load("bes_evaltask", taskId);
        for (Map<Long, Boolean> asked : contentIdToIsScore) {
            for (Map.Entry<Long, Boolean> e : asked.entrySet()) {
                DynamicObject content = task == null ? null : row(task, "contententryentity", e.getKey());
                if (content != null) {
                    out.add(new EvalAIDataInputDTO(text(taskId, content, e.getValue())));
                }
            }
        }
        return out;
    }

    private static String text(Long taskId, DynamicObject content, boolean isScore) {
        Map<Long, String> indicators = new HashMap<>();
        for (DynamicObject indicator : content.getDynamicObjectCollection("indicatorsubentry")) {
            indicators.put(indicator.getLong("id"), indicator.getString("indicatorname"));
        }
        List<DynamicObject> subTasks = new ArrayList<>();
        java.util.Collections.addAll(subTasks, host.Store.get().query("bes_evalsubtask",
                new QFilter("evaltask.id", "=", taskId), new QFilter("contentid", "=", content.getLong("id"))));
        host.Store.sort(subTasks, "id");
        StringJoiner lines = new StringJoiner("\n");
        lines.add(content.getString("contentname"));
        for (DynamicObject subTask : subTasks) {
            StringJoiner answers = new StringJoiner("; ");
            for (DynamicObject result : subTask.getDynamicObjectCollection("resultentry")) {
                String answer = null;
                for (int i = 0; i < ANSWERS.length && answer == null; i++) {
                    answer = result.getString(ANSWERS[i]);
                }
                String reason = result.getString("reason");
                answers.add(indicators.get(result.getLong("evalindicatorentryid")) + "=" + answer
                        + (reason == null || reason.isEmpty() ? "" : " (" + reason + ")"));
            }
            if (answers.length() == 0) {
                continue;
            }
            boolean person = subTask.getLong("objinfoperentryid") != 0L;
            DynamicObject object = row(content, person ? "objinfopersubentry" : "objinfoorgsubentry",
                    subTask.getLong(person ? "objinfoperentryid" : "objinfoorgentryid"));
            String name = object == null ? null : object.getString(person ? "pername" : "orgname");
            lines.add(name + " (" + subTask.getString("evaluatorname") + "): " + answers
                    + (isScore && subTask.get("score") != null ? "; score=" + subTask.getString("score") : ""));
        }
        return lines.toString();
    }

    private static DynamicObject row(DynamicObject parent, String entry, long id) {
        for (DynamicObject r : parent.getDynamicObjectCollection(entry)) {
            if (r.getLong("id") == id) {
                return r;
            }
        }
        return null;
    }
}
