/*
 * Builds the pop-up that lists and edits the evaluated objects, either persons or organisations,
 * of one evaluation content during an anonymous adjustment, working on the content object held by
 * the parent view. beforeBindData fills the person or organisation grid from that content, leaves
 * out rows whose IDs are in the delete cache, and shows progress as completed count over the
 * number of adjusted evaluators. Add buttons open F7 or list forms, and closedCallBack routes the
 * returned rows by callback id to a setter that writes them into the parent's content entry and
 * re-adds any matching deleted rows. Delete only writes IDs into the cache, after a confirmation
 * dialog. Sequence numbers are renumbered after every add, and the parent view is refreshed.
 */
package kd.sihc.soeem.formplugin.web.track.anonadjust;

import com.google.common.collect.Lists;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.EventObject;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.Function;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.exception.KDBizException;
import kd.bos.form.CloseCallBack;
import kd.bos.form.ConfirmCallBackListener;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.MessageBoxOptions;
import kd.bos.form.MessageBoxResult;
import kd.bos.form.ShowFormHelper;
import kd.bos.form.ShowType;
import kd.bos.form.control.EntryGrid;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.events.MessageBoxClosedEvent;
import kd.bos.form.operate.FormOperate;
import kd.bos.id.ID;
import kd.bos.list.ListShowParameter;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRObjectUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.formplugin.web.HRDynamicFormBasePlugin;
import kd.hrmp.bes.business.domain.anonadjust.AnonEntryRow;
import kd.hrmp.bes.business.domain.application.external.AdminOrgInfoQueryService;
import kd.hrmp.bes.business.domain.evalsubtask.EvalTaskSetObHelper;
import kd.hrmp.bes.business.domain.evalsubtask.TrackDomainServiceImpl;
import kd.hrmp.bes.business.domain.evaltask.EvalRelationConvert;
import kd.hrmp.bes.common.dto.evalrel.EvalObjectDto;
import kd.hrmp.bes.common.dto.evalrel.EvalObjectInfo;
import kd.sihc.soebs.business.infrastructure.client.IAppointRemoveRelWrapperService;
import kd.sihc.soebs.business.infrastructure.client.IEmployeeWrapperService;
import kd.sihc.soebs.business.infrastructure.client.IEmpposorgrelWrapperService;
import kd.sihc.soeem.common.constants.task.EvalObjectSetConstants;
import kd.sihc.soeem.common.utils.SoeemDateUtils;
import kd.sihc.soeem.formplugin.web.task.cont.EvalContentCommonPlugin;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;

/**
 * 匿名调整 - 被测评对象信息集 弹出框
 */
public final class AnonAdjustPopEvalObjPlugin extends HRDynamicFormBasePlugin implements EvalContentCommonPlugin,
        EvalObjectSetConstants, IAnonAdjustCommon {
    /**
     * 行政组织信息微服务类
     */
    private static final AdminOrgInfoQueryService adminQueryService = new AdminOrgInfoQueryService();
    /**
     * 测评跟踪领域服务
     */
    private static final TrackDomainServiceImpl TRACK_DOMAIN_SERVICE = new TrackDomainServiceImpl();
    /**
     * 任职免职信息帮助类
     */
    private static final HRBaseServiceHelper APPOINTREMOVERL_HELPER = new HRBaseServiceHelper("hrpi_appointremoverel");
    /**
     * 评价进度
     */
    private static final String EVALPROGRESS = "evalprogress";
    /**
     * 组织的评价进度
     */
    private static final String EVALORGPROGRESS = "evalorgprogress";
    /**
     * 指定人的被测评对象信息
     */
    private static final String EVAL_OBJ_PER_CON = "evalobjpercon";
    /**
     * Key of the organisation evaluated-object container; controlVisible hides it unless the
     * content's evaledobjtype is neither "10" nor the specificevaluator case.
     */
    private static final String EVAL_OBJ_ORG_CON = "evalobjorgcon";
    /**
     * Key of the flex panel that controlVisible keeps visible only when specificevaluator equals
     * "20"; in every other case it is hidden.
     */
    private static final String NOSPECIFICEVALUATORFLEX = "nospecificevaluatorflex";
    /**
     * Shared logger that the F7 builders use to record the exclusion and data-rule filters they
     * put on the selection lists.
     */
    private static final Log log = LogFactory.getLog(AnonAdjustPopEvalObjPlugin.class);

    /**
     * Exposes this plugin's own view to the shared interfaces it implements, so their helper
     * methods read the pop-up's show parameters and parent view through it.
     */
    @Override
    public IFormView getCurView() {
        return this.getView();
    }

    /**
     * 页面初始化事件
     */
    @Override
    public void beforeBindData(EventObject e) {
        // Visibility goes first so that the right container is set before the grid rows are built
        // below.
        this.controlVisible();
        DynamicObject evalContentObj = getEvalContentByView();
        // 按被测评对象类型获取对应分录
        final String evalObjTypeKey = this.getEvalObjTypeKey();
        // The collection returned here is a live entry of the parent's content object, so the
        // ordering and filtering below work on copies in a list and never reorder the parent data
        // itself.
        final DynamicObjectCollection evalObjDyObjColl = evalContentObj.getDynamicObjectCollection(evalObjTypeKey);
        // The evalContentId custom parameter is passed as a string and must hold a number;
        // Long.parseLong throws NumberFormatException when it is null or not numeric.
        String evalContentIdStr = (String) this.getView().getFormShowParameter().getCustomParam("evalContentId");
        // Delete actions in this pop-up never remove rows from the content entry; they only record
        // IDs here, and this filter is what hides those rows when the grid is rebuilt.
        List<Long> delEvalObjIdSet = getCacheHelper().getDeleteEvalObjId(Long.parseLong(evalContentIdStr));
        // 排除掉缓存里删除的行
        List<DynamicObject> showEvalObjList = evalObjDyObjColl.stream()
                .filter(contentObj -> !delEvalObjIdSet.contains(contentObj.getLong("id")))
                .sorted(Comparator.comparing(obj -> obj.getInt("seq"))).collect(Collectors.toList());
        // 获取调整评价人总数
        final int totalEvaluatorNum = this.getAdjustEvaluatorTotalNum();
        // Both setters clear their grid first and then rebuild it; only one grid is filled, chosen
        // by the evaluated-object type of the current content.
        if (this.isEvalObjPer()) {
            this.setPerValue(showEvalObjList, totalEvaluatorNum);
        } else {
            this.setOrgValue(showEvalObjList, totalEvaluatorNum);
        }
        // Button visibility depends on whether the content uses custom evaluated objects and is
        // set after the data has been filled.
        this.customEvalObjBtn();
    }

    /**
     * Intercepts both delete operations so that no row leaves the grid directly; after validation
     * it shows a confirmation dialog, and confirmCallBack does the real work under the callback id
     * close_deleteShowForm.
     */
    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        FormOperate formOperate = (FormOperate) args.getSource();
        String operateKey = formOperate.getOperateKey();
        boolean evalObjPer = this.isEvalObjPer();
        // The entry key and progress field are chosen together from the object type, so the person
        // and organisation grids share the same validation code.
        final String evalObjTypeKey = evalObjPer ? "personentryentity" : "orgentryentity";
        final String evalProgressKey = evalObjPer ? EVALPROGRESS : EVALORGPROGRESS;
        if ("deleteentry".equals(operateKey) || "delete".equals(operateKey)) {
            // getDataEntity(true) returns the full entity including entry rows, so the selected
            // grid indexes can be used directly as positions in this collection.
            DynamicObjectCollection evalObjColl = this.getModel().getDataEntity(true)
                    .getDynamicObjectCollection(evalObjTypeKey);
            EntryGrid entryGrid = this.getControl(evalObjTypeKey);
            // Selecting every row is refused, so at least one evaluated object always stays; for
            // example, with 3 rows and 3 selected the operation is cancelled.
            int[] selectRows = entryGrid.getSelectRows();
            // 不允许删除全部行
            if (selectRows.length == evalObjColl.size()) {
                this.getView().showTipNotification(ResManager.loadKDString("请至少保留一行数据。",
                        "EvalTrackObjectSetPlugin_13", "sihc-soeem-formplugin"));
                args.setCancel(true);
                return;
            }
            // 只允许删除评价进度为0的对象
            for (int selectRow : selectRows) {
                // Each row must already hold a progress string such as "0/5", because the setters
                // wrote one for every row; an empty string here would make substring throw.
                DynamicObject evalObjRow = evalObjColl.get(selectRow);
                String evalProgress = evalObjRow.getString(evalProgressKey);
                // Only the first character is checked, so "0/5" may be deleted while "2/5" or
                // "10/12" is blocked, since both start with a non-zero digit.
                String progress = evalProgress.substring(0, 1);
                if (!"0".equals(progress)) {
                    this.getView().showTipNotification(ResManager.loadKDString("只有评价进度为0的被测评对象允许删除。",
                            "EvalTrackObjectSetPlugin_0", "sihc-soeem-formplugin"));
                    args.setCancel(true);
                    return;

                }
            }
            // The listener ties the dialog result back to this plugin, and confirmCallBack matches
            // it by the id close_deleteShowForm.
            ConfirmCallBackListener confirmCallBackListener = new ConfirmCallBackListener("close_deleteShowForm", this);
            this.getView()
                    .showConfirm(ResManager.loadKDString("删除后该被测评对象将不再参与测评，并不可恢复，" + "确定继续？",
                                    "EvalTrackObjectSetPlugin_1", "sihc-soeem-formplugin"), MessageBoxOptions.OKCancel,
                            confirmCallBackListener);
            // The platform delete is always cancelled even when validation passes; the rows are
            // only marked deleted after the user confirms.
            args.setCancel(true);
        }
    }

    /**
     * Runs after the delete dialog closes and only acts on the Yes result for
     * close_deleteShowForm; it reads the grid selection again, which is still the one checked in
     * beforeDoOperation.
     */
    @Override
    public void confirmCallBack(MessageBoxClosedEvent messageBoxClosedEvent) {
        String callBackId = messageBoxClosedEvent.getCallBackId();
        MessageBoxResult result = messageBoxClosedEvent.getResult();
        // Cancel or any other dialog leaves the caches untouched, so nothing is deleted.
        if ("close_deleteShowForm".equals(callBackId) && MessageBoxResult.Yes.equals(result)) {
            if (this.isEvalObjPer()) {
                EntryGrid entryGrid = this.getControl("personentryentity");
                int[] selectRows = entryGrid.getSelectRows();
                final DynamicObjectCollection pageDyObjColl = this.getModel().getDataEntity(true)
                        .getDynamicObjectCollection("personentryentity");
                List<Long> delIdList = Lists.newArrayListWithExpectedSize(selectRows.length);
                for (int index : selectRows) {
                    DynamicObject rowDyObj = pageDyObjColl.get(index);
                    long id = rowDyObj.getLong("id");
                    // New rows not yet saved can carry id 0; those are skipped so that no zero ID
                    // goes into the delete cache.
                    if (id != 0) {
                        delIdList.add(id);
                    }
                }
                // 先新增删除的被测评对象
                this.getCacheHelper().addDeleteEvalObjId(delIdList, this.getView());
                // 如果是自定义 变更下自定义缓存 需要从新增列表中删除
                if (this.isCustomEvalObj()) {
                    // For custom objects, the full row objects are also cached as deleted, and the
                    // same rows are taken out of the pending-add cache so that an object added and
                    // then deleted before saving cancels out.
                    List<DynamicObject> evalObjRowList = this.getSelectRowDynamicObjList(selectRows);
                    this.getCustomEvalObjHelper().addDynamicObjCollCache("del_eval_obj_info", evalObjRowList);
                    this.getCustomEvalObjHelper().removeCacheIfNeed("add_eval_obj_info", evalObjRowList);
                }
                // The view is refreshed after the cache changes so that the grid reflects the
                // delete.
                this.getView().updateView();
            } else {
                EntryGrid entryGrid = this.getControl("orgentryentity");
                int[] selectRows = entryGrid.getSelectRows();
                final DynamicObjectCollection pageDyObjColl = this.getModel().getDataEntity(true)
                        .getDynamicObjectCollection("orgentryentity");
                List<Long> delIdList = Lists.newArrayListWithExpectedSize(selectRows.length);
                for (int index : selectRows) {
                    DynamicObject rowDyObj = pageDyObjColl.get(index);
                    // The orgid column holds the evaluated-object row id written by setOrgValue
                    // from the content row's id, so it is the same kind of ID that beforeBindData
                    // filters against.
                    long orgId = rowDyObj.getLong("orgid");
                    if (orgId != 0) {
                        delIdList.add(orgId);
                    }
                }
                // 先新增删除的被测评对象
                this.getCacheHelper().addDeleteEvalObjId(delIdList, this.getView());
                this.getView().updateView();
            }
        }
    }

    /**
     * Handles the add buttons after their operations succeed by opening the matching selector;
     * each selector's close callback id decides which setter closedCallBack runs.
     */
    @Override
    public void afterDoOperation(AfterDoOperationEventArgs afterDoOperationEventArgs) {
        super.afterDoOperation(afterDoOperationEventArgs);
        final IFormView view = this.getView();
        final String operateKey = afterDoOperationEventArgs.getOperateKey();
        if (operateKey.equals("setouterperson")) {
            FormShowParameter setOuterPerson = new FormShowParameter();
            setOuterPerson.setFormId("soeem_tracksetouterperson");
            setOuterPerson.setCloseCallBack(new CloseCallBack(this, "soeem_tracksetouterperson"));
            setOuterPerson.getOpenStyle().setShowType(ShowType.Modal);
            DynamicObjectCollection personEntry = this.getModel().getDataEntity(true)
                    .getDynamicObjectCollection("personentryentity");
            // IDs of rows whose datasources is "2" are collected before the outer-person form
            // opens; outerSetMode later compares returned rows against this snapshot.
            List<String> existOuter =
                    personEntry.stream().filter(obj -> "2".equals(obj.getString("datasources")))
                            .map(obj -> obj.getString("id")).collect(Collectors.toList());
            // The snapshot is stored as JSON in the page cache because the pop-up's callback runs
            // in a later request and cannot use local variables from this one.
            this.getView().getPageCache().put("existOuter", SerializationUtils.toJsonString(existOuter));
            // The close callback id equals the form id, which closedCallBack matches to call
            // outerSetMode.
            view.showForm(setOuterPerson);
        }
        if (operateKey.equals("addinnerperson")) {
            // 加载f7寻找人员
            this.showEmpposf7F7(true);
        }
        // Adds employees from all assignments, not only primary ones; without a custom F7 it calls
        // showEmpposf7F7(false), which leaves out the primary-assignment filters.
        if (operateKey.equals("addallemppos")) {
            String formId = (String) getView().getFormShowParameter().getCustomParam("custom_evalobj_source_form_id");
            Map<String, Object> customParams = getView().getFormShowParameter().getCustomParams();
            // 自定义被测评对象时，如果有设置自定义f7 则优先使用f7
            Object f7FormId = customParams.get("custom_evalobj_source_f7form_id");
            if (f7FormId != null) {
                String f7FormIdStr = (String) f7FormId;
                // When a custom F7 list form is configured it wins, and all of this pop-up's
                // custom parameters are passed on to it.
                ListShowParameter showListForm = ShowFormHelper.createShowListForm(f7FormIdStr, true, 2);
                showListForm.getCustomParams().putAll(customParams);
                // The form id and the callback id are both set to the custom source form id, so
                // closedCallBack routes the result to customEvalObjSetMode and not to
                // depEmpSetMode.
                showListForm.setFormId(formId);
                showListForm.setCloseCallBack(new CloseCallBack(this, formId));
                view.showForm(showListForm);
            } else {
                // Without a custom F7 the standard employee-position selector is used, whose
                // callback id addinnerperson leads to depEmpSetMode.
                this.showEmpposf7F7(false);
            }
        }
        if (operateKey.equals("add")) {
            // 加载f7寻找组织
            this.showOrgGroupF7();
        }
        if (operateKey.equals("addevalobj")) {
            String formId = (String) getView().getFormShowParameter().getCustomParam("custom_evalobj_source_form_id");
            // Adding custom evaluated objects cannot go on without a source form, so a missing
            // parameter ends the operation with a business exception.
            if (formId == null) {
                throw new KDBizException("custom_evalobj_source_form_id is null");
            }
            Map<String, Object> customParams = getView().getFormShowParameter().getCustomParams();
            // 自定义被测评对象时，如果有设置自定义f7 则优先使用f7
            Object f7FormId = customParams.get("custom_evalobj_source_f7form_id");
            if (f7FormId != null) {
                String f7FormIdStr = (String) f7FormId;
                ListShowParameter showListForm = ShowFormHelper.createShowListForm(f7FormIdStr, true, 2);
                showListForm.getCustomParams().putAll(customParams);
                showListForm.setFormId(formId);
                showListForm.setCloseCallBack(new CloseCallBack(this, formId));
                view.showForm(showListForm);
            } else {
                // Fallback when no custom F7 is set: a modal list of the source form itself, with
                // the same callback id as the F7 branch, so both routes return through
                // customEvalObjSetData.
                ListShowParameter customEvalObjF7Form = new ListShowParameter();
                customEvalObjF7Form.getCustomParams().putAll(customParams);
                customEvalObjF7Form.setFormId(formId);
                customEvalObjF7Form.setBillFormId(formId);
                customEvalObjF7Form.setCloseCallBack(new CloseCallBack(this, formId));
                customEvalObjF7Form.getOpenStyle().setShowType(ShowType.Modal);
                view.showForm(customEvalObjF7Form);
            }
        }
    }

    /**
     * Routes every closed sub-form to its setter by action id; a closed form with no return data,
     * for example one cancelled by the user, changes nothing.
     */
    @Override
    public void closedCallBack(ClosedCallBackEvent closedCallBackEvent) {
        // This guard is what lets the setters below cast the return data without checking for null
        // themselves.
        if (closedCallBackEvent.getReturnData() == null) {
            return;
        }
        String actionId = closedCallBackEvent.getActionId();
        // Both the inner-person and the all-assignments selectors use the callback id
        // addinnerperson, so both return through depEmpSetMode.
        if (actionId.equals("addinnerperson")) {
            this.depEmpSetMode(closedCallBackEvent);
        }
        if (actionId.equals("soeem_tracksetouterperson")) {
            this.outerSetMode(closedCallBackEvent);
        }
        if (actionId.equals("orgentryentity")) {
            this.orgSetMode(closedCallBackEvent);
        }
        // Called for every callback; it acts only when custom objects are on and the action id
        // equals the source form id, so it does not clash with the fixed ids above.
        this.customEvalObjSetMode(closedCallBackEvent, actionId);
    }

    /**
     * A new helper wrapping the parent view is built on every call; this plugin keeps no helper
     * instance of its own, and the delete and evaluator data it reads come from that parent view.
     */
    private AnonAdjustCacheHelper getCacheHelper() {
        return new AnonAdjustCacheHelper(this.getView().getParentView());
    }

    /**
     * Wraps this pop-up's own view, unlike the cache helper, for the pending add and delete caches
     * of custom objects.
     */
    private AnonAdjustCustomEvalObjHelper getCustomEvalObjHelper() {
        return new AnonAdjustCustomEvalObjHelper(getView());
    }

    /**
     * Custom objects are added through the single addevalobj button, so the inner and outer person
     * buttons are hidden in that mode and addevalobj is hidden otherwise.
     */
    private void customEvalObjBtn() {
        if (this.isCustomEvalObj()) {
            this.getView().setVisible(Boolean.TRUE, "addevalobj");
            this.getView().setVisible(Boolean.FALSE, "addinnerperson", "setouterperson");
        } else {
            this.getView().setVisible(Boolean.FALSE, "addevalobj");
        }
    }

    /**
     * The evaluator total is the count of adjusted evaluator rows left after removing deleted
     * ones, and it serves as the denominator of every progress string.
     */
    private int getAdjustEvaluatorTotalNum() {
        Map<String, AnonEntryRow> anonEvaluatorRowMapExcludedDelete =
                this.getCacheHelper().getAnonEvaluatorRowMapExcludedDelete();
        return anonEvaluatorRowMapExcludedDelete.size();
    }

    /**
     * Rebuilds the person grid from the filtered list in list order, copying display columns and
     * adding a progress string made from stored completion counts.
     */
    private void setPerValue(List<DynamicObject> showEvalObjList, final int totalEvaluatorNum) {
        // The grid is cleared before the empty check, so an empty list leaves an empty grid and
        // not stale rows.
        this.getModel().deleteEntryData("personentryentity");
        if (CollectionUtils.isEmpty(showEvalObjList)) {
            return;
        }
        // 获取进度
        long evalTaskId = this.getEvalTaskId(this.getView().getParentView());
        // The progress query is keyed by task and content; it returns stored progress objects per
        // evaluated-object id for the current tab.
        long evalContentId = this.getEvalContentIdCurTab();
        // Objects without a stored progress entry still get a row; they are shown as zero
        // completed.
        Map<Long, DynamicObject> evalPerProgressMap =
                TRACK_DOMAIN_SERVICE.queryPerEvalProgressByEvalContent(evalTaskId, evalContentId);
        // All rows are created in one batch first, so that each setValue below can address its row
        // by the same index as the list.
        this.getModel().batchCreateNewEntryRow("personentryentity", showEvalObjList.size());
        for (int index = 0; index < showEvalObjList.size(); index++) {
            DynamicObject curEvalObj = showEvalObjList.get(index);
            this.getModel().setValue("headsculpture", curEvalObj.getString("headsculpture"), index);
            this.getModel().setValue("number", curEvalObj.getString("pernumber"), index);
            this.getModel().setValue("name", curEvalObj.getString("pername"), index);
            this.getModel().setValue("telephone", curEvalObj.getString("telephone"), index);
            this.getModel().setValue("email", curEvalObj.getString("email"), index);
            this.getModel().setValue("gender", curEvalObj.getString("gender"), index);
            this.getModel().setValue("birthday", curEvalObj.getDate("birthday"), index);
            this.getModel().setValue("age", curEvalObj.getString("age"), index);
            this.getModel().setValue("company", curEvalObj.getString("percompany"), index);
            this.getModel().setValue("adminorg", curEvalObj.getString("peradminorg"), index);
            this.getModel().setValue("position", curEvalObj.getString("perposition"), index);
            this.getModel().setValue("job", curEvalObj.getString("perjob"), index);
            this.getModel().setValue("datasources", curEvalObj.getString("perdatasource"), index);
            this.getModel().setValue("cadrecategory", curEvalObj.getString("cadrecategory"), index);
            // The row keeps the content row's id, the key used by the delete cache and the
            // progress map, together with evalobjid and empposorgrelid for later matching.
            this.getModel().setValue("id", curEvalObj.get("id"), index);
            this.getModel().setValue("evalobjid", curEvalObj.get("evalobjid"), index);
            this.getModel().setValue("empposorgrelid", curEvalObj.get("empposorgrelid"), index);
            long curEvalObjId = curEvalObj.getLong("id");
            // 获取评价进度
            DynamicObject dbEvalObj = evalPerProgressMap.get(curEvalObjId);
            String evalObjProgress;
            // For example, with 8 adjusted evaluators an object missing from the progress map
            // shows "0/8", and one with completeevalnum 3 shows "3/8".
            if (dbEvalObj == null) {
                evalObjProgress = "0/" + totalEvaluatorNum;
            } else {
                int completeNum = dbEvalObj.getInt("completeevalnum");
                // 以评价人总数为基准
                evalObjProgress = completeNum + "/" + totalEvaluatorNum;
            }
            this.getModel().setValue(EVALPROGRESS, evalObjProgress, index);
        }
    }

    /**
     * Same rebuild as setPerValue for the organisation grid, using the organisation progress query
     * and field names.
     */
    private void setOrgValue(List<DynamicObject> showEvalObjList, final int totalEvaluatorNum) {
        this.getModel().deleteEntryData("orgentryentity");
        if (CollectionUtils.isEmpty(showEvalObjList)) {
            return;
        }
        long evalTaskId = this.getEvalTaskId(this.getView().getParentView());
        long evalContentId = this.getEvalContentIdCurTab();
        Map<Long, DynamicObject> evalObjProgressMap =
                TRACK_DOMAIN_SERVICE.queryOrgEvalProgressByEvalContent(evalTaskId, evalContentId);
        this.getModel().batchCreateNewEntryRow("orgentryentity", showEvalObjList.size());
        for (int index = 0; index < showEvalObjList.size(); index++) {
            DynamicObject curEvalObj = showEvalObjList.get(index);
            this.getModel().setValue("orgnumber", curEvalObj.getString("orgnumber"), index);
            this.getModel().setValue("orgname", curEvalObj.getString("orgname"), index);
            this.getModel().setValue("institutionaltype", curEvalObj.getString("institutionaltype"), index);
            this.getModel().setValue("parmanageorg", curEvalObj.getString("parmanageorg"), index);
            this.getModel().setValue("registerdate", curEvalObj.getDate("registerdate"), index);
            this.getModel().setValue("subcompany", curEvalObj.getString("subcompany"), index);
            // admorg takes the referenced organisation's id, which showOrgGroupF7 later reads to
            // leave organisations already listed out of the selector.
            this.getModel().setValue("admorg", curEvalObj.get("admorg.id"), index);
            this.getModel().setValue("admorgfid", curEvalObj.get("admorgfid"), index);
            // The content row's id goes into orgid, which confirmCallBack collects when
            // organisation rows are deleted.
            this.getModel().setValue("orgid", curEvalObj.get("id"), index);
            long curEvalObjId = curEvalObj.getLong("id");
            DynamicObject dbEvalObj = evalObjProgressMap.get(curEvalObjId);
            String evalObjProgress;
            if (dbEvalObj == null) {
                evalObjProgress = "0/" + totalEvaluatorNum;
            } else {
                int completeNum = dbEvalObj.getInt("completeevalnum");
                // 以评价人总数为基准
                evalObjProgress = completeNum + "/" + totalEvaluatorNum;
            }
            // The progress string is built the same way as for persons, for example "0/8" when no
            // stored progress exists.
            this.getModel().setValue(EVALORGPROGRESS, evalObjProgress, index);
        }
    }

    /**
     * 控制字段可见
     */
    private void controlVisible() {
        // Visibility is decided from the content object on every bind, so a change of the
        // content's settings takes effect on the next load.
        DynamicObject evalContentObj = this.getEvalContentByView();
        String evalObjType = evalContentObj.getString("evaledobjtype");
        String specificEvaluator = evalContentObj.getString("specificevaluator");
        // When specificevaluator is "20", both evaluated-object containers are hidden whatever the
        // object type, leaving only the flex panel.
        if ("20".equals(specificEvaluator)) {
            this.getView().setVisible(Boolean.FALSE, EVAL_OBJ_PER_CON, EVAL_OBJ_ORG_CON);
        } else if ("10".equals(evalObjType)) {
            this.getView().setVisible(Boolean.FALSE, NOSPECIFICEVALUATORFLEX, EVAL_OBJ_ORG_CON);
        } else {
            this.getView().setVisible(Boolean.FALSE, NOSPECIFICEVALUATORFLEX, EVAL_OBJ_PER_CON);
        }
    }

    /**
     * Maps grid selection indexes to the live person entry rows; the result is what
     * confirmCallBack passes to the custom-object caches.
     */
    private List<DynamicObject> getSelectRowDynamicObjList(int[] selectRows) {
        final DynamicObjectCollection pageDyObjColl = this.getModel().getDataEntity(true)
                .getDynamicObjectCollection("personentryentity");
        List<DynamicObject> objList = Lists.newArrayListWithExpectedSize(pageDyObjColl.size());
        for (int index : selectRows) {
            DynamicObject rowDyObj = pageDyObjColl.get(index);
            objList.add(rowDyObj);
        }
        return objList;
    }

    /**
     * 自定义被测评对象弹出框回调赋值
     *
     * @param closedCallBackEvent 回调事件
     * @param actionId            callback id
     */
    private void customEvalObjSetMode(ClosedCallBackEvent closedCallBackEvent, String actionId) {
        // Both conditions are needed: the custom-object mode must be on, and the callback must
        // come from the configured source form.
        if (this.isCustomEvalObj()) {
            String formId = (String) this.getView().getFormShowParameter().getCustomParam("custom_evalobj_source_form_id");
            if (formId != null && formId.equals(actionId)) {
                this.customEvalObjSetData(closedCallBackEvent);
            }
        }

    }

    /**
     * Merges objects returned by a custom source form into the parent's person entry: it records
     * them as pending adds, moves already-present matches to the end, appends new ones, and
     * renumbers seq.
     */
    private void customEvalObjSetData(ClosedCallBackEvent closedCallBackEvent) {
        Object returnData = closedCallBackEvent.getReturnData();
        if (returnData == null) {
            return;
        }
        // The returned data must be a list of maps in the form that EvalRelationConvert expects;
        // any other shape fails at this cast or in the conversion.
        @SuppressWarnings("unchecked") final List<Map<String, Object>> evalObjectList = (List<Map<String, Object>>) returnData;
        List<EvalObjectDto> evalObjectDtoList = EvalRelationConvert.convertEvalObjMapToDto(evalObjectList);
        DynamicObject evalContentObj = getEvalContentByView();
        DynamicObjectCollection evalObjPerDyObjColl = evalContentObj.getDynamicObjectCollection("objinfopersubentry");
        // 更新新增缓存 并从删除缓存中移除重新选择的对象
        this.getCustomEvalObjHelper().addEvalObjDtoListCache("add_eval_obj_info", evalObjectDtoList);
        // A re-selected object that had been deleted earlier in this session is taken out of the
        // pending delete cache, so it does not count as both added and removed.
        this.getCustomEvalObjHelper().removeEvalObjDtoCacheIfNeed("del_eval_obj_info", evalObjectDtoList);
        // Starting after both existing and incoming counts puts matched rows behind every current
        // position; for example, 5 rows and 2 selections give seq values from 7 on.
        int seqInit = evalObjPerDyObjColl.size() + evalObjectDtoList.size();
        // 这里唯一 key 为 evalObjType + name
        Set<String> newAddEvalObjKeySet = this.getCustomEvalObjHelper().getEvalObjUniqueKeyByDtoList(evalObjectDtoList);
        List<Long> removeFromCacheEvalObjIdList = Lists.newArrayList();
        // Existing rows are matched to the selection by the key from perdatasource and pername,
        // not by id, because custom objects returned by the source form carry no content row id.
        for (DynamicObject evalObjEntryRow : evalObjPerDyObjColl) {
            String key = this.getCustomEvalObjHelper().getUniqueKeyByDynObj(evalObjEntryRow, "perdatasource", "pername");
            if (newAddEvalObjKeySet.contains(key)) {
                removeFromCacheEvalObjIdList.add(evalObjEntryRow.getLong("id"));
                // Matched rows are moved past all others so that re-selected objects end up last
                // after refreshSeq.
                evalObjEntryRow.set("seq", seqInit++);
            }
        }
        Set<String> curEntryEvalObjUniqueSet = this.getCustomEvalObjHelper()
                .getEvalObjUniqueKeyByDynColl(evalObjPerDyObjColl, "perdatasource", "pername");
        // Matched row ids are removed from the delete cache, which brings back rows that had been
        // hidden as deleted; this call keys the cache by the content object's own id.
        this.getCacheHelper().removeDeleteEvalObjIdIfExist(removeFromCacheEvalObjIdList, evalContentObj.getLong("id"));
        // 新增时候 如果已经存在 则不新增
        this.addNewData(evalObjectDtoList, evalObjPerDyObjColl, seqInit, curEntryEvalObjUniqueSet);
        // 重新排序序号
        this.refreshSeq(evalObjPerDyObjColl);
        // The parent view is sent the form action and refreshed so that its content entry shows
        // the merged rows.
        this.getView().sendFormAction(this.getView().getParentView());
        this.getView().getParentView().updateView("objinfopersubentry");
        this.getView().updateView();
    }

    /**
     * Appends one entry row per incoming object whose key is not already in the entry; seqInit is
     * a copy, so its increments are local and refreshSeq repairs the order afterwards.
     */
    private void addNewData(List<EvalObjectDto> evalObjectDtoList, DynamicObjectCollection evalObjPerDyObjColl,
                            int seqInit, Set<String> curEntryEvalObjUniqueSet) {
        for (EvalObjectDto evalObjectDto : evalObjectDtoList) {
            String uniqueKeyByDto = this.getCustomEvalObjHelper().getUniqueKeyByDto(evalObjectDto);
            // Duplicates are skipped by the same type-plus-name key, so selecting an
            // already-listed object only moves it and never adds a second row.
            if (curEntryEvalObjUniqueSet.contains(uniqueKeyByDto)) {
                continue;
            }
            String evalObjType = evalObjectDto.getEvalObjType();
            DynamicObject evalDynObjRow = evalObjPerDyObjColl.addNew();
            EvalObjectInfo evalObjectInfo = evalObjectDto.getEvalObjectInfo();
            // Type "1" rows get the full inner-person field set; every other type is written as an
            // outer person with perdatasource "2".
            if ("1".equals(evalObjType)) {
                this.setCustomInRowVal(evalObjectDto, evalDynObjRow, evalObjectInfo);
            } else {
                this.setCustomOuterRowVal(evalDynObjRow, evalObjectInfo);
                evalDynObjRow.set("evalobjid", evalObjectDto.getEvalObjId());
            }
            // Each new row gets a freshly generated long id, which is what later delete and
            // progress lookups key on.
            evalDynObjRow.set("id", ID.genLongId());
            evalDynObjRow.set("seq", seqInit++);
        }
    }

    /**
     * Renumbers the whole entry from 0 in seq order; the collection order itself is left unchanged
     * and only seq values are rewritten.
     */
    private void refreshSeq(DynamicObjectCollection evalObjPerDyObjColl) {
        final AtomicInteger atomicInteger = new AtomicInteger();
        // Ties in seq keep collection order, because the stream is ordered, so rows with equal seq
        // keep their relative position.
        evalObjPerDyObjColl.stream().sorted(Comparator.comparing(obj -> obj.getInt("seq"))).forEach(obj -> {
            obj.set("seq", atomicInteger.getAndIncrement());
        });
    }

    /**
     * Copies an inner person's details into a content row; the object id goes into empposorgrelid,
     * the same field depEmpSetMode uses for inner persons.
     */
    private void setCustomInRowVal(EvalObjectDto evalObjectDto, DynamicObject objInfoDO, EvalObjectInfo evalObjectInfo) {
        objInfoDO.set("telephone", evalObjectInfo.getPhone());
        objInfoDO.set("email", evalObjectInfo.getEmail());
        objInfoDO.set("headsculpture", evalObjectInfo.getHeadPicture());
        objInfoDO.set("pernumber", evalObjectInfo.getNumber());
        objInfoDO.set("pername", evalObjectInfo.getName());
        objInfoDO.set("gender", evalObjectInfo.getGender());
        objInfoDO.set("birthday", evalObjectInfo.getBirthday());
        // Age is stored only when a birthday exists, so a row never shows an age without a
        // birthday.
        if (evalObjectInfo.getBirthday() == null) {
            objInfoDO.set("age", null);
        } else {
            objInfoDO.set("age", evalObjectInfo.getAge());
        }
        objInfoDO.set("percompany", evalObjectInfo.getCompany());
        objInfoDO.set("peradminorg", evalObjectInfo.getDepartment());
        objInfoDO.set("perposition", evalObjectInfo.getPosition());
        objInfoDO.set("perjob", evalObjectInfo.getJob());
        // perdatasource takes the DTO's type, "1" on this path, which showEmpposf7F7 uses to spot
        // inner persons to exclude.
        objInfoDO.set("perdatasource", evalObjectDto.getEvalObjType());
        objInfoDO.set("empposorgrelid", evalObjectDto.getEvalObjId());
        objInfoDO.set("cadrecategory", evalObjectInfo.getCadreCategory());
    }

    /**
     * Writes an outer person from the DTO; unlike inner rows, it has no number, gender, birthday
     * or picture.
     */
    private void setCustomOuterRowVal(DynamicObject newEvalObj, EvalObjectInfo evalObjectInfo) {
        newEvalObj.set("pername", evalObjectInfo.getName());
        newEvalObj.set("telephone", evalObjectInfo.getPhone());
        newEvalObj.set("email", evalObjectInfo.getEmail());
        newEvalObj.set("percompany", evalObjectInfo.getCompany());
        newEvalObj.set("peradminorg", evalObjectInfo.getDepartment());
        newEvalObj.set("perposition", evalObjectInfo.getPosition());
        newEvalObj.set("perjob", evalObjectInfo.getJob());
        // Data source "2" marks the row as an outer person; the setouterperson snapshot and the
        // custom key match both read this value.
        newEvalObj.set("perdatasource", "2");
    }

    /**
     * 内部人员f7选择器设置返回值
     *
     * @param closedCallBackEvent 回调事件
     */
    private void depEmpSetMode(ClosedCallBackEvent closedCallBackEvent) {
        // The F7 returns selected rows whose primary keys are employee-position IDs; they are cast
        // to Long, so the list must hold long keys.
        final ListSelectedRowCollection returnData = (ListSelectedRowCollection) closedCallBackEvent.getReturnData();
        // These IDs drive all the lookups below and the duplicate check against existing rows.
        List<Long> empposorgrelIds =
                returnData.stream().map(row -> (Long) row.getPrimaryKeyValue()).collect(Collectors.toList());
        // 查询任职经历信息
        DynamicObject[] empposorgrelDys = IEmpposorgrelWrapperService.getInstance().queryEmpById(empposorgrelIds);
        // One employee id is taken per position record; several positions of the same employee
        // give repeated ids in this list.
        List<Long> employeeIds = Arrays.stream(empposorgrelDys).map(item -> item.getLong("employee.id")).collect(Collectors.toList());
        // Each map keeps the first entry when keys repeat, so duplicate records from the services
        // cannot throw IllegalStateException in toMap.
        Map<Long, Long> posorgToEmployeeMap = Arrays.stream(empposorgrelDys)
                .collect(Collectors.toMap(item -> item.getLong("id"), item -> item.getLong("employee.id"), (oldValue, newValue) -> oldValue));

        // Employee master data is looked up by employee id for name, number, gender, birthday, age
        // and picture.
        DynamicObject[] employeesDyns = IEmployeeWrapperService.getInstance().queryEmployeesByIds(employeeIds, null);
        Map<Long, DynamicObject> employeeToDynMap = Arrays.stream(employeesDyns)
                .collect(Collectors.toMap(item -> item.getLong("id"), item -> item, (oldv, newv) -> oldv));
        // Contact records from hrpi_percontact are keyed by their employee reference and supply
        // phone and business email.
        DynamicObject[] perContacts = IEmployeeWrapperService.getInstance().queryEmployeeAttachInfo(employeeIds, "hrpi_percontact", null);
        Map<Long, DynamicObject> employeeToContactMap = Arrays.stream(perContacts)
                .collect(Collectors.toMap(item -> item.getLong("employee.id"), item -> item, (oldv, newv) -> oldv));

        // Appoint and remove records keyed by position supply the cadre category; positions
        // without one leave that field empty.
        DynamicObject[] appointRels =IAppointRemoveRelWrapperService.getInstance().queryByEmpposOrgRelIds(empposorgrelIds);
        Map<Long, DynamicObject> empposToAppointMap =  Arrays.stream(appointRels)
                .collect(Collectors.toMap(item -> item.getLong("empposrel.id"), item -> item, (oldv, newv) -> oldv));

        // New rows are written straight into the parent's content entry, not into this pop-up's
        // grid model.
        DynamicObject evalContentObj = this.getEvalContentByView();
        // 获取新添加之前的数据
        DynamicObjectCollection evalObjPerDyObjColl = evalContentObj.getDynamicObjectCollection("objinfopersubentry");
        // 若已有的关联人员和新增的重合 不重复新增 但是要删除已存在的删除信息
        List<Long> removeFromCacheEvalObjIdList = Lists.newArrayList();
        List<Long> noRepeatAddEvalObjId = Lists.newArrayList();
        // An existing row whose empposorgrelid is among the selections is not added again; its row
        // id is queued for removal from the delete cache and its position id for skipping.
        for (DynamicObject evalObjRowObj : evalObjPerDyObjColl) {
            long empposorgrelId = evalObjRowObj.getLong("empposorgrelid");
            long evalObjId = evalObjRowObj.getLong("id");
            // Here the empposorgrelid value is compared, so a person chosen again through another
            // position record is still added as a new row.
            if (empposorgrelIds.contains(empposorgrelId)) {
                removeFromCacheEvalObjIdList.add(evalObjId);
                noRepeatAddEvalObjId.add(empposorgrelId);
            }
        }
        String evalContentIdStr = (String) this.getView().getFormShowParameter().getCustomParam("evalContentId");
        // Restoring re-selected rows from the delete cache makes them visible again on the next
        // rebuild.
        this.getCacheHelper().removeDeleteEvalObjIdIfExist(removeFromCacheEvalObjIdList, Long.parseLong(evalContentIdStr));
        // The restored rows are moved to the end of the entry chosen by getEvalObjTypeKey and
        // renumbered from 1.
        this.refreshSeq(removeFromCacheEvalObjIdList);
        // Numbering of new rows starts from the entry size before adding; with 5 rows the first
        // new row gets seq 6, because the counter is incremented before it is set.
        int seqInit = evalObjPerDyObjColl.size();
        for (DynamicObject empPosOrgRel : empposorgrelDys) {
            long empposorgrelId = empPosOrgRel.getLong("id");
            // Only positions not already in the entry are added, one row each.
            if (!noRepeatAddEvalObjId.contains(empposorgrelId)) {
                Long employeeId = posorgToEmployeeMap.get(empPosOrgRel.getLong("id"));
                DynamicObject newEvalObj = evalObjPerDyObjColl.addNew();
                //手机号邮箱
                DynamicObject perContact = employeeToContactMap.get(employeeId);
                // Missing contact or employee data leaves the matching columns empty instead of
                // failing the add.
                if (!HRObjectUtils.isEmpty(perContact)) {
                    newEvalObj.set("telephone", perContact.get("phone"));
                    newEvalObj.set("email", perContact.get("busemail"));
                }

                DynamicObject personInfo = employeeToDynMap.get(employeeId);
                if (!HRObjectUtils.isEmpty(personInfo)) {
                    newEvalObj.set("headsculpture", personInfo.get("headsculpture"));
                    newEvalObj.set("pername", personInfo.get("name"));
                    newEvalObj.set("pernumber", personInfo.get("empnumber"));
                    newEvalObj.set("gender", personInfo.get("gender.name"));
                    Object birthday = personInfo.get("birthday");
                    newEvalObj.set("birthday", birthday);
                    // Age is copied only together with a birthday, as in setCustomInRowVal.
                    if (birthday == null) {
                        newEvalObj.set("age", null);
                    } else {
                        newEvalObj.set("age", personInfo.get("age"));
                    }
                }
                newEvalObj.set("percompany", empPosOrgRel.get("company.name"));
                newEvalObj.set("peradminorg", empPosOrgRel.get("adminorg.name"));
                newEvalObj.set("perposition", empPosOrgRel.get("position.name"));
                newEvalObj.set("perjob", empPosOrgRel.get("job.name"));
                // Data source "1" marks an inner person, which later excludes this position from
                // the F7 in showEmpposf7F7.
                newEvalObj.set("perdatasource", "1");
                long id = empPosOrgRel.getLong("id");
                newEvalObj.set("empposorgrelid", id);
                DynamicObject cadreDyn = empposToAppointMap.get(id);

                if (!HRObjectUtils.isEmpty(cadreDyn)) {
                    newEvalObj.set("cadrecategory", cadreDyn.get("cadrecat.name"));
                }
                // A new id is generated for each added row; the position id stays in
                // empposorgrelid for matching.
                long evalObjId = ID.genLongId();
                newEvalObj.set("id", evalObjId);
                // Pre-increment here gives seq values of size+1 and up, and refreshSeq is not
                // called afterwards on this path.
                seqInit++;
                newEvalObj.set("seq", seqInit);
            }
        }
        // The parent's entry is refreshed and sent before this pop-up refreshes; rebuilding the
        // pop-up grid depends on that parent data.
        this.getView().getParentView().updateView("objinfopersubentry");
        this.getView().sendFormAction(this.getView().getParentView());
        this.getView().updateView();
    }

    /**
     * 外部人员设置返回值
     *
     * @param closedCallBackEvent 回调事件
     */
    @SuppressWarnings("unchecked")
    private void outerSetMode(ClosedCallBackEvent closedCallBackEvent) {
        // The outer-person form returns a list of string maps, each with an id and the person
        // fields that setOuterRowVal reads.
        List<Map<String, String>> outerData = (List<Map<String, String>>) closedCallBackEvent.getReturnData();
        // 以行id为key
        Map<String, Map<String, String>> outDataIdMap =
                outerData.stream().collect(Collectors.toMap(outer -> outer.get("id"), Function.identity(), (k1, k2) -> k1));
        // Rows are keyed by their id string, and duplicate ids keep the first map, so each
        // existing row is updated at most once.
        DynamicObject evalContentObj = this.getEvalContentByView();
        DynamicObjectCollection evalObjPerDyObjColl = evalContentObj.getDynamicObjectCollection("objinfopersubentry");
        // 原有的外部信息 更新值（更新被测评对象）
        List<String> outerList = this.getOuterExistList();
        // Returned ids matching existing content rows update those rows in place instead of adding
        // new ones.
        List<Long> removeFromCacheEvalObjIdList = Lists.newArrayList();
        List<String> noRepeatAddEvalObjId = Lists.newArrayList();
        // Every content row is checked, including rows hidden as deleted, so a returned id can
        // bring back a deleted outer person.
        for (DynamicObject curEvalObjRow : evalObjPerDyObjColl) {
            String curEvalObjIdStr = curEvalObjRow.getString("id");
            Map<String, String> newOuterRowMap = outDataIdMap.get(curEvalObjIdStr);
            if (newOuterRowMap != null) {
                // 如果不存在列表中 则需要删除缓存中的delete
                if (!outerList.contains(curEvalObjIdStr)) {
                    // A matched row missing from the snapshot taken when the form opened was not
                    // on the grid then, so its id is removed from the delete cache to restore it.
                    removeFromCacheEvalObjIdList.add(curEvalObjRow.getLong("id"));
                }
                // Matched ids are recorded as strings, the same type as the returned ids they are
                // compared with below.
                noRepeatAddEvalObjId.add(curEvalObjIdStr);
                this.setOuterRowVal(curEvalObjRow, newOuterRowMap);
            }
        }
        String evalContentIdStr = (String) this.getView().getFormShowParameter().getCustomParam("evalContentId");
        // The restore uses the evalContentId parameter as the cache key, so it must parse as a
        // long.
        this.getCacheHelper().removeDeleteEvalObjIdIfExist(removeFromCacheEvalObjIdList, Long.parseLong(evalContentIdStr));
        // Restored rows are moved to the end and renumbered from 1, as in depEmpSetMode.
        this.refreshSeq(removeFromCacheEvalObjIdList);
        // New outer persons are numbered after the current size, starting at size+1 because of the
        // pre-increment below.
        int seqInit = evalObjPerDyObjColl.size();
        for (Map<String, String> outDataRow : outerData) {
            String outerEntryId = outDataRow.get("id");
            if (noRepeatAddEvalObjId.contains(outerEntryId)) {
                continue;
            }
            DynamicObject newEvalObj = evalObjPerDyObjColl.addNew();
            this.setOuterRowVal(newEvalObj, outDataRow);
            // New outer rows keep the id chosen by the outer-person form, which must therefore be
            // a numeric string for Long.parseLong.
            newEvalObj.set("id", Long.parseLong(outDataRow.get("id")));
            seqInit++;
            newEvalObj.set("seq", seqInit);
        }
        // Here the form action is sent before the parent entry is refreshed, the reverse of the
        // order used in depEmpSetMode.
        this.getView().sendFormAction(this.getView().getParentView());
        this.getView().getParentView().updateView("objinfopersubentry");
        this.getView().updateView();
    }

    /**
     * Reads the outer-row snapshot written by afterDoOperation; the JSON is turned back into a raw
     * list of id strings.
     */
    @SuppressWarnings("unchecked")
    private List<String> getOuterExistList() {
        String outerStr = this.getView().getPageCache().get("existOuter");
        // With no snapshot, for example when the form was opened another way, an empty list makes
        // every matched row count as restored.
        if (StringUtils.isNotBlank(outerStr)) {
            return SerializationUtils.fromJsonString(outerStr, List.class);
        }
        return Collections.emptyList();
    }

    /**
     * 组织设置返回值
     *
     * @param closedCallBackEvent 回调事件
     */
    private void orgSetMode(ClosedCallBackEvent closedCallBackEvent) {
        // The organisation F7 returns administrative organisation IDs as primary keys, cast to
        // Long.
        final ListSelectedRowCollection returnData = (ListSelectedRowCollection) closedCallBackEvent.getReturnData();
        List<Long> selAdminOrgIdList =
                returnData.stream().map(row -> (Long) row.getPrimaryKeyValue()).collect(Collectors.toList());
        // Organisation details are loaded for all selections in one call, keyed by organisation
        // id; only organisations in this map can be added below.
        Map<Long, DynamicObject> adminOrgMap = adminQueryService.adminOrgInfoQuery(selAdminOrgIdList);
        DynamicObject evalContentObj = this.getEvalContentByView();
        // Parent organisations are queried from the loaded details, and their names feed the
        // parent organisation column.
        Map<Long, DynamicObject> parentAdminOrgInfo = adminQueryService.adminOrgParentInfoQuery(adminOrgMap);
        // The name map is keyed by parent id, which matches the parentorg.sourcevid read for each
        // new row below.
        Map<Long, Object> parentAdminOrgNameMap = getParentAdminOrgNameMap(parentAdminOrgInfo);
        // 获取新添加之前的数据
        DynamicObjectCollection evalObjOrgDyObjColl = evalContentObj.getDynamicObjectCollection("objinfoorgsubentry");
        // 若已有的组织和新增的重合 不重复新增 但是要删除已存在的删除信息
        List<Long> removeFromCacheEvalObjIdList = Lists.newArrayList();
        List<Long> noRepeatAddEvalObjId = Lists.newArrayList();
        // Rows are matched by admorg_id, the id of the referenced organisation; a match is
        // restored and its organisation is not added again.
        for (DynamicObject evalObjContent : evalObjOrgDyObjColl) {
            long adminOrgId = evalObjContent.getLong("admorg_id");
            long evalObjId = evalObjContent.getLong("id");
            // The selection list is searched linearly for each row; both lists hold Long IDs, so
            // matching is by value.
            if (selAdminOrgIdList.contains(adminOrgId)) {
                removeFromCacheEvalObjIdList.add(evalObjId);
                noRepeatAddEvalObjId.add(adminOrgId);
            }
        }
        String evalContentIdStr = (String) this.getView().getFormShowParameter().getCustomParam("evalContentId");
        // Restored organisation rows are removed from the delete cache by the evalContentId
        // parameter.
        this.getCacheHelper().removeDeleteEvalObjIdIfExist(removeFromCacheEvalObjIdList, Long.parseLong(evalContentIdStr));
        this.refreshSeq(removeFromCacheEvalObjIdList);
        // As in the person paths, new organisation rows start at size+1 because the counter is
        // pre-incremented.
        int seqInit = evalObjOrgDyObjColl.size();
        for (Map.Entry<Long, DynamicObject> adminOrgEntry : adminOrgMap.entrySet()) {
            long adminOrgId = adminOrgEntry.getKey();
            // Organisations already in the entry are skipped, so selecting a listed organisation
            // only restores it.
            if (noRepeatAddEvalObjId.contains(adminOrgId)) {
                continue;
            }
            DynamicObject adminOrgInfo = adminOrgEntry.getValue();
            DynamicObject newEvalObj = evalObjOrgDyObjColl.addNew();
            newEvalObj.set("orgnumber", adminOrgInfo.get("number"));
            newEvalObj.set("orgname", adminOrgInfo.get("name"));
            newEvalObj.set("institutionaltype", adminOrgInfo.get("adminorgtype.name"));
            // The parent column is filled only when the organisation has a parent; a parent
            // missing from the name map leaves the column null.
            if (adminOrgInfo.get("parentorg") != null) {
                newEvalObj.set("parmanageorg", parentAdminOrgNameMap.get((Long) adminOrgInfo.get("parentorg.sourcevid")));
            }
            newEvalObj.set("registerdate", adminOrgInfo.get("establishmentdate"));
            newEvalObj.set("subcompany", adminOrgInfo.get("belongcompany.name"));
            // admorg takes an empty haos_adminorghrf7 object that carries only the id, enough to
            // act as a reference without loading the organisation.
            newEvalObj.set("admorg", getDObyTypeAndId("haos_adminorghrf7", adminOrgId));
            newEvalObj.set("id", ID.genLongId());
            // Each new organisation row gets a generated id and the next seq, which stays in the
            // current numbering.
            newEvalObj.set("seq", ++seqInit);
        }
        // The parent's organisation entry is refreshed so that its content object shows the added
        // rows.
        this.getView().sendFormAction(this.getView().getParentView());
        this.getView().getParentView().updateView("objinfoorgsubentry");
        this.getView().updateView();
    }

    /**
     * Copies an outer-person map onto a row, so updated and newly added outer persons use the same
     * mapping and are both marked with data source "2".
     */
    private void setOuterRowVal(DynamicObject newEvalObj, Map<String, String> outDataRow) {
        newEvalObj.set("pername", outDataRow.get("name"));
        newEvalObj.set("telephone", outDataRow.get("telephone"));
        newEvalObj.set("email", outDataRow.get("email"));
        newEvalObj.set("percompany", outDataRow.get("company"));
        newEvalObj.set("peradminorg", outDataRow.get("adminorg"));
        newEvalObj.set("perposition", outDataRow.get("position"));
        newEvalObj.set("perjob", outDataRow.get("job"));
        newEvalObj.set("perdatasource", "2");
    }

    /**
     * Builds a department-employee F7 that leaves out inner persons already listed, applies the
     * data rule, and limits cadre scenarios to people with current appoint and remove records.
     */
    @Deprecated
    private void showDepempF7() {
        final ListShowParameter showListForm = ShowFormHelper.createShowListForm("hrpi_depempf7querylist", true);
        showListForm.setFormId("hrpi_depemptreelistf7");
        showListForm.setShowApproved(false);
        showListForm.setCustomParam("showeffect", "0");
        showListForm.setShowUsed(true);
        showListForm.setCustomParam("nameKey", "person.name");
        showListForm.setCustomParam("numberKey", "person.number");
        showListForm.setCloseCallBack(new CloseCallBack(this, "addinnerperson"));
        final DynamicObjectCollection personEntryEntity = this.getModel().getEntryEntity("personentryentity");
        // The exclusion is built only when the grid has rows; rows with datasources "1" are the
        // inner persons to leave out.
        if (!personEntryEntity.isEmpty()) {
            List<DynamicObject> insiders = personEntryEntity.stream()
                    .filter(dynamicObject -> dynamicObject.get("datasources").equals("1"))
                    .collect(Collectors.toList());

            List<Long> depempIds = new ArrayList<>(personEntryEntity.size());
            insiders.forEach(entity -> depempIds.add(entity.getLong("depempId")));
            log.info("EvalTrackObjectSetPlugin.afterDoOperation.showDepempF7 depempIds:{}", depempIds);
            if (depempIds.size() != 0) {
                // Listed depempId values are filtered out of the F7 so the same person cannot be
                // picked twice.
                QFilter existDepempId = new QFilter("id", "not in", depempIds);
                showListForm.getListFilterParameter().getQFilters().add(existDepempId);
            }
        }

        // The data-rule filter on adminorg limits the list to organisations the user may see; with
        // no rule, no filter is added.
        QFilter matchDataRule = EvalTaskSetObHelper.matchDataRule("adminorg", this.getView());
        log.info("EvalTrackObjectSetPlugin.afterDoOperation.showDepempF7 matchDataRule:{}", matchDataRule);
        if (matchDataRule != null) {
            showListForm.getListFilterParameter().getQFilters().add(matchDataRule);
        }

        // Only records whose businessstatus is "1" are offered, and the same filter is reused for
        // the appoint and remove query below.
        QFilter businessstatusFilter = new QFilter("businessstatus", "=", "1");
        showListForm.getListFilterParameter().getQFilters().add(businessstatusFilter);
        // 干部监督或干部考核时，只能选择任免关系中生效的人员
        DynamicObject evalscen = (DynamicObject) this.getView().getParentView().getModel().getValue("evalscen");
        // The category name is compared with localised text, so the match uses the resource text
        // of the current language.
        String catName = evalscen.getString("evalscencat.name");
        log.info("EvalTrackObjectSetPlugin.afterDoOperation.showDepempF7 catName:{}", catName);
        if (HRStringUtils.isNotEmpty(catName)) {
            // Only the two cadre scenario categories narrow the list further; other categories
            // keep the general filters.
            if (catName.equals(ResManager.loadKDString("干部监督", "EvalObjectSetPlugin_9",
                    "sihc-soeem-formplugin")) || catName.equals(ResManager.loadKDString("干部考核",
                    "EvalObjectSetPlugin_10", "sihc-soeem-formplugin"))) {
                QFilter currentFilter = new QFilter("iscurrentversion", "=", "1");
                QFilter datastatusFilter = new QFilter("datastatus", "in", new String[]{"0", "1"});
                QFilter[] filters = new QFilter[]{currentFilter, businessstatusFilter,
                        datastatusFilter};
                // Current appoint and remove records with datastatus "0" or "1" give the employee
                // IDs allowed in the F7.
                DynamicObject[] people =
                        APPOINTREMOVERL_HELPER.query("person.id,employee.id", filters);
                List<Long> personList = new ArrayList<>(people.length);
                for (DynamicObject personDot : people) {
                    if (!HRObjectUtils.isEmpty(personDot.get("employee.id"))) {
                        personList.add(personDot.getLong("employee.id"));
                    }
                }
                // The F7 is limited to employees with such a record; empty employee references are
                // skipped above.
                QFilter appoinPersonFilter = new QFilter("employee", "in", personList);
                log.info("EvalTrackObjectSetPlugin.afterDoOperation.showDepempF7 appoinPersonFilter:{}", appoinPersonFilter);
                showListForm.getListFilterParameter().getQFilters().add(appoinPersonFilter);
            }
        }
        this.getView().showForm(showListForm);
    }

    /**
     * Opens the modal organisation selector whose callback id orgentryentity leads to orgSetMode.
     */
    private void showOrgGroupF7() {
        final ListShowParameter listShowParameter =
                ShowFormHelper.createShowListForm("haos_adminorghrf7", true);
        listShowParameter.getOpenStyle().setShowType(ShowType.Modal);
        listShowParameter.setCloseCallBack(new CloseCallBack(this, "orgentryentity"));
        listShowParameter.setShowUsed(true);
        // Only organisations whose status equals "C" are listed.
        listShowParameter.getListFilterParameter().getQFilters().add(new QFilter("status", "=", "C"));
        DynamicObjectCollection admorgEntity = this.getModel().getEntryEntity("orgentryentity");
        List<Long> excludeParam = new ArrayList<>(admorgEntity.size());
        // Organisations already in the grid are collected by their admorg id and excluded, so they
        // cannot be picked twice.
        admorgEntity.forEach(entity -> excludeParam.add(entity.getLong("admorg")));
        log.info("EvalTrackObjectSetPlugin.afterDoOperation.showOrgGroupF7 excludeParam:{}", excludeParam);
        // When the grid is empty the exclusion list is empty, and the not-in filter is still
        // added.
        QFilter qFilter = new QFilter("id", "not in", excludeParam);
        listShowParameter.getListFilterParameter().getQFilters().add(qFilter);
        // The data rule applies on the organisation id itself here, while the person selectors
        // apply it on adminorg.
        QFilter matchDataRule = EvalTaskSetObHelper.matchDataRule("id", this.getView());
        log.info("EvalTrackObjectSetPlugin.afterDoOperation.showDepempF7 matchDataRule:{}", matchDataRule);
        if (matchDataRule != null) {
            listShowParameter.getListFilterParameter().getQFilters().add(matchDataRule);
        }
        this.getView().showForm(listShowParameter);
    }

    /**
     * Moves re-added rows of the entry chosen by getEvalObjTypeKey to the end and renumbers the
     * whole entry from 1.
     */
    private void refreshSeq(List<Long> removeFromCacheEvalObjIdList) {
        DynamicObject evalContentByView = this.getEvalContentByView();
        DynamicObjectCollection evalObjColl =
                evalContentByView.getDynamicObjectCollection(this.getEvalObjTypeKey());
        List<DynamicObject> reAddEvalObjList = evalObjColl.stream()
                .filter(obj -> removeFromCacheEvalObjIdList.contains(obj.getLong("id"))).collect(Collectors.toList());
        if (CollectionUtils.isEmpty(reAddEvalObjList)) {
            return;
        }
        // Re-added rows are numbered from size+1 upward, which puts them after rows numbered from
        // 0 or 1 to size.
        int initSeq = evalObjColl.size() + 1;
        for (DynamicObject reAddEvalObj : reAddEvalObjList) {
            // 重新加入的对象排到末尾
            reAddEvalObj.set("seq", initSeq++);
        }
        // For example, rows A, B, C with seq 0, 1, 2 and B re-added: B gets 4, the sort gives A,
        // C, B, and the renumbering gives 1, 2, 3.
        List<DynamicObject> reSortEvalObjList =
                evalObjColl.stream().sorted(Comparator.comparing(obj -> obj.getInt("seq"))).collect(Collectors.toList());
        for (int newSeq = 0; newSeq < reSortEvalObjList.size(); newSeq++) {
            // This overload numbers from 1, while refreshSeq on a collection numbers from 0.
            reSortEvalObjList.get(newSeq).set("seq", newSeq + 1);
        }
    }

    /**
     * 获取上级行政组织
     *
     * @param parentAdminOrgInfo 行政组织对象
     * @return 上级行政组织名 k1 行政组织id k2 行政组织name
     */
    private static Map<Long, Object> getParentAdminOrgNameMap(Map<Long, DynamicObject> parentAdminOrgInfo) {
        // Keys each parent organisation by its id and uses its localised name for the current
        // language; a missing name becomes an empty string, and a duplicate id keeps the first
        // name.
        return parentAdminOrgInfo.values().stream().collect(Collectors.toMap(adminOrgInfo -> (Long) (adminOrgInfo.get("id")), adminOrgInfo -> {
            Object name = adminOrgInfo.getLocaleString("name").getLocaleValue();
            if (name == null) {
                return "";
            }
            return name;
        }, (k1, k2) -> k1));
    }

    /**
     * Creates an empty entity of the given type with only its id set, so it can be stored in a
     * reference field without loading the record.
     */
    private static DynamicObject getDObyTypeAndId(String type, Long id) {
        DynamicObject typeDO = HRBaseServiceHelper.create(type).generateEmptyDynamicObject();
        typeDO.set("id", id);
        return typeDO;
    }

    /**
     * Opens the employee-position F7 with callback id addinnerperson; isPrimary adds the
     * primary-assignment filters, and cadre scenarios replace the normal filters with the cadre
     * file list.
     */
    private void showEmpposf7F7(boolean isPrimary) {
        final ListShowParameter showListForm =
                ShowFormHelper.createShowListForm("hrpi_empposf7querylist", true);
        showListForm.setFormId("hrpi_empposquerylistf7");
        showListForm.setShowApproved(false);
        showListForm.setCustomParam("showeffect", "0");
        showListForm.setShowUsed(true);
        showListForm.setCustomParam("nameKey", "employee.name");
        showListForm.setCustomParam("numberKey", "employee.empnumber");
        showListForm.setCloseCallBack(new CloseCallBack(this, "addinnerperson"));
        final DynamicObjectCollection personEntryEntity =
                this.getModel().getEntryEntity("personentryentity");
        // Inner persons already listed are excluded by their empposorgrelid, the same id
        // depEmpSetMode uses for matching.
        if (!personEntryEntity.isEmpty()) {
            List<DynamicObject> insiders = personEntryEntity.stream()
                    .filter(dynamicObject -> dynamicObject.get("datasources").equals("1"))
                    .collect(Collectors.toList());

            List<Long> empposorgrelids = new ArrayList<>(personEntryEntity.size());
            insiders.forEach(entity -> empposorgrelids.add(entity.getLong("empposorgrelid")));
            log.info("AnonAdjustPopEvalObjPlugin.afterDoOperation.showDepempF7 empposorgrelids:{}",
                    empposorgrelids);
            if (!empposorgrelids.isEmpty()) {
                // The not-in filter is added only when there is something to exclude.
                QFilter existEmpposId = new QFilter("id", "not in", empposorgrelids);
                showListForm.getListFilterParameter().getQFilters().add(existEmpposId);
            }
        }

        // The data rule limits the list by adminorg; without a rule, all permitted records stay.
        QFilter matchDataRule = EvalTaskSetObHelper.matchDataRule("adminorg", this.getView());
        log.info("AnonAdjustPopEvalObjPlugin.afterDoOperation.showDepempF7 matchDataRule:{}", matchDataRule);
        if (matchDataRule != null) {
            showListForm.getListFilterParameter().getQFilters().add(matchDataRule);
        }

        // 获取干部监督/考核
        DynamicObject evalscen = (DynamicObject) this.getView().getParentView().getModel().getValue("evalscen");
        // The scenario comes from the parent view's evalscen field, which must hold a value
        // because getString is called on it directly.
        String catName = evalscen.getString("evalscencat.name");
        log.info("AnonAdjustPopEvalObjPlugin.afterDoOperation.showDepempF7 catName:{}", catName);
        // In the two cadre scenario categories the list is limited to positions found in the cadre
        // file, and the general employment filters in the else branch are skipped.
        if (HRStringUtils.isNotEmpty(catName) && (catName.equals(ResManager.loadKDString("干部监督",
                "EvalObjectSetPlugin_9", "sihc-soeem-formplugin")) || catName.equals(ResManager.loadKDString("干部考核",
                "EvalObjectSetPlugin_10", "sihc-soeem-formplugin")))) {
            QFilter currentFilter = new QFilter("iscurrentversion", "=", "1");
            QFilter datastatusFilter = new QFilter("businessstatus", "=", "1");
            QFilter[] filters = new QFilter[]{currentFilter, datastatusFilter};
            // 从干部档案中获取任职经历
            DynamicObject[] people = new HRBaseServiceHelper("soebs_cadrefile").load("empposorgrel.id", filters);
            List<Long> personList = Lists.newArrayListWithExpectedSize(10);
            // Current cadre file records with businessstatus "1" give the allowed empposorgrel
            // IDs; records without one are skipped.
            for (DynamicObject personDot : people) {
                if (!HRObjectUtils.isEmpty(personDot.get("empposorgrel.id"))) {
                    personList.add(personDot.getLong("empposorgrel.id"));
                }
            }
            // The F7 is limited by position id to those cadre positions.
            QFilter appoinPersonFilter = new QFilter("id", "in", personList);
            log.info("AnonAdjustPopEvalObjPlugin.afterDoOperation.showDepempF7 appoinPersonFilter:{}",
                    appoinPersonFilter);
            showListForm.getListFilterParameter().getQFilters().add(appoinPersonFilter);
        } else {
            // Outside cadre scenarios the F7 is limited to current, hired and active assignments;
            // the primary flag is compared as the char '1' or '0'.
            QFilter primaryassignmentFilter =
                    new QFilter("hrpi_assignment.primaryassignment.isprimary", "=", isPrimary ? '1' : '0');
            QFilter iscurrentversionFilter =
                    new QFilter("hrpi_empentrel.iscurrentdata", "=", "1");
            QFilter ishiredFilter =
                    new QFilter("hrpi_empentrel.laborrelstatus.ishired", "=", "1");
            QFilter postypeQFilter = new QFilter("postype.id", "=", 1010L);
            QFilter isprimary = new QFilter("isprimary", "=", '1');
            //任期结束日期
            QFilter enddate = new QFilter("enddate", ">=", SoeemDateUtils.getLocalDate());
            QFilter isquitassignment = new QFilter("isquitassignment", "=", '0');

            QFilter islatestrecord = new QFilter("islatestrecord", "=", '1');
            // Primary-assignment, position-type and isprimary filters apply only for the
            // inner-person button; the all-assignments path leaves them out.
            if (isPrimary) {
                showListForm.getListFilterParameter().getQFilters()
                        .addAll(Arrays.asList(primaryassignmentFilter, postypeQFilter,
                                isprimary));
            }
            // These apply on both paths: current employment relation, hired status, an end date
            // not before today, no quit assignment, and the latest record.
            showListForm.getListFilterParameter().getQFilters()
                    .addAll(Arrays.asList(iscurrentversionFilter, ishiredFilter, enddate,
                            isquitassignment, islatestrecord));
            // Assignments whose assignmentstatus is "2" are always excluded from the non-cadre
            // list.
            showListForm.getListFilterParameter().getQFilters()
                    .add(new QFilter("hrpi_assignment.assignmentstatus", "!=", "2"));
        }
        // The F7 opens with all filters added above, and its result returns through closedCallBack
        // to depEmpSetMode.
        this.getView().showForm(showListForm);
    }
}
