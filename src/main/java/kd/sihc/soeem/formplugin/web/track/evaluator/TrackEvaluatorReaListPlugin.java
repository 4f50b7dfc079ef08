/*
 * Runs the evaluator progress list of an evaluation track. It sorts the rows, shows or hides the
 * proxy-record, urge and return buttons based on custom parameters from the parent form, and fills
 * the "evalprogress" column with completed/total counts. Before an operation, beforeDoOperation
 * reloads the task, checks rights, and cancels when the task is not in progress, no message
 * template fits, or several rows are picked for a proxy record. After an operation,
 * afterDoOperation opens the proxy-record or detail form in a new tab, or notifies successful
 * evaluators. beforePackageData must run before packageData for each page, because it fills the
 * instance's progressMap that packageData reads.
 */
package kd.sihc.soeem.formplugin.web.track.evaluator;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.EventObject;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.entity.datamodel.events.BeforePackageDataEvent;
import kd.bos.entity.datamodel.events.PackageDataEvent;
import kd.bos.entity.list.column.AbstractColumnDesc;
import kd.bos.entity.operate.result.IOperateInfo;
import kd.bos.entity.operate.result.OperateInfo;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.exception.KDBizException;
import kd.bos.form.FormShowParameter;
import kd.bos.form.ShowType;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.SetFilterEvent;
import kd.bos.form.operate.FormOperate;
import kd.bos.list.IListView;
import kd.bos.list.ListGridView;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.user.UserServiceHelper;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.formplugin.web.HRDataBaseList;
import kd.hrmp.bes.business.domain.entityservice.evalsubtask.EvalTaskEntityService;
import kd.hrmp.bes.business.domain.entityservice.evalsubtask.track.TrackEvaluatorRealEntityService;
import kd.hrmp.bes.common.enums.EvalMsgOpEnum;
import kd.hrmp.bes.common.enums.EvalTaskStatusEnum;
import kd.hrmp.bes.common.utils.NumberNameConvertUtils;
import kd.sihc.soeem.business.domain.msg.EvalMsgSendDomainService;
import kd.sihc.soeem.business.domain.task.EvalTaskDomainService;

/**
 * 测评通道-评价者进度列表表单插件
 *
 */
@SuppressWarnings("AlibabaSwitchStatement")
public final class TrackEvaluatorReaListPlugin extends HRDataBaseList {

    /**
     * 评价者Service
     */
    private final static TrackEvaluatorRealEntityService trackEvaluatorRealEntityService = new TrackEvaluatorRealEntityService();
    /**
     * 评价者进度字段值映射
     */
    private Map<Object,String> progressMap = Collections.emptyMap();
    /**
     * 评价者消息Service
     */
    private final static EvalMsgSendDomainService evalMsgSendDomainService = new EvalMsgSendDomainService();
    /**
     * 测评任务Service
     */
    private final static EvalTaskEntityService evalTaskEntityService = new EvalTaskEntityService();

    private static final Log LOG = LogFactory.getLog(TrackEvaluatorReaListPlugin.class);
    /**
     * Shared domain service used here only for the function and data right checks in
     * beforeDoOperation.
     */
    private static final EvalTaskDomainService TASK_DOMAIN_SERVICE = new EvalTaskDomainService();

    @Override
    public void setFilter(SetFilterEvent e) {
        super.setFilter(e);
        // Rows sort first by evaluator source, then by number. The id comes last so that rows
        // sharing both values keep a fixed order between page loads.
        e.setOrderBy("evaluatorsource asc,evaloroutnumber asc,id asc");
    }
    /**
     * 数据绑定前事件
     */
    @Override
    public void beforeBindData(EventObject evt) {
        super.beforeBindData(evt);
        // 获取组件ID(多选框)
        ListGridView listGridview = this.getView().getControl("gridview");

        // 父表单参数
        FormShowParameter parentParam = this.getView().getFormShowParameter();

        // Copies the parent's "captain" parameter into the list model's field of the same name, so
        // it is available while the list is bound.
        this.getModel().setValue("captain",parentParam.getCustomParam("captain"));
        // 应用标识
        String appId = this.getView().getFormShowParameter().getAppId();
        // 任务来源不为1、specificevaluator为20或任务不在“进行中”时，不能做如下操作
        if (!HRStringUtils.equals("1",(String) parentParam.getCustomParam("tasksource"))
                || HRStringUtils.equals((String) parentParam.getCustomParam("specificevaluator"),"20")
            || !HRStringUtils.equals((String) parentParam.getCustomParam("evaltaskstatus"), EvalTaskStatusEnum.IN_PROGRESS.getCode())){

            // The three action buttons and the row checkboxes are hidden when any one of the three
            // conditions holds. For example, tasksource "2" hides them even for a task that is in
            // progress.
            this.getView().setVisible(false,"proxyrecord");
            this.getView().setVisible(false,"urge");
            this.getView().setVisible(false,"return");
            // 设置列表的多选框
            listGridview.setShowSelCheckbox(false);
        }
        // 如果是测评管理员，“进行中”的测评任务显示“催办”按钮
        if(HRStringUtils.equals((String) parentParam.getCustomParam("evaltaskstatus"),EvalTaskStatusEnum.IN_PROGRESS.getCode())
                && HRStringUtils.equals("soecadm",appId)){
            // This check runs after the first one and can reverse it, but only for urging. For app
            // "soecadm" with an in-progress task, urge and the checkboxes return, while
            // proxyrecord and return stay hidden if the first check hid them.
            this.getView().setVisible(true,"urge");
            // 设置列表的多选框
            listGridview.setShowSelCheckbox(true);
        }
    }

    /**
     * 按钮操作校验前事件
     * @param args
     */
    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        super.beforeDoOperation(args);
        // 按钮标识
        FormOperate source = (FormOperate) args.getSource();
        final String operateKey = source.getOperateKey();
        // 获取测评任务Id，父表单参数
        FormShowParameter parentParam = this.getView().getFormShowParameter();
        // The parent form must put a Long under "taskId"; that value is what the cast reads.
        Long taskId = (Long) parentParam.getCustomParam("taskId");
        DynamicObject taskDy = evalTaskEntityService.queryOneById(taskId);
        // When no task matches, the method returns without cancelling. The operation then goes
        // ahead with no right or status check from this plugin.
        if (Objects.isNull(taskDy)){
            return;
        }

        // The status is read from the freshly loaded task, not from the parent parameter, so a
        // change made after the list opened is still caught.
        String evalTaskStatus = taskDy.getString("evaltaskstatus");
        switch (operateKey){
            // 代测评
            case "optproxyrecord":
                // If the right check returns false, the proxy-record validation below is skipped.
                // Any cancellation in that case is left to checkFunctionAndDataRight.
                if (!TASK_DOMAIN_SERVICE.checkFunctionAndDataRight(this.getView(),"5MX29+YZOQ=V",args)){
                    return;
                }
                progressProxyRecord(args);
                break;
            // 催办
            case "opturge":
                if (!TASK_DOMAIN_SERVICE.checkFunctionAndDataRight(this.getView(),"5MX2B0LTC2SH",args)){
                    return;
                }
                progressUrge(args, taskId, evalTaskStatus);
                break;
            // 退回
            case "optreturn":
                if (!TASK_DOMAIN_SERVICE.checkFunctionAndDataRight(this.getView(),"5MX2=SHAVX=H",args)){
                    return;
                }
                progressReturn(args, taskId, evalTaskStatus);
                break;
            default:
                break;
        }




    }

    /**
     * 退回
     * @param args
     * @param taskId
     * @param evalTaskStatus
     */
    private void progressReturn(BeforeDoOperationEventArgs args, Long taskId, String evalTaskStatus) {
        // The status check and the template check below are independent. Both can cancel the
        // operation, and both notifications can appear in one call.
        if(!HRStringUtils.equals(evalTaskStatus,EvalTaskStatusEnum.IN_PROGRESS.getCode())){
            this.getView().showTipNotification(ResManager.loadKDString("只有“进行中”的测评任务允许退回，请刷新查看最新测评任务状态。", "TrackEvaluatorReaListPlugin_3", "sihc-soeem-formplugin", new Object[0]));
            //取消操作
            args.setCancel(true);
        }
        // 退回消息模板Id
        Long returnTplId = evalMsgSendDomainService.mateMsgTemp(EvalMsgOpEnum.RETURN);
        List<Long> taskIds = new ArrayList<>(1);
        // 消息服务按测评任务ID列表处理
        taskIds.add(taskId);
        // 没有退回消息模板或者不符合消息发送的条件，不允许退回
        if(Objects.isNull(returnTplId) || !evalMsgSendDomainService.isNeedSendMsg(taskIds,EvalMsgOpEnum.RETURN)){
            // Return is only allowed when a return template exists and the message service agrees
            // to send for this task. This way the operation never succeeds without a notice going
            // out afterwards.
            this.getView().showTipNotification(ResManager.loadKDString("退回失败：未找到符合条件的消息模板。", "TrackEvaluatorReaListPlugin_2", "sihc-soeem-formplugin", new Object[0]));
            //取消操作
            args.setCancel(true);
        }

    }

    /**
     * Validates an urge before it runs, with the same two checks as progressReturn: the task must
     * be in progress, and an URGING template must exist and be sendable for this task.
     */
    private void progressUrge(BeforeDoOperationEventArgs args, Long taskId, String evalTaskStatus) {
        // 如果测评任务状态更改为了除进行中之外的状态，则不允许催办
        if(!HRStringUtils.equals(evalTaskStatus,EvalTaskStatusEnum.IN_PROGRESS.getCode())){
            this.getView().showTipNotification(ResManager.loadKDString("只有“进行中”的测评任务允许催办，请刷新查看最新测评任务状态。", "TrackEvaluatorReaListPlugin_6", "sihc-soeem-formplugin", new Object[0]));
            //取消操作
            args.setCancel(true);
        }
        // 催办消息模板Id
        Long urgeMsgId = evalMsgSendDomainService.mateMsgTemp(EvalMsgOpEnum.URGING);
        List<Long> taskIds = new ArrayList<>(1);
        // 消息服务按测评任务ID列表处理
        taskIds.add(taskId);
        // 没有催办消息模板或者不符合消息发送的条件，不允许催办
        if(Objects.isNull(urgeMsgId) || !evalMsgSendDomainService.isNeedSendMsg(taskIds,EvalMsgOpEnum.URGING)){
            this.getView().showTipNotification(ResManager.loadKDString("催办失败：未找到符合条件的消息模板。", "TrackEvaluatorReaListPlugin_1", "sihc-soeem-formplugin", new Object[0]));
            //取消操作
            args.setCancel(true);
        }
    }

    /**
     * 代测评记录前的校验
     * @param args
     */
    private void progressProxyRecord(BeforeDoOperationEventArgs args) {
        // 在列表选择的数据行记录
        ListSelectedRowCollection listSelectedData = args.getListSelectedData();
        // Only more than one selected row is rejected. Zero rows pass this check, and
        // afterDoOperation later opens the form for the first successful pk only.
        if(listSelectedData.size() > 1) {

            this.getView().showTipNotification(ResManager.loadKDString("每次只能为一位评价者进行“代评价”。", "TrackEvaluatorReaListPlugin_0", "sihc-soeem-formplugin", new Object[0]));
            //取消操作
            args.setCancel(true);
        }
    }


    @Override
    public void beforePackageData(BeforePackageDataEvent evt) {
        super.beforePackageData(evt);
        // Collects the ids of the rows on the current page and loads their real-evaluator records
        // in one query. This keeps packageData, which runs per cell, free of queries.
        DynamicObjectCollection pageData = evt.getPageData();
        List<Object> pkIds = new ArrayList<>(pageData.size());
        for (DynamicObject pageDatum : pageData) {
            pkIds.add(pageDatum.get("id"));
        }
        // Each map entry is id → "completeevalnum/totalevalnum"; for example, 3 of 5 evaluations
        // gives "3/5". Collectors.toMap throws on a duplicate key, so each loaded id must be
        // unique. The map is replaced for each page and belongs to this instance of the plugin.
        DynamicObject[] realPersons = trackEvaluatorRealEntityService.queryByPkIds(pkIds);

        // 不可变map
        progressMap = Collections.unmodifiableMap(Arrays.stream(realPersons)
                .collect(Collectors.toMap(dy -> dy.getLong("id"), dy -> dy.getString("completeevalnum")+"/"+dy.getString("totalevalnum"))));

    }

    @Override
    public void packageData(PackageDataEvent evt) {
        super.packageData(evt);
        // The lookup runs for every cell but is used only for the evalprogress column. The map
        // keys are Long values from getLong, so a row whose id is not an equal Long gets null.
        String progress = progressMap.get(evt.getRowData().get("id"));

        // 列描述，用于获取字段标识
        AbstractColumnDesc source = (AbstractColumnDesc)evt.getSource();

        String fieldKey = source.getFieldKey();

        if (HRStringUtils.equals(fieldKey,"evalprogress")){
            // Only the displayed text changes. The row's stored value is left as it was.
            evt.setFormatValue(progress);
        }

    }

    @Override
    public void afterDoOperation(AfterDoOperationEventArgs args) {
        super.afterDoOperation(args);
        String operateKey = args.getOperateKey();
        // Urge, return and proxy record also passed the checks in beforeDoOperation. This handler
        // reacts only to the operation result.
        switch (operateKey){
            case "progressdetail"://查看进度详情
                showProgressDetail(args);
                break;
            case "optproxyrecord"://代测评记录
                showProxyRecordForm(args);
                break;
            case "opturge"://催办
                afterDoProgressUrge(args);
                break;
            case "optreturn"://退回
                afterDoProgressReturn(args);
                break;
            default:
                break;
        }
    }

    private void afterDoProgressReturn(AfterDoOperationEventArgs args) {
        FormShowParameter parentParam = this.getView().getFormShowParameter();
        Boolean isSuccess = args.getOperationResult().isSuccess();
        if (!isSuccess) {
            // On failure, the primary keys of the selected rows are passed on so that batch error
            // messages can be prefixed with each evaluator's name.
            Object[] idKeys = ((IListView) this.getView()).getSelectedRows().getPrimaryKeyValues();
            // 批量操作失败时，在错误信息前补充评价者名称
            this.handleOperationResult(args.getOperationResult(), idKeys);
        }
        Long taskId = (Long) parentParam.getCustomParam("taskId");
        // A batch can partly fail, so notices and refreshes depend only on the pks that succeeded.
        // An empty list sends nothing and refreshes nothing.
        List<Object> successPkIds = args.getOperationResult().getSuccessPkIds();
        if (successPkIds.size() != 0) {
            // 用来发送具体人的工作通知
            sendMsgMethod(taskId, successPkIds, EvalMsgOpEnum.RETURN);
            //发送刷新事件
            this.getView().invokeOperation("refresh");
            //刷新父表单的树并将指令发送到父页面
            this.getView().getParentView().invokeOperation("refreshtree");
            // Pushes the "refreshtree" operation queued on the parent view out to the client.
            // Without this step, the parent tree would not update from this list's request.
            this.getView().sendFormAction(this.getView().getParentView());
        }
    }

    /**
     * Unlike return, a successful urge sends notices but does not refresh this list or the parent
     * tree.
     */
    private void afterDoProgressUrge(AfterDoOperationEventArgs args) {
        Boolean isSuccess = args.getOperationResult().isSuccess();
        // 父表单参数
        FormShowParameter parentParam = this.getView().getFormShowParameter();
        if(!isSuccess){
            Object[] idKeys = ((IListView)this.getView()).getSelectedRows().getPrimaryKeyValues();
            this.handleOperationResult(args.getOperationResult(), idKeys);
        }
        // 向催办成功的评价者发送通知
        // 任务Id
        Long taskId = (Long) parentParam.getCustomParam("taskId");
        List<Object> successPkIds = args.getOperationResult().getSuccessPkIds();
        if (successPkIds.size() != 0) {
           sendMsgMethod(taskId,successPkIds, EvalMsgOpEnum.URGING);
        }
    }


    /**
     * Splits the successful evaluator records by evaluatorsource. Source "1" adds the internal
     * person id to realInnerIds, "2" adds the outsider entry id to realOutsiderIds, and any other
     * source is skipped. The sets drop duplicates, so an evaluator listed twice is notified once.
     */
    private void sendMsgMethod(Long taskId, List<Object> successPkIds, EvalMsgOpEnum sceneEnum) {
        List<Long> taskIds = new ArrayList<>(1);
        // 消息服务按测评任务ID列表处理
        taskIds.add(taskId);
        Set<Long> realOutsiderIds = new HashSet<>();
        Set<Long> realInnerIds = new HashSet<>();

        Object[] pkIdArray = successPkIds.toArray();
        // Records are reloaded by the successful pks to read their source and person or outsider
        // ids, which the operation result does not carry.
        DynamicObject[] realEvaluatorDys = HRBaseServiceHelper.create("bes_trackevaluatorreal").loadDynamicObjectArray(pkIdArray);
        for (DynamicObject realEvaluatorDy : realEvaluatorDys) {
            String source = realEvaluatorDy.getString("evaluatorsource");
            switch (source){
                case "1":
                    // 1.内部人员
                    realInnerIds.add(realEvaluatorDy.getLong("evalinternalper.id"));
                    break;
                case "2":
                    // 2.外部人员
                    realOutsiderIds.add(realEvaluatorDy.getLong("evaloutsiderentryid"));
                    break;
                default:
                    break;
            }
        }
        // 任务内容Id
        Long contentId = (Long) (this.getView().getFormShowParameter().getCustomParam("contentId"));
        // The message service takes collections, so the single task and content ids are each
        // wrapped in one-element collections.
        Set<Long> contentIds = new HashSet<>(1);
        contentIds.add(contentId);
        // The template id is looked up again for the scene rather than passed on from
        // beforeDoOperation, so a template changed in between is the one that gets used.
        Long msgTplId = evalMsgSendDomainService.mateMsgTemp(sceneEnum);
        LOG.info("TrackEvaluatorReaListPlugin.afterDoOperation.afterDoProgressUrge.sendMsgMethod taskIds:{},msgTplId:{},sceneEnum:{},realOutsiderIds:{},realInnerIds:{}", taskIds, msgTplId, sceneEnum, realOutsiderIds, realInnerIds);
        evalMsgSendDomainService.send(taskIds, msgTplId, sceneEnum, realOutsiderIds, realInnerIds, contentIds);
    }

    private void showProxyRecordForm(AfterDoOperationEventArgs args) {
        // Only a successful operation opens the form. Only the first successful pk is used, which
        // matches the single-row limit in progressProxyRecord.
        if(args.getOperationResult().isSuccess()){
            OperationResult operationResult = args.getOperationResult();
            List<Object> successPkIds = operationResult.getSuccessPkIds();
            Object personId = successPkIds.get(0);
            DynamicObject evaluatorDy = trackEvaluatorRealEntityService.queryOnById(personId);
            // When the record is gone, no form opens and no message appears.
            if (Objects.isNull(evaluatorDy)){

                return;
            }
            // 评价者类型 ：1内部人员；2外部人员
            String evaluatorSource = evaluatorDy.getString("evaluatorsource");
            Long empId = evaluatorDy.getLong("evalinternalper.id");
            Long outEntryId = evaluatorDy.getLong("evaloutsiderentryid");
            Long evalBodyId = evaluatorDy.getLong("evalbody.id");
            this.showFormMethod(personId,evaluatorSource,empId,outEntryId,evalBodyId);
        }


    }

    /**
     * 打开代测评表单
     * @param personId
     * @param evaluatorSource
     * @param empId
     * @param outEntryId
     * @param evalBodyId
     */
    private void showFormMethod(Object personId, String evaluatorSource, Long empId, Long outEntryId, Long evalBodyId) {
        // 父表单参数
        FormShowParameter parentParam = this.getView().getFormShowParameter();
        // evalmainbody "10" passes the evaluation body id, and "20" sets it to null. Any other
        // value leaves the parameter unset on the new form.
        String evalMainBody = (String) parentParam.getCustomParam("evalmainbody");
        FormShowParameter formParam = new FormShowParameter();
        // 根据测评主体设置测评本体参数
        switch (evalMainBody){
            //10.自己，20.他人
            case "10":
                formParam.setCustomParam("evalbodyId",evalBodyId);
                break;
            case "20":
                formParam.setCustomParam("evalbodyId",null);
                break;

            default:
                break;
        }

        // 评价者来源 ：1.内部人员；2.外部人员
        switch (evaluatorSource){
            case "1":
                formParam.setCustomParam("employeeId",empId);
                break;
            case "2":
                // 测评任务Id
                Long evalTaskId = (Long) parentParam.getCustomParam("taskId");
                Long contentId = (Long) parentParam.getCustomParam("contentId");
                // The filter narrows the search to this task, its content entry and the outsider
                // sub-entry, so that only that outsider's phone is selected, under the alias
                // evalorouttel.
                QFilter idFilter  =new QFilter("id","=",evalTaskId);
                idFilter.and(new QFilter("contententryentity.id","=",contentId));
                idFilter.and(new QFilter("contententryentity.realoutsidersubentry.id","=",outEntryId));
                List<DynamicObject> outsiderList = evalTaskEntityService.queryOriginalList("contententryentity.realoutsidersubentry.evalorouttel evalorouttel", idFilter.toArray());
                // No matching outsider row means the phone cannot be found. The business exception
                // stops the form from opening.
                if (outsiderList.isEmpty()){
                    throw new KDBizException(ResManager.loadKDString("系统异常，请联系管理员。", "TrackEvaluatorReaListPlugin_7", "sihc-soeem-formplugin", new Object[0]));
                }
                String evaluatorTel = outsiderList.get(0).getString("evalorouttel");
                // For outsiders, "employeeId" carries the outsider entry id, and the phone goes in
                // "evaluatorid" with evaluatoridtype "1".
                formParam.setCustomParam("employeeId",outEntryId);
                formParam.setCustomParam("evaluatoridtype","1");
                formParam.setCustomParam("evaluatorid",evaluatorTel);
                break;
            default:
                break;
        }
        // 评价者来源
        formParam.setCustomParam("evaluatorsource",evaluatorSource);
        // 测评任务Id
        formParam.setCustomParam("taskId",parentParam.getCustomParam("taskId"));
        // 测评任务内容Id
        formParam.setCustomParam("contentId",parentParam.getCustomParam("contentId"));
        // 是否是代测评记录
        formParam.setCustomParam("ispoxyrecord","1");
        // 代测评人：当前登录用户Id
        formParam.setCustomParam("recorderid", UserServiceHelper.getCurrentUserId());
        // The form opens as a new main tab with the task name as its caption.
        formParam.getOpenStyle().setShowType(ShowType.MainNewTabPage);
        formParam.setFormId("soeem_evalonlinepc");
        formParam.setCaption((String) parentParam.getCustomParam("taskName"));
        // The page id is the parent page id, then "_", the person id and "record"; for example,
        // parent "p1" and person 42 give "p1_42record". This keeps it apart from the "detail" page
        // of the same evaluator.
        formParam.setPageId(this.getView().getParentView().getPageId() + "_" + personId + "record");
        // 打开代测评表单到新的标签
        this.getView().showForm(formParam);

    }

    /**
     * 展示各个评价者具体进度的表单
     * @param args
     */
    private void showProgressDetail(AfterDoOperationEventArgs args) {
        // 父表单参数
        FormShowParameter parentParam = this.getView().getFormShowParameter();
        OperationResult operationResult = args.getOperationResult();
        List<Object> successPkIds = operationResult.getSuccessPkIds();
        // Only the first successful pk is used, so one detail tab opens per operation; with none,
        // or when the record is gone, no form opens.
        if (successPkIds.isEmpty()) {
            return;
        }
        Object personId = successPkIds.get(0);
        DynamicObject evaluatorDy = trackEvaluatorRealEntityService.queryOnById(personId);
        if (Objects.isNull(evaluatorDy)) {
            return;
        }
        String evaluatorSource = evaluatorDy.getString("evaluatorsource");
        // The record's evaluatorrealentryid, not its own id, is sent as "evaluatorid". The record
        // id goes separately under "id".
        Object evaluatorId = evaluatorDy.getLong("evaluatorrealentryid");
        // 任务来源
        Object source = parentParam.getCustomParam("tasksource");
        FormShowParameter param = new FormShowParameter();
        param.setFormId("soeem_trackevaldetail");
        // The page id follows the same pattern as the proxy-record form but ends in "detail"; for
        // example, "p1_42detail".
        param.setPageId(this.getView().getParentView().getPageId() + "_" + personId + "detail");
        param.getOpenStyle().setShowType(ShowType.MainNewTabPage);
        // The caption's %s placeholder is filled with the record's evaloroutname.
        param.setCaption(ResManager.loadKDString("进度详情-%s","TrackEvaluatorReaListPlugin_5","sihc-soeem-formplugin",new Object[]{evaluatorDy.getString("evaloroutname")}));

        // 测评任务Id
        param.setCustomParam("taskId", parentParam.getCustomParam("taskId"));
        // 测评任务内容Id
        param.setCustomParam("contentId", parentParam.getCustomParam("contentId"));
        // 评价者来源 ：1.内部人员；2.外部人员
        param.setCustomParam("evaluatorsource", evaluatorSource);
        // 判断是姓名还是编号 1：姓名，2：编号   --用于加密用户信息使用
        param.setCustomParam("realorcryptonym", "1");
        // 评价者Id
        param.setCustomParam("evaluatorid", evaluatorId);
        // 评价者记录Id
        param.setCustomParam("id", personId);
        //来源
        param.setCustomParam("tasksource", source);
        // The detail form receives the task, content and evaluator identifiers plus the parent's
        // task source, and opens in a new main tab.
        this.getView().showForm(param);

    }


    /**
     * 批量操作失败时，在错误信息前补充对应评价者的名称
     *
     * @param idArr           操作数据的主键
     */
    private void handleOperationResult(OperationResult operationResult, Object[] idArr) {

        // Loads the selected records and maps each id to a display name through
        // NumberNameConvertUtils. The loading also happens for a single row, even though names are
        // applied only to batches.
        DynamicObject[] realPersons = HRBaseServiceHelper.create("bes_trackevaluatorreal").loadDynamicObjectArray(idArr);

        Map<Long, String> numberNameMap = NumberNameConvertUtils.getNumberNameMap(realPersons);
        // 仅批量操作时补充名称
        if (idArr.length > 1) {
            // Walks every error or validation entry of the result and rewrites each message that
            // has a matching evaluator name.
            List<IOperateInfo> errorInfos = operationResult.getAllErrorOrValidateInfo();
            for (IOperateInfo iOperateInfo : errorInfos) {
                OperateInfo operateInfo = (OperateInfo) iOperateInfo;
                String message = operateInfo.getMessage();
                // Messages are split on the full-width colon, and only the part after the first
                // one is kept. For example, "abc：not allowed" becomes "Name：not allowed", and any
                // text after a second colon is dropped; a message with no colon is kept whole.
                String[] msg = message.split("："); // 将消息分割为两部分
                // The pk value is turned into text and parsed as a Long to match the map's Long
                // keys.
                String appendMsg = numberNameMap.get(Long.parseLong(String.valueOf(operateInfo.getPkValue())));
                // When no name is found for the pk, the original message is left unchanged.
                if (HRStringUtils.isNotEmpty(appendMsg)) {
                    operateInfo.setMessage(appendMsg + "：" + msg[msg.length > 1 ? 1 : 0]); // 以名称替换消息的第一部分
                }
            }
        }
    }





}
