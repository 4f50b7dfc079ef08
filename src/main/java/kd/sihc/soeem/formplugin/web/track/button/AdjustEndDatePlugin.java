/*
 * Backs the popup that moves an evaluation task's planned end date. The parent view passes the
 * task id as the taskid custom parameter; beforeBindData loads that soeem_evaltask record and
 * shows its start and current planned end dates. When ok is pressed, beforeDoOperation checks
 * permission, date order and task status, and afterDoOperation stores the new planned end date and
 * refreshes the parent. Each stage reloads the task by id rather than sharing a loaded copy, and
 * each rejection is both shown to the user and recorded through AppLogUtils.
 */
package kd.sihc.soeem.formplugin.web.track.button;

import java.util.Date;
import java.util.EventObject;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.operate.FormOperate;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.permission.PermissionServiceHelper;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRBaseUtils;
import kd.hr.hbp.common.util.HRObjectUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.formplugin.web.HRDynamicFormBasePlugin;
import kd.hrmp.bes.common.enums.EvalTaskStatusEnum;
import kd.sihc.soeem.formplugin.web.evaluation.tpl.AppLogUtils;

/**
 * <p>调整结束日期 调整评价任务的时间</p>
 */
public final class AdjustEndDatePlugin extends HRDynamicFormBasePlugin {
    private static final Log LOG = LogFactory.getLog(AdjustEndDatePlugin.class);
    /**
     * Shared stateless helper bound to the soeem_evaltask entity, used for every load and update
     * in this class.
     */
    private static final HRBaseServiceHelper evalTaskService = new HRBaseServiceHelper("soeem_evaltask");
    private static final String STARTDATE = "startdate";
    private static final String PLANENDDATE = "planenddate";
    /**
     * Key of the date the user enters; it is the only value written back to the task.
     */
    public static final String NEWPLANENDDATE = "newplanenddate";

    @Override
    public void beforeBindData(EventObject e) {
        super.beforeBindData(e);

        //获取父界面的自定义参数，参数有测评任务ID
        //根据测评任务id，加载任务的相关信息填充到弹窗上
        Object customParam = this.getView().getParentView().getFormShowParameter().getCustomParam("taskid");
        // With no task id nothing is loaded and both date fields keep their defaults; with an id,
        // the first loaded record is taken as the task.
        if(!HRObjectUtils.isEmpty(customParam)) {
            QFilter idFilter = new QFilter("id", "=", customParam);
            DynamicObject[] task = evalTaskService.loadDynamicObjectArray(idFilter.toArray());
            //根据测评任务id获取到当前的开始日期
            final Date startDate = task[0].getDate(STARTDATE);
            //填充到弹窗界面
            LOG.info("AdjustEndDatePlugin.beforeBindData startDate:{}", startDate);
            this.getView().getModel().setValue(STARTDATE, startDate);
            //根据测评任务id获取到当前的计划结束日期
            final Date planEndDate = task[0].getDate(PLANENDDATE);
            //填充到弹窗界面的计划结束日期
            LOG.info("AdjustEndDatePlugin.beforeBindData planEndDate:{}", planEndDate);
            this.getView().getModel().setValue(PLANENDDATE, planEndDate);
        }
    }

    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        super.beforeDoOperation(args);
        FormOperate formOperate = (FormOperate) args.getSource();
        String operateKey = formOperate.getOperateKey();
        // The task id is read for every operation, but the checks below apply only to ok.
        Object customParam = this.getView().getParentView().getFormShowParameter().getCustomParam("taskid");
        if (operateKey.equals("ok")) {
            //点击了确定
            //校验当前操作人是否具有调整测评任务结束日期的权限
            boolean hasPerm = this.hasPerm("43+7NL+VAH81");
            LOG.info("AdjustEndDatePlugin.beforeDoOperation hasPerm:{}", hasPerm);
            if (!hasPerm) {
                this.getView().showErrorNotification(HRBaseUtils.getNoPermMsg());
                AppLogUtils.record(this.getView().getFormShowParameter().getFormId(), ResManager.loadKDString("调整结束日期", "AdjustEndDatePlugin_2", "sihc-soeem-formplugin", new Object[0]),
                        HRBaseUtils.getNoPermMsg(), this.getView().getFormShowParameter().getAppId());
                args.setCancel(true);
                return;
            }
            //获取新计划结束日期，开始日期不得晚于新计划结束日期
            Date newplanenddate = (Date) this.getView().getModel().getValue(NEWPLANENDDATE);
            Date startdate = (Date) this.getView().getModel().getValue(STARTDATE);
            // Cancels only when the start date is strictly after the new date, so an equal date
            // passes; e.g. start on the 10th with a new end on the 10th is accepted, while the 9th
            // is rejected.
            boolean result = startdate.after(newplanenddate);
            if (result) {
                this.getView().showTipNotification(ResManager.loadKDString("“调整后计划结束日期”应晚于或等于“开始日期”。”。", "AdjustEndDatePlugin_0", "sihc-soeem-formplugin", new Object[0]));
                AppLogUtils.record(this.getView().getFormShowParameter().getFormId(),  ResManager.loadKDString("调整结束日期", "AdjustEndDatePlugin_2", "sihc-soeem-formplugin", new Object[0]),
                        ResManager.loadKDString("“调整后计划结束日期”应晚于或等于“开始日期”。", "AdjustEndDatePlugin_0", "sihc-soeem-formplugin", new Object[0]), this.getView().getFormShowParameter().getAppId());
                args.setCancel(true);
                return;
            }
        }
        // The status check needs a loaded task, so it is skipped when the parent passed no task
        // id; the task is loaded whenever an id exists, even for operations other than ok.
        if (!HRObjectUtils.isEmpty(customParam)) {
            QFilter idFilter = new QFilter("id", "=", customParam);
            DynamicObject[] task = evalTaskService.loadDynamicObjectArray(idFilter.toArray());
            if (operateKey.equals("ok")) {
                final Object evaltaskstatus = task[0].get("evaltaskstatus");
                //校验任务状态是否为“进行中”或“暂停中”
                if ((!evaltaskstatus.equals(EvalTaskStatusEnum.IN_PROGRESS.getCode())) && (!evaltaskstatus.equals(EvalTaskStatusEnum.PAUSED.getCode()))) {
                    this.getView().showTipNotification(ResManager.loadKDString("只有“进行中”或“暂停中”的测评任务允许调整计划结束日期。", "AdjustEndDatePlugin_1", "sihc-soeem-formplugin", new Object[0]));
                    AppLogUtils.record(this.getView().getFormShowParameter().getFormId(), ResManager.loadKDString("调整结束日期", "AdjustEndDatePlugin_2", "sihc-soeem-formplugin", new Object[0]),ResManager.loadKDString("只有“进行中”或“暂停中”的测评任务允许调整计划结束日期。", "AdjustEndDatePlugin_1", "sihc-soeem-formplugin", new Object[0]), this.getView().getFormShowParameter().getAppId());
                    args.setCancel(true);
                }
            }
        }
    }

    @Override
    public void afterDoOperation(AfterDoOperationEventArgs afterDoOperationEventArgs) {
        super.afterDoOperation(afterDoOperationEventArgs);

        //点击了确定
        String operateKey = afterDoOperationEventArgs.getOperateKey();
        if(operateKey.equals("ok")){
            //拿到新计划结束日期
            Date newplanenddate = (Date)this.getView().getModel().getValue(NEWPLANENDDATE);
            //更新测评任务的计划结束日期
            Object customParam = this.getView().getParentView().getFormShowParameter().getCustomParam("taskid");
            QFilter idFilter = new QFilter("id", "=", customParam);
            DynamicObject[] task = evalTaskService.loadDynamicObjectArray(idFilter.toArray());
            task[0].set(PLANENDDATE, newplanenddate);
            evalTaskService.update(task);
            //刷新父界面
            this.getView().getParentView().updateView();
            this.getView().sendFormAction(this.getView().getParentView());
        }
    }


    /**
     * 根据平台权限，判断当前用户是否有测评任务-调整结束日期-权限
     */
    private boolean hasPerm(final String permItemId) {
        // Checks the current user against the given permission item on soeem_evaltask under the
        // popup's app id, falling back to soeem when the show parameter carries none.
        String appId = this.getView().getFormShowParameter().getAppId();
        appId = HRStringUtils.isEmpty(appId) ? "soeem" : appId;
        final long userId = Long.parseLong(RequestContext.get().getUserId());
        return PermissionServiceHelper.hasSpecificPerm(userId, appId, "soeem_evaltask", permItemId);
    }
}
