// Stand-in for the evaluation module's online evaluation loader, over the host's store: the evaluator's
// sub-tasks (bes_evalsubtask: evaltask, contentid, objinfoperentryid / objinfoorgentryid, evaluator,
// evaluatorname, taskstatus, score, resultentry) and the task's contents and objects (bes_evaltask).
package kd.hrmp.bes.business.domain.evalonline;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import com.alibaba.fastjson.JSON;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hrmp.bes.common.dto.LoginParamDTO;
import kd.hrmp.bes.common.dto.evalonline.evalcontent.EvalContentDTO;
import kd.hrmp.bes.common.dto.evalonline.evalobject.EvalObjectDTO;
import kd.hrmp.bes.common.dto.evalonline.evalobject.EvalObjectOrgDTO;
import kd.hrmp.bes.common.dto.evalonline.evalobject.EvalObjectPerDTO;
import kd.hrmp.bes.common.dto.evalonline.evalresult.EvalResultDTO;

public class EvalOnlineHelper {

    /** The task's contents in which the evaluator has sub-tasks, in entry order. */
    public List<EvalContentDTO> getEvalContentList(LoginParamDTO param) {
        List<EvalContentDTO> contents = new ArrayList<>();
        DynamicObject task = host.Store.get().load("bes_evaltask", param.getEvalTaskId());
        DynamicObject[] subTasks = getEvalSubTask(param, Boolean.FALSE);
        if (task == null || subTasks.length == 0) {
            return contents;
        }
        for (DynamicObject content : task.getDynamicObjectCollection("contententryentity")) {
            if (Arrays.stream(subTasks).anyMatch(s -> s.getLong("contentid") == content.getLong("id"))) {
                contents.add(new EvalContentDTO(content, subTasks[0].getString("evaluatorname")));
            }
        }
        return contents;
    }

    /** Whether a content lets evaluators in without login from a set IP range (no-login setting "2"). */
    public Boolean checkIsNologinIp(List<EvalContentDTO> contents) {
        return contents.stream().anyMatch(c -> "2".equals(c.getNologinsetting()));
    }

    public DynamicObject[] getEvalSubTask(LoginParamDTO param, Boolean isNologinIp) {
        return host.Store.get().query("bes_evalsubtask", new QFilter("evaltask.id", "=", param.getEvalTaskId()),
                new QFilter("evaluator", "=", param.getEvaluatorId()));
    }

    /** One object a sub-task: the person or org row of the content, with the sub-task's status and score. */
    public List<EvalObjectDTO> getEvalEvalObjectList(LoginParamDTO param, DynamicObject[] subTasks, Boolean isNologinIp) {
        List<EvalObjectDTO> objects = new ArrayList<>();
        DynamicObject task = host.Store.get().load("bes_evaltask", param.getEvalTaskId());
        for (DynamicObject subTask : subTasks) {
            for (DynamicObject content : task.getDynamicObjectCollection("contententryentity")) {
                if (content.getLong("id") != subTask.getLong("contentid")) {
                    continue;
                }
                boolean person = subTask.getLong("objinfoperentryid") != 0L;
                long objId = person ? subTask.getLong("objinfoperentryid") : subTask.getLong("objinfoorgentryid");
                for (DynamicObject row : content.getDynamicObjectCollection(person ? "objinfopersubentry" : "objinfoorgsubentry")) {
                    if (row.getLong("id") == objId) {
                        EvalObjectDTO object = JSON.parseObject(JSON.toJSONString(row.values()),
                                person ? EvalObjectPerDTO.class : EvalObjectOrgDTO.class);
                        object.setEvalContentId(content.getLong("id"));
                        object.setEvalObjId(objId);
                        object.setTaskstatus(subTask.getString("taskstatus"));
                        object.setScore(subTask.get("score") == null ? null : subTask.getBigDecimal("score"));
                        objects.add(object);
                    }
                }
            }
        }
        return objects;
    }

    /** The saved answers of the sub-tasks. */
    public List<EvalResultDTO> getEvalEvalResultList(LoginParamDTO param, DynamicObject[] subTasks,
            List<EvalContentDTO> contents, Boolean isNologinIp) {
        List<EvalResultDTO> results = new ArrayList<>();
        for (DynamicObject subTask : subTasks) {
            long objId = subTask.getLong("objinfoperentryid") != 0L ? subTask.getLong("objinfoperentryid")
                    : subTask.getLong("objinfoorgentryid");
            for (DynamicObject row : subTask.getDynamicObjectCollection("resultentry")) {
                results.add(new EvalResultDTO(subTask.getLong("contentid"), objId, row));
            }
        }
        return results;
    }
}
