/*
 * Drives the evaluation task list shown inside a parent menu page. It checks the selection before
 * delete, suspend, complete and changedeadline. After a successful changedeadline it opens a modal
 * deadline dialog, and when that dialog closes it runs dochangedeadline with the returned dates.
 * After refreshes and deadline changes it has the parent view run refresh_data so the parent's
 * counts stay current. beforePackageData loads the id, subtask totals and status of the current
 * page's tasks into evalTaskMap, which packageData then reads row by row to fill the progress
 * column, so the map must be set before any row is formatted.
 */
package kd.sihc.soeem.formplugin.web.task.list;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.EventObject;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.function.Function;
import java.util.stream.Collectors;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.datamodel.events.BeforePackageDataEvent;
import kd.bos.entity.datamodel.events.PackageDataEvent;
import kd.bos.entity.list.column.DynamicTextColumnDesc;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.ShowType;
import kd.bos.form.control.events.BeforeItemClickEvent;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.events.FilterContainerInitArgs;
import kd.bos.form.events.SetFilterEvent;
import kd.bos.form.operate.AbstractOperate;
import kd.bos.form.operate.FormOperate;
import kd.bos.form.plugin.IFormPlugin;
import kd.bos.list.IListView;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.util.CollectionUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.formplugin.web.HRDataBaseList;
import kd.hrmp.bes.business.domain.application.task.EvalTaskMenuDomainServiceImpl;
import kd.hrmp.bes.common.constants.task.TaskMenuConstants;
import kd.hrmp.bes.common.enums.EvalTaskStatusEnum;
import kd.sihc.soeem.formplugin.web.common.ListSelectCountCheck;

/**
 * Description 测评任务单据列表插件
 */
public final class EvalTaskListPlugin extends HRDataBaseList implements TaskMenuConstants, ListSelectCountCheck {
    private static final Log LOG = LogFactory.getLog(EvalTaskListPlugin.class);
    /**
     * One service instance, shared by every instance of this plugin, used to load task records by
     * id.
     */
    private static final EvalTaskMenuDomainServiceImpl EVALTASKDOMAINSERVICE = new EvalTaskMenuDomainServiceImpl();
    /**
     * Task records of the page currently being packaged, keyed by id; beforePackageData replaces
     * it for each page and setEvalProcess is its only reader.
     */
    private Map<Long, DynamicObject> evalTaskMap;

    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        // Registering these item keys lets beforeItemClick receive the changedeadline and close
        // toolbar clicks.
        this.addItemClickListeners("changedeadline");
        this.addItemClickListeners("close");
    }

    @Override
    public void beforeItemClick(BeforeItemClickEvent evt) {
        super.beforeItemClick(evt);
        String operationKey = evt.getOperationKey();

        switch (operationKey) {
            case "close":
                // Close is carried out by the parent view, which runs close_menu; sendFormAction
                // then sends the parent view's resulting actions along with this view's response.
                getView().getParentView().invokeOperation("close_menu");
                getView().sendFormAction(getView().getParentView());
                break;
            default:
                break;
        }
    }

    @Override
    public void filterContainerInit(FilterContainerInitArgs args) {
        super.filterContainerInit(args);

    }

    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        super.beforeDoOperation(args);
        AbstractOperate operate = (AbstractOperate) args.getSource();
        // For these four operations the shared selection count check runs first; when it returns
        // true the method returns at once and none of the checks below run.
        if (HRStringUtils.equals(operate.getOperateKey(), "delete") || HRStringUtils.equals(operate.getOperateKey(), "suspend")
            || HRStringUtils.equals(operate.getOperateKey(), "changedeadline") || HRStringUtils.equals(operate.getOperateKey(), "complete")) {
            if (listSelectCountCheck(this.getView(), args, this.getSelectedRows())) {
                    return;
            }
        }

        String operateKey = operate.getOperateKey();
        Object[] primaryKeyValues = this.getSelectedRows().getPrimaryKeyValues();
        switch (operateKey) {
            case "changedeadline":
                ArrayList<Object> idList = new ArrayList<>(primaryKeyValues.length);
                idList.addAll(Arrays.asList(primaryKeyValues));

                // Cancels when any selected task has a tasksource other than "1"; the tip names
                // that source as evaluation management.
                Boolean isContainOtherTask = this.validateTaskSourcePkIds(idList);
                if (isContainOtherTask) {
                    this.getView().showTipNotification(ResManager.loadKDString("只有测评任务来源为“测评管理”的数据允许调整结束日期，请重新选择要执行的数据。",
                            "EvalTaskListPlugin_1", "sihc-soeem-formplugin", new Object[0]));
                    args.setCancel(true);
                }

                // This runs even when the source check has already cancelled, so both tips can be
                // shown; it cancels when none of the selected tasks is in progress or paused.
                List<Object> pkIds = this.validateSuccessPkIds(idList);
                if (pkIds.size() == 0) {
                    this.getView().showTipNotification(ResManager.loadKDString("请选择“进行中”或“暂停中”的测评任务。",
                            "EvalTaskListPlugin_0", "sihc-soeem-formplugin", new Object[0]));
                    args.setCancel(true);
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void afterDoOperation(AfterDoOperationEventArgs args) {
        super.afterDoOperation(args);

        OperationResult operationResult = args.getOperationResult();
        FormOperate formOperate = (FormOperate) args.getSource();
        // A list refresh also refreshes the parent's counters; the null check covers the list
        // being opened without a parent.
        if ("refresh".equals(formOperate.getOperateKey())) {
            IFormView parentView = getView().getParentView();
            if (parentView != null) {
                getView().getParentView().invokeOperation("refresh_data");
                getView().sendFormAction(getView().getParentView());
            }
        }

        // Everything below needs an operation result, so operations without one stop here.
        if (operationResult == null) {
            return;
        }

        if (args.getOperateKey().equals("changedeadline")) {
            // The default result message is hidden for changedeadline, whose success here only
            // leads to opening the deadline dialog.
            args.getOperationResult().setShowMessage(false);
        }

        List<Object> successPkIds = operationResult.getSuccessPkIds();
        // Follow-up work runs only when at least one record succeeded.
        if (successPkIds.size() > 0) {
            doOperationHelper(args, successPkIds);
        }
    }

    /**
     * Returns TRUE as soon as one loaded task has a tasksource other than "1", and FALSE when all
     * match or when the query returns no task.
     */
    private Boolean validateTaskSourcePkIds(ArrayList<Object> selectedIds) {
        DynamicObject[] taskDyArray = EVALTASKDOMAINSERVICE.queryDyByIds(selectedIds);
        for (DynamicObject taskDy : taskDyArray) {
            if (!HRStringUtils.equals(taskDy.getString("tasksource"), "1")) {
                return Boolean.TRUE;
            }
        }
        return Boolean.FALSE;
    }

    /**
     * Keeps only tasks whose evaltaskstatus is in progress or paused and returns their ids as
     * Long, in the order the query returns them; an empty list means none qualify.
     */
    private List<Object> validateSuccessPkIds(List<Object> successPkIds) {
        List<Object> carryOnIds = new LinkedList<>();
        DynamicObject[] taskDyArray = EVALTASKDOMAINSERVICE.queryDyByIds(successPkIds);
        for (DynamicObject taskDy : taskDyArray) {
            if (HRStringUtils.equals(taskDy.getString("evaltaskstatus"), EvalTaskStatusEnum.IN_PROGRESS.getCode())
                || HRStringUtils.equals(taskDy.getString("evaltaskstatus"), EvalTaskStatusEnum.PAUSED.getCode())) {
                carryOnIds.add(taskDy.getLong("id"));
            }
        }
        return carryOnIds;
    }

    private void doOperationHelper(AfterDoOperationEventArgs args, List<Object> successPkIds) {
        String operateKey = ((FormOperate) args.getSource()).getOperateKey();
        FormShowParameter parameter = new FormShowParameter();
        switch (operateKey) {
            case "changedeadline":
                // The successful ids are narrowed again to in-progress or paused tasks. For
                // example, if three tasks succeed and two qualify, the dialog receives those two;
                // if none qualify, no dialog opens.
                successPkIds = this.validateSuccessPkIds(successPkIds);
                if (successPkIds.size() == 0) {
                    return;
                }
                buildParameter(parameter, "soeem_changedeadline", (IListView) getView(), this, successPkIds);
                break;
            case "dochangedeadline":
                // After the actual deadline change, both this list and the parent's counters are
                // refreshed.
                getView().invokeOperation("refresh");
                getView().getParentView().invokeOperation("refresh_data");
                break;
            default:
                break;
        }

    }

    @Override
    public void closedCallBack(ClosedCallBackEvent closedCallBackEvent) {
        super.closedCallBack(closedCallBackEvent);
        String actionId = closedCallBackEvent.getActionId();

        if ("soeem_changedeadline".equals(actionId)) {
            // The dialog returns a map whose values are dates; an empty result means nothing was
            // chosen, and no operation runs.
            Map<String, Date> returnData = (Map<String, Date>) closedCallBackEvent.getReturnData();
            if (CollectionUtils.isEmpty(returnData)) {
                return;
            }

            // The map is sent to dochangedeadline as JSON in the SetIdAndDateInfo option variable,
            // which is how that operation receives the chosen dates.
            String jsonObject = SerializationUtils.toJsonString(returnData);
            OperateOption option = OperateOption.create();
            option.setVariableValue("SetIdAndDateInfo", jsonObject);
            this.getView().invokeOperation("dochangedeadline", option);

            // The list and the parent's counters are refreshed after dochangedeadline has been
            // invoked.
            getView().invokeOperation("refresh");
            getView().getParentView().invokeOperation("refresh_data");
        } else if ("CALLBACK_REFRESH".equals(actionId)) {
            getView().invokeOperation("refresh");
            getView().getParentView().invokeOperation("refresh_data");
            getView().sendFormAction(getView().getParentView());
        }
    }

    @Override
    public void setFilter(SetFilterEvent evt) {
        super.setFilter(evt);
        // Only logs the filters built by the base class and leaves them unchanged.
        LOG.info("EvalTaskListPlugin.setFilter qFilters:{}", evt.getQFilters());
        LOG.info("EvalTaskListPlugin.setFilter customQFilters:{}", evt.getCustomQFilters());
        LOG.info("EvalTaskListPlugin.setFilter mainOrgQFilter:{}", evt.getMainOrgQFilter());
        LOG.info("EvalTaskListPlugin.setFilter basedataCoreQFilters:{}", evt.getBasedataCoreQFilters());
        LOG.info("EvalTaskListPlugin.setFilter specialDataPermQFilter:{}", evt.getSpecialDataPermQFilter());
    }

    @Override
    public void filterColumnSetFilter(SetFilterEvent args) {
        super.filterColumnSetFilter(args);
    }

    /**
     * 列表数据打包前预处理
     * 按当前页数据的id查询测评任务并缓存
     */
    @Override
    public void beforePackageData(BeforePackageDataEvent e) {
        DynamicObjectCollection pageData = e.getPageData();
        List<Long> evalTaskIdList = pageData.stream()
            .map(obj -> obj.getLong("id"))
            .collect(Collectors.toList());

        // Only the four fields that setEvalProcess reads are loaded; Collectors.toMap throws
        // IllegalStateException if the same id comes back twice.
        DynamicObject[] evalTaskArr = EVALTASKDOMAINSERVICE.queryPropertyByIds("id,totalsubtask,completedsubtask,evaltaskstatus", evalTaskIdList);
        Map<Long, DynamicObject> evalTaskMap = Arrays.stream(evalTaskArr).collect(Collectors.toMap(obj -> obj.getLong("id"), Function.identity()));
        this.setEvalTaskMap(evalTaskMap);
    }

    @Override
    public void packageData(PackageDataEvent e) {
        Object source = e.getSource();
        // Only dynamic text columns go on to progress formatting; every other column keeps its
        // value.
        if (source instanceof DynamicTextColumnDesc) {
            this.setEvalProcess(e, (DynamicTextColumnDesc) source);
        }

    }

    private void setEvalProcess(PackageDataEvent e, DynamicTextColumnDesc columnDesc) {
        String fieldKey = columnDesc.getFieldKey();
        if ("progress".equals(fieldKey)) {
            // Looks up this row's task in the map built by beforePackageData for the current page.
            DynamicObject evalTaskObj = this.getEvalTaskMap().get(e.getRowData().getLong("id"));

            String taskStatus = evalTaskObj.getString("evaltaskstatus");
            // Tasks that are on hold or pending start return here, so their progress cell is left
            // unset.
            if (EvalTaskStatusEnum.ON_HOLD.getCode().equals(taskStatus) || EvalTaskStatusEnum.PENDING_START.getCode().equals(taskStatus)) {
                return;
            }

            int totalSubTaskNum = evalTaskObj.getInt("totalsubtask");
            int completeSubTaskNum = evalTaskObj.getInt("completedsubtask");

            // 进度 = 已完成子任务数 / 子任务总数，向下取整的百分比
            if (totalSubTaskNum == 0) {
                e.setFormatValue("0");
            } else {
                // Example: 7 of 9 done gives 77.7, floored to 77 and shown as "77%". 0 of 9 gives
                // 0, which is set as the number 0 with no percent sign. A task with no subtasks
                // gets the string "0".
                int process = (int) Math.floor((completeSubTaskNum * 100.0) / totalSubTaskNum);
                if (process == 0) {
                    e.setFormatValue(0);
                } else {
                    e.setFormatValue(process + "%");
                }
            }
        }
    }

    public Map<Long, DynamicObject> getEvalTaskMap() {
        return evalTaskMap;
    }

    public void setEvalTaskMap(Map<Long, DynamicObject> evalTaskMap) {
        this.evalTaskMap = evalTaskMap;
    }


    /**
     * Opens pageKey as a modal form with the ids in its idList custom parameter; whatever pageKey
     * is, the result comes back to closedCallBack under the soeem_changedeadline action id.
     */
    public void buildParameter(FormShowParameter parameter, String pageKey, IListView listView, IFormPlugin formPlugin, List<Object> successPkIds) {
        parameter.getOpenStyle().setShowType(ShowType.Modal);
        parameter.setCustomParam("idList", successPkIds);
        parameter.setFormId(pageKey);
        parameter.setCloseCallBack(new CloseCallBack(formPlugin, "soeem_changedeadline"));
        listView.showForm(parameter);
    }
}
