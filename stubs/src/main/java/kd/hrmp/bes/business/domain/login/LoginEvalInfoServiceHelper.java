// Stand-in for the evaluation module's login checks of the online evaluation page, over the host's store:
// the custom params a link carries, the task's status (only a running task, "C", is evaluated) and the
// evaluator (one of the task's evaluators: evaluatorrealsubentry.inevaluator of a content, or an outsider
// of a content, realoutsidersubentry, whose row id a proxy page gets as employeeId).
package kd.hrmp.bes.business.domain.login;

import java.util.Map;
import java.util.function.BiConsumer;

import com.alibaba.fastjson.JSON;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.events.PreOpenFormEventArgs;

public final class LoginEvalInfoServiceHelper {
    /** A link's bizCustomParam (JSON) gives the page its params (taskId, ...). */
    public static void handleCustomParam(PreOpenFormEventArgs e) {
        FormShowParameter parameter = e.getFormShowParameter();
        Object biz = parameter.getCustomParam("bizCustomParam");
        if (biz != null) {
            for (Map.Entry<String, Object> entry : JSON.parseObject(String.valueOf(biz)).entrySet()) {
                parameter.setCustomParam(entry.getKey(), entry.getValue());
            }
        }
    }

    public static boolean handleTaskStatusValidate4NewStructure(IFormView view, BiConsumer<IFormView, String> showError) {
        DynamicObject task = host.Store.get().find("bes_evaltask", param(view, "taskId"));
        if (task == null || !"C".equals(task.getString("evaltaskstatus"))) {
            showError.accept(view, ResManager.loadKDString("评价任务不在进行中，无法评价。", "LoginEvalInfoServiceHelper_0", "hrmp-bes"));
            return false;
        }
        return true;
    }

    public static boolean handleEvaluatorValidate4NewStructure(IFormView view, BiConsumer<IFormView, String> showError) {
        FormShowParameter parameter = view.getFormShowParameter();
        Object evaluatorId = "1".equals(parameter.getCustomParam("ispoxyrecord")) ? param(view, "employeeId")
                : host.Host.get().getUserId();
        DynamicObject task = host.Store.get().find("bes_evaltask", param(view, "taskId"));
        for (DynamicObject content : task.getDynamicObjectCollection("contententryentity")) {
            for (DynamicObject real : content.getDynamicObjectCollection("evaluatorrealsubentry")) {
                for (DynamicObject evaluator : real.getDynamicObjectCollection("inevaluator")) {
                    if (String.valueOf(evaluatorId).equals(evaluator.getString("fbasedataid_id"))) {
                        return true;
                    }
                }
            }
            for (DynamicObject outsider : content.getDynamicObjectCollection("realoutsidersubentry")) {
                if (String.valueOf(evaluatorId).equals(outsider.getString("id"))) {
                    return true;
                }
            }
        }
        showError.accept(view, ResManager.loadKDString("您不是该评价任务的评价者。", "LoginEvalInfoServiceHelper_1", "hrmp-bes"));
        return false;
    }

    private static Object param(IFormView view, String key) {
        return view.getFormShowParameter().getCustomParam(key);
    }
}
