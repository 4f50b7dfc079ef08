/*
 * Handles the stop-task popup. On save, beforeDoOperation requires the user to hold a specific
 * permission item on soeem_evaltask; afterDoOperation loads the task named by the parent's taskid
 * custom parameter, copies the entered termination reason onto it, runs the endevaltask operation
 * and hands the OperationResult back to the parent before closing. A cancelled save never reaches
 * afterDoOperation, so the stop operation runs only for permitted users.
 */
package kd.sihc.soeem.formplugin.web.track.button;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.operate.FormOperate;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.operation.OperationServiceHelper;
import kd.bos.servicehelper.permission.PermissionServiceHelper;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRBaseUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.formplugin.web.HRDynamicFormBasePlugin;
import kd.hrmp.bes.business.domain.evalsubtask.TrackDomainServiceImpl;

public final class EndEvalTaskPlugin extends HRDynamicFormBasePlugin {

    private static final HRBaseServiceHelper EVALTASKHELPER = new HRBaseServiceHelper("soeem_evaltask");
    private static final TrackDomainServiceImpl TRACK_DOMAIN_SERVICE = new TrackDomainServiceImpl();
    @Override
    public void afterDoOperation(AfterDoOperationEventArgs afterDoOperationEventArgs) {
        super.afterDoOperation(afterDoOperationEventArgs);

        String operateKey = afterDoOperationEventArgs.getOperateKey();

        if(operateKey.equals("save")){
            // The custom parameter is cast straight to Long, so the parent must pass the id as a
            // Long; with no id the popup stays open and nothing is stopped.
            Long taskID = (Long)this.getView().getParentView().getFormShowParameter().getCustomParam("taskid");
            if(taskID == null){
                return;
            }
            QFilter taskIdQF = new QFilter("id", "=", taskID);
            DynamicObject[] task = EVALTASKHELPER.loadDynamicObjectArray(taskIdQF.toArray());
            //更新终止原因
            final String endReson = this.getModel().getDataEntity().getString("terminatersn");
            // A blank reason leaves the stored terminatersn unchanged rather than clearing it.
            if(HRStringUtils.isNotEmpty(endReson)){
                task[0].set("terminatersn",endReson);
            }

            //执行停止测评任务操作，并把结果返回给父界面
            OperationResult operationResult = OperationServiceHelper.executeOperate("endevaltask","soeem_evaltask",task, OperateOption.create());
            this.getView().returnDataToParent(operationResult);
            this.getView().close();
        }
    }

    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        FormOperate formOperate = (FormOperate) args.getSource();
        String operateKey = formOperate.getOperateKey();
        if(operateKey.equals("save")){
            //校验是否具有【停止】的权限
            final boolean hasPerm = this.hasPerm("03LUYX=W8VW7");
            if(!hasPerm){
                this.getView().showErrorNotification(HRBaseUtils.getNoPermMsg());
                args.setCancel(true);
                return;
            }
        }
    }

    /**
     * 根据平台权限，判断当前用户是否有测评任务-停止-权限
     */
    private boolean hasPerm(final String permItemId) {
        // Same lookup as in AdjustEndDatePlugin: the app id falls back to soeem and the user id
        // comes from the request context.
        String appId = this.getView().getFormShowParameter().getAppId();
        appId = HRStringUtils.isEmpty(appId) ? "soeem" : appId;
        final long userId = Long.parseLong(RequestContext.get().getUserId());
        return PermissionServiceHelper.hasSpecificPerm(userId, appId, "soeem_evaltask", permItemId);
    }

}
