/*
 * Checks the permission item and the permitted orgs of a task before an operation of the tracking
 * evaluator list (TrackEvaluatorReaListPlugin).
 */
package kd.sihc.soeem.business.domain.task;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.IFormView;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.permission.api.HasPermOrgResult;
import kd.bos.servicehelper.permission.PermissionServiceHelper;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRBaseUtils;
import kd.hr.hbp.common.util.HRStringUtils;

/**
 * Runs a two-stage check for one operation. First it checks the permission item on the task
 * entity. Only if that passes does it check that the org of the task named by the page's "taskId"
 * parameter is among the user's permitted orgs. Either failure ends the same way: an error
 * notification, a cancelled operation and false.
 */
public class EvalTaskDomainService {

    private static final Log LOG = LogFactory.getLog(EvalTaskDomainService.class);

    /**
     * The same entity number is used for both permission queries and for loading the task, so the
     * item and the orgs are judged on one entity.
     */
    private static final String ENTITY_EVAL_TASK = "soeem_evaltask";

    /**
     * 当前用户须有测评任务上的该权限项，且任务的组织在有权组织内；否则提示无权限、取消操作并返回false
     */
    public boolean checkFunctionAndDataRight(IFormView view, String permItemId, BeforeDoOperationEventArgs args) {
        String appId = view.getFormShowParameter().getAppId();
        // An empty app id on the show parameter falls back to "soeem" for both permission queries.
        appId = HRStringUtils.isEmpty(appId) ? "soeem" : appId;
        long userId = RequestContext.get().getCurrUserId();
        boolean hasRight = PermissionServiceHelper.hasSpecificPerm(userId, appId, ENTITY_EVAL_TASK, permItemId);
        // The task is loaded and the orgs are queried only when the function right holds, so a
        // user without the item never reaches the data check.
        if (hasRight) {
            DynamicObject task = HRBaseServiceHelper.create(ENTITY_EVAL_TASK)
                    .loadSingle(view.getFormShowParameter().getCustomParam("taskId"));
            HasPermOrgResult orgs = PermissionServiceHelper.getAllPermOrgs(userId, appId, ENTITY_EVAL_TASK, permItemId);
            // A missing task fails the check. Otherwise all-org permission, or the task's org
            // among the permitted ones, passes. With permitted orgs {10, 20} and a task in org 30,
            // the result is false.
            hasRight = task != null && (orgs.hasAllOrgPerm() || orgs.getHasPermOrgs().contains(task.getLong("org.id")));
        }
        LOG.info("EvalTaskDomainService.checkFunctionAndDataRight permItemId:{}, hasRight:{}", permItemId, hasRight);
        if (!hasRight) {
            view.showErrorNotification(HRBaseUtils.getNoPermMsg());
            // Cancelling stops the operation itself; the returned false lets the caller skip its
            // own follow-up steps as well.
            args.setCancel(true);
        }
        return hasRight;
    }
}
