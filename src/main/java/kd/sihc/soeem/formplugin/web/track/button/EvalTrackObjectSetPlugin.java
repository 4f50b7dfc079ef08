/*
 * Shows and edits the people or organizations being evaluated for one content row of a tracking
 * assessment, as a child dialog of the task form. When bound, it finds the parent's content row
 * named by the custom parameter contententryentityid. It then picks the person or organization
 * layout and fills the grid from that row's sub-entries, each with a completed/total progress.
 * Adding runs through platform operations that open selection lists; their close callbacks rebuild
 * both this grid and the parent's sub-entry. Deleting is checked in beforeDoOperation, confirmed
 * by the user, then checked again in confirmCallBack against stored sub-tasks and evaluator
 * records before the sub-entries and evaluator relations are pruned. Every change to the parent
 * row is followed by updateView and sendFormAction on the parent view so the parent page shows it.
 */
package kd.sihc.soeem.formplugin.web.track.button;

import com.google.common.collect.Lists;
import com.google.common.collect.Sets;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.EventObject;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.StringJoiner;
import java.util.function.Function;
import java.util.stream.Collectors;

import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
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
import kd.bos.orm.util.CollectionUtils;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.business.servicehelper.HRMServiceHelper;
import kd.hr.hbp.common.util.HRDynamicObjectUtils;
import kd.hr.hbp.common.util.HRObjectUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.formplugin.web.HRDynamicFormBasePlugin;
import kd.hrmp.bes.business.domain.evalsubtask.EvalTaskSetObHelper;
import kd.hrmp.bes.business.domain.evalsubtask.TrackDomainServiceImpl;
import kd.sihc.soebs.business.infrastructure.client.IAppointRemoveRelWrapperService;
import kd.sihc.soebs.business.infrastructure.client.IEmployeeWrapperService;
import kd.sihc.soebs.business.infrastructure.client.IEmpposorgrelWrapperService;
import kd.sihc.soeem.business.domain.evalindicator.TaskAddevalIndicatorHelper;
import kd.sihc.soeem.business.domain.setindicator.EvalTaskSetIndicatorHelper;
import kd.sihc.soeem.common.constants.task.EvalObjectSetConstants;
import kd.sihc.soeem.common.utils.SoeemDateUtils;
import kd.sihc.soeem.formplugin.web.task.cont.EvalContentCommonPlugin;

/**
 * @description: 考核计划任务/执行，跟踪考核，被测评对象设置
 */
public final class EvalTrackObjectSetPlugin
    extends HRDynamicFormBasePlugin implements EvalContentCommonPlugin, EvalObjectSetConstants {

    /**
     * Shared domain service used only in beforeBindData to read each evaluated object's stored
     * progress string, keyed by sub-entry row id. Person rows and organization rows use separate
     * queries.
     */
    private static final TrackDomainServiceImpl TRACK_DOMAIN_SERVICE = new TrackDomainServiceImpl();

    /**
     * Helper over hrpi_appointremoverel, read only by showDepempF7 to collect the employee ids of
     * current appointment records when the scenario category is one of the cadre categories.
     */
    private static final HRBaseServiceHelper APPOINTREMOVERL_HELPER = new HRBaseServiceHelper("hrpi_appointremoverel");

    /**
     * Helper over bes_evalsubtask. confirmCallBack loads the sub-tasks linked to the rows chosen
     * for deletion, and any sub-task whose taskstatus is not "B" blocks the whole deletion.
     */
    private static final HRBaseServiceHelper SUB_TASK_HELPER = new HRBaseServiceHelper("bes_evalsubtask");

    /**
     * Helper over bes_trackevaluatorreal, queried by inner evaluator id or outsider entry id
     * together with taskcontentid. A record with a non-zero completeevalnum marks an evaluator who
     * has already evaluated, and that blocks deleting the objects they evaluate.
     */
    private static final HRBaseServiceHelper TRACK_EVALUATOR_REAL_HELPER = new HRBaseServiceHelper(
        "bes_trackevaluatorreal");

    /**
     * Per-instance scratch list. outerSetMode and depempSetMode copy the current person grid rows
     * into it before clearing the grid, replay those rows into the new grid rows, and clear the
     * list at the end. It must therefore be empty whenever either callback starts.
     */
    private List<DynamicObject> evalObjInfos = new ArrayList<>(10);

    /**
     * Same role as evalObjInfos for the organization grid; orgSetMode fills it and clears it.
     */
    private List<DynamicObject> orgObjInfos = new ArrayList<>(10);

    /**
     * Progress column of the organization grid. Like the person column, it holds either "0" or a
     * "completed/total" string such as "2/5".
     */
    private static final String EVALORGPROGRESS = "evalorgprogress";

    /**
     * 个人-跟踪考核进度
     */
    private static final String EVALPROGRESS = "evalprogress";
    /**
     * 有特定测评人flex
     */
    private static final String FLEXPANELAP = "flexpanelap";

    /**
     * Field on the parent content row. The value "20" makes beforeBindData show only the
     * no-specific-evaluator panel and stop before either grid is filled.
     */
    private static final String SPECIFICEVALUATOR = "specificevaluator";

    /**
     * 组织-工具栏
     */
    private static final String ADVCONAP_2 = "advconap2";

    /**
     * 个人-工具栏
     */
    private static final String ADVCONAP_1 = "advconap1";

    /**
     * 无特定测评人flex
     */
    private static final String NOSPECIFICEVALUATORFLEX = "nospecificevaluatorflex";

    private static final Log LOG = LogFactory.getLog(EvalTrackObjectSetPlugin.class);

    /**
     * Fills the grid before the form binds, so the values set here are what the user first sees.
     * Nothing happens unless contententryentityid is present. That id is used twice: to find the
     * matching row in the parent's contententryentity for its type fields, and to fetch the row
     * through EvalTaskSetIndicatorHelper for its sub-entries.
     */
    @Override
    public void beforeBindData(EventObject e) {
        super.beforeBindData(e);
        Object customParam = this.getView().getFormShowParameter().getCustomParam("contententryentityid");
        if (!HRObjectUtils.isEmpty(customParam)) {
            // 设置点击“查看”按钮或者双击一条被测评对象进去的时候页面元素适配
            OperationStatus status = this.getView().getFormShowParameter().getStatus();
            // In VIEW status both toolbars are hidden, so the add and delete operations can't be
            // started from this dialog. Any other status shows them.
            if (status == OperationStatus.VIEW) {
                this.getView().setVisible(Boolean.FALSE, new String[] {"advcontoolbarap1", "advcontoolbarap2"});
            } else {
                this.getView().setVisible(Boolean.TRUE, new String[] {"advcontoolbarap1", "advcontoolbarap2"});
            }
            // The parameter is parsed as a long, so a non-numeric value throws
            // NumberFormatException and the form fails to load.
            long contentId = Long.parseLong(customParam.toString());
            IFormView parentView = this.getView().getParentView();
            DynamicObjectCollection content = parentView.getModel().getEntryEntity("contententryentity");
            // entryRowEntity supplies objinfopersubentry, objinfoorgsubentry and
            // evaluatorrealsubentry. This method only reads from it and never writes to it.
            DynamicObject entryRowEntity = EvalTaskSetIndicatorHelper.getContentEntryRowEntity(parentView, contentId);
            assert entryRowEntity != null;
            // Only the content row whose id equals contentId configures the form. If none matches,
            // the panels and grids stay as they were bound.
            for (DynamicObject conDot : content) {
                if (conDot.getLong("id") == contentId) {
                    DynamicObjectCollection discontent = conDot.getDynamicObjectCollection("discontent");
                    LOG.info("EvalTrackObjectSetPlugin.beforeBindData discontent:{}", discontent);
                    DynamicObjectCollection objinfoperpanel = entryRowEntity.getDynamicObjectCollection("objinfopersubentry");
                    DynamicObjectCollection objinfoorgpanel = entryRowEntity.getDynamicObjectCollection("objinfoorgsubentry");
                    String specificevaluator = conDot.getString(SPECIFICEVALUATOR);
                    // A specificevaluator of "20" takes priority over the evaluated object type.
                    // The form shows only NOSPECIFICEVALUATORFLEX and returns before any grid is
                    // filled.
                    if (HRObjectUtils.equals(specificevaluator, "20")) {
                        this.getView().setVisible(false, new String[] {FLEXPANELAP});
                        this.getView().setVisible(false, new String[] {ADVCONAP_2});
                        this.getView().setVisible(false, new String[] {ADVCONAP_1});
                        this.getView().setVisible(true, new String[] {NOSPECIFICEVALUATORFLEX});
                        return;
                    }
                    // evaledobjtype "10" selects the person layout and "20" the organization
                    // layout. Any other value leaves the panels and grids untouched, and a null
                    // value would throw here.
                    if (conDot.getString("evaledobjtype").equals("10")) {
                        this.getView().setVisible(false, new String[] {NOSPECIFICEVALUATORFLEX});
                        this.getView().setVisible(false, new String[] {ADVCONAP_2});
                        this.getView().setVisible(true, new String[] {ADVCONAP_1});
                        // With no person sub-entry rows, the grid is left as bound rather than
                        // cleared.
                        if (!objinfoperpanel.isEmpty()) {
                            // Rows are written in ascending seq order so the grid matches the
                            // saved sub-entry order. The progress query below uses the unsorted
                            // ids because it only needs the set of ids.
                            List<DynamicObject> objinfoperList = objinfoperpanel.stream().sorted(Comparator.comparing(seqItem -> seqItem.getLong("seq")))
                                .collect(Collectors.toList());
                            int index = 0;
                            // Existing rows are removed and exactly one blank row is created per
                            // sub-entry row. The index then runs from 0 to size-1, so each
                            // setValue lands on its own row.
                            this.getModel().deleteEntryData("personentryentity");
                            this.getModel().batchCreateNewEntryRow("personentryentity", objinfoperpanel.size());
                            List<Long> foperIdsList = objinfoperpanel.stream().map(dynamicObject -> dynamicObject.getLong("id"))
                                .collect(Collectors.toList());
                            Map<Long, String> evalProgressMap = TRACK_DOMAIN_SERVICE.queryEvalProgressPer(foperIdsList);
                            for (DynamicObject foperDot : objinfoperList) {
                                this.getModel().setValue("headsculpture", foperDot.getString("headsculpture"), index);
                                this.getModel().setValue("number", foperDot.getString("pernumber"), index);
                                this.getModel().setValue("name", foperDot.getString("pername"), index);
                                this.getModel().setValue("telephone", foperDot.getString("telephone"), index);
                                this.getModel().setValue("email", foperDot.getString("email"), index);
                                this.getModel().setValue("gender", foperDot.getString("gender"), index);
                                this.getModel().setValue("birthday", foperDot.getDate("birthday"), index);
                                this.getModel().setValue("age", foperDot.getString("age"), index);
                                this.getModel().setValue("company", foperDot.getString("percompany"), index);
                                this.getModel().setValue("adminorg", foperDot.getString("peradminorg"), index);
                                this.getModel().setValue("position", foperDot.getString("perposition"), index);
                                this.getModel().setValue("job", foperDot.getString("perjob"), index);
                                this.getModel().setValue("datasources", foperDot.getString("perdatasource"), index);
                                this.getModel().setValue("cadrecategory", foperDot.getString("cadrecategory"), index);
                                // empposorgrelid and id are carried into the grid because deletion
                                // maps grid rows back to sub-entry rows with them. id finds the
                                // sub-tasks and evaluator relations, and empposorgrelid lets
                                // internal people keep their old ids when the sub-entry is
                                // rebuilt.
                                this.getModel().setValue("empposorgrelid", foperDot.get("empposorgrelid"), index);
                                this.getModel().setValue("id", foperDot.get("id"), index);
                                // 被测评者关联测评人不为空，测评进度默认值0
                                String evalprogress = evalProgressMap.get(foperDot.getLong("id"));
                                DynamicObjectCollection evaluatorrealsubentry = entryRowEntity.getDynamicObjectCollection("evaluatorrealsubentry");
                                int evaluatorTotal = 0;
                                String completed = "0";
                                if (!HRObjectUtils.equals("0", evalprogress) && HRStringUtils.isNotEmpty(evalprogress)) {
                                    String[] split = evalprogress.split("/");
                                    completed = split[0];
                                }
                                int evaluatorNowCount = 0;
                                // The total is summed over every evaluator relation row whose
                                // evaledobj equals this object's id. Each inner evaluator counts
                                // as one, and each comma-separated id in outevaluator_tag counts
                                // as one. Example: a row with 2 inner evaluators and the tag
                                // "11,12" gives 4.
                                for (DynamicObject evaluatorReal : evaluatorrealsubentry) {
                                    if (foperDot.getLong("id") == evaluatorReal.getLong("evaledobj")) {
                                        DynamicObjectCollection innerEvaluatorCol = evaluatorReal.getDynamicObjectCollection("inevaluator");
                                        evaluatorNowCount += innerEvaluatorCol.size();
                                        String evaluatorRealString = evaluatorReal.getString("outevaluator_tag");
                                        evaluatorTotal += innerEvaluatorCol.size();
                                        if (!HRStringUtils.isEmpty(evaluatorRealString)) {
                                            String[] outerIds = evaluatorRealString.split(",");
                                            evaluatorTotal += outerIds.length;
                                            evaluatorNowCount += outerIds.length;
                                        }
                                    }
                                }
                                // The displayed progress is the stored completed count over the
                                // freshly counted total. A stored "3/5" with 4 current evaluators
                                // shows "3/4". An object with no evaluator relation shows "0"
                                // whatever was stored.
                                if (evaluatorNowCount == 0) {
                                    this.getModel().setValue(EVALPROGRESS, "0", index);
                                    // 配置的测评关系为空，进度展示为0
                                } else if (evaluatorTotal != 0) {
                                    String evalSchedule = completed + "/" + evaluatorTotal;
                                    this.getModel().setValue(EVALPROGRESS, evalSchedule, index);
                                    // 总的对象不为0，直接设置已完成/总的对象
                                } else if (!HRObjectUtils.equals(evalprogress, "0")
                                    && !HRStringUtils.isEmpty(evalprogress)) {
                                    this.getModel().setValue(EVALPROGRESS, evalprogress, index);
                                    // 获取是最新的测评进度
                                } else {
                                    this.getModel().setValue(EVALPROGRESS, "0", index);
                                }
                                index++;
                            }
                            // One refresh after the loop sends all refilled rows to the client.
                            this.getView().updateView("personentryentity");
                        }
                    } else if (conDot.getString("evaledobjtype").equals("20")) {
                        this.getView().setVisible(false, new String[] {NOSPECIFICEVALUATORFLEX});
                        this.getView().setVisible(true, new String[] {ADVCONAP_2});
                        this.getView().setVisible(false, new String[] {ADVCONAP_1});
                        // Mirrors the person branch for organizations. Rows are written in
                        // sub-entry order without sorting by seq, and the progress goes into
                        // evalorgprogress.
                        if (!objinfoorgpanel.isEmpty()) {
                            this.getModel().deleteEntryData("orgentryentity");
                            this.getModel().batchCreateNewEntryRow("orgentryentity", objinfoorgpanel.size());
                            int index = 0;
                            List<Long> foorgIdsList = objinfoorgpanel.stream().map(dynamicObject -> dynamicObject.getLong("id"))
                                .collect(Collectors.toList());
                            Map<Long, String> evalOrgProgressMap = TRACK_DOMAIN_SERVICE.queryEvalProgressOrg(foorgIdsList);
                            for (DynamicObject foorgDot : objinfoorgpanel) {
                                this.getModel().setValue("orgnumber", foorgDot.getString("orgnumber"), index);
                                this.getModel().setValue("orgname", foorgDot.getString("orgname"), index);
                                this.getModel().setValue("institutionaltype", foorgDot.getString("institutionaltype"), index);
                                this.getModel().setValue("parmanageorg", foorgDot.getString("parmanageorg"), index);
                                this.getModel().setValue("registerdate", foorgDot.getDate("registerdate"), index);
                                this.getModel().setValue("subcompany", foorgDot.getString("subcompany"), index);
                                // admorg receives the id of the referenced organization, while
                                // orgid keeps the sub-entry row id that deletion later uses to
                                // find sub-tasks and evaluator relations.
                                this.getModel().setValue("admorg", foorgDot.get("admorg.id"), index);
                                this.getModel().setValue("admorgfid", foorgDot.get("admorgfid"), index);
                                this.getModel().setValue("orgid", foorgDot.get("id"), index);
                                // 被测评者关联测评人不为空，测评进度默认值0
                                String evalprogress = evalOrgProgressMap.get(foorgDot.getLong("id"));
                                DynamicObjectCollection evaluatorrealsubentry = entryRowEntity.getDynamicObjectCollection("evaluatorrealsubentry");
                                int evaluatorTotal = 0;
                                String completed = "0";
                                // 获取已完成条数
                                if (!HRObjectUtils.equals("0", evalprogress) && HRStringUtils.isNotEmpty(evalprogress)) {
                                    String[] split = evalprogress.split("/");
                                    completed = split[0];
                                }
                                int evaluatorNowCount = 0;
                                // The relation rows are shared by persons and organizations on the
                                // same content row, so matching relies on evaledobj holding the
                                // sub-entry row id of the object.
                                for (DynamicObject evaluatorReal : evaluatorrealsubentry) {
                                    if (foorgDot.getLong("id") == evaluatorReal.getLong("evaledobj")) {
                                        DynamicObjectCollection innerEvaluatorCol = evaluatorReal.getDynamicObjectCollection("inevaluator");
                                        evaluatorNowCount += innerEvaluatorCol.size();
                                        String evaluatorRealString = evaluatorReal.getString("outevaluator_tag");
                                        evaluatorTotal += innerEvaluatorCol.size();
                                        if (!HRStringUtils.isEmpty(evaluatorRealString)) {
                                            String[] outerIds = evaluatorRealString.split(",");
                                            evaluatorTotal += outerIds.length;
                                            evaluatorNowCount += outerIds.length;
                                        }
                                    }
                                }
                                if (evaluatorNowCount == 0) {
                                    this.getModel().setValue(EVALORGPROGRESS, "0", index);
                                    // 配置的测评关系为空，进度展示为0
                                } else if (evaluatorTotal != 0) {
                                    String evalSchedule = completed + "/" + evaluatorTotal;
                                    this.getModel().setValue(EVALORGPROGRESS, evalSchedule, index);
                                    // 总的对象不为0，直接设置已完成/总的对象
                                } else if (!HRObjectUtils.equals(evalprogress, "0")
                                    && !HRStringUtils.isEmpty(evalprogress)) {
                                    this.getModel().setValue(EVALORGPROGRESS, evalprogress, index);
                                    // 获取是最新的测评进度
                                } else {
                                    this.getModel().setValue(EVALORGPROGRESS, "0", index);
                                }
                                index++;
                            }
                            this.getView().updateView("orgentryentity");
                        }
                    }
                }
            }
        }
    }

    @Override
    public void afterBindData(EventObject e) {
        // After binding, caches the evaluation body weights of every content row in the parent,
        // not only the one being edited. The parent page then holds an evalBodyInfo entry for each
        // content row that has evaluator relations.
        super.afterBindData(e);
        DynamicObjectCollection contententryentity = this.getView().getParentView().getModel().getDataEntity(true)
            .getDynamicObjectCollection("contententryentity");
        for (DynamicObject dynamicObject : contententryentity) {
            // 记录评价主体信息到缓存 evalBodyInfo
            recordEvalBodyCache(dynamicObject);
        }
    }

    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        // Intercepts two delete operations: deleteentry on the person grid and delete on the
        // organization grid. Nothing is deleted here. Each allowed case opens a confirmation and
        // cancels the operation, and the removal itself runs in confirmCallBack under the callback
        // ids close_deleteentryShowForm and close_deleteShowForm.
        super.beforeDoOperation(args);
        FormOperate formOperate = (FormOperate) args.getSource();
        String operateKey = formOperate.getOperateKey();
        if (operateKey.equals("deleteentry")) {
            DynamicObjectCollection personentryentity =
                this.getModel().getDataEntity(true)
                    .getDynamicObjectCollection("personentryentity");
            EntryGrid entryGrid = this.getControl("personentryentity");
            int[] selectRows = entryGrid.getSelectRows();
            // Selecting every row is refused so that at least one evaluated object remains. With
            // an empty grid and no selection, both counts are 0 and the same tip appears.
            if (selectRows.length == personentryentity.size()) {
                this.getView().showTipNotification(ResManager.loadKDString("请至少保留一行数据。", "EvalTrackObjectSetPlugin_13", "sihc-soeem-formplugin",
                    new Object[0]));
                args.setCancel(true);
                return;
            }
            // Every branch below returns, so only the first selected row with a non-empty progress
            // decides the outcome. Rows whose progress is empty are passed over, and if all
            // selected rows are empty the operation is neither cancelled nor confirmed here.
            for (int selectRow : selectRows) {
                DynamicObject person = personentryentity.get(selectRow);
                String evalprogress = person.getString(EVALPROGRESS);
                if (HRStringUtils.isNotEmpty(evalprogress)) {
                    // A progress string of two or more characters is read as "completed/total", so
                    // "0/4" allows deletion and "2/4" does not. A one-character value must be
                    // exactly "0".
                    if (evalprogress.length() >= 2) {
                        String[] split = evalprogress.split("/");
                        if (!split[0].equals("0")) {
                            this.getView().showTipNotification(ResManager.loadKDString("只有评价进度为0的被测评对象允许删除。", "EvalTrackObjectSetPlugin_0", "sihc-soeem-formplugin",
                                new Object[0]));
                            args.setCancel(true);
                            return;
                        } else {
                            // The confirm box only asks. The operation is cancelled in both
                            // branches, and the rows are removed in confirmCallBack only if the
                            // user answers Yes.
                            ConfirmCallBackListener confirmCallBackListener = new ConfirmCallBackListener("close_deleteentryShowForm",
                                this);
                            this.getView().showConfirm(
                                ResManager.loadKDString("删除后该被测评对象将不再参与测评，并不可恢复，确定继续？", "EvalTrackObjectSetPlugin_1", "sihc-soeem-formplugin",
                                    new Object[0]),
                                MessageBoxOptions.OKCancel, confirmCallBackListener);
                            args.setCancel(true);
                            return;
                        }
                    } else {
                        if (!evalprogress.equals("0")) {
                            this.getView().showTipNotification(ResManager.loadKDString("只有评价进度为0的被测评对象允许删除。", "EvalTrackObjectSetPlugin_0", "sihc-soeem-formplugin",
                                new Object[0]));
                            args.setCancel(true);
                            return;
                        } else {
                            ConfirmCallBackListener confirmCallBackListener = new ConfirmCallBackListener("close_deleteentryShowForm",
                                this);
                            this.getView().showConfirm(
                                ResManager.loadKDString("删除后该被测评对象将不再参与测评，并不可恢复，确定继续？", "EvalTrackObjectSetPlugin_1", "sihc-soeem-formplugin",
                                    new Object[0]),
                                MessageBoxOptions.OKCancel, confirmCallBackListener);
                            args.setCancel(true);
                            return;
                        }
                    }
                }
            }
        }
        // Same checks for the organization grid, using evalorgprogress.
        if (operateKey.equals("delete")) {
            DynamicObjectCollection orgentryentity = this.getModel().getDataEntity(true)
                .getDynamicObjectCollection("orgentryentity");
            EntryGrid entryGrid = this.getControl("orgentryentity");
            int[] selectRows = entryGrid.getSelectRows();
            if (selectRows.length == orgentryentity.size()) {
                this.getView().showTipNotification(ResManager.loadKDString("请至少保留一行数据。", "EvalTrackObjectSetPlugin_13", "sihc-soeem-formplugin",
                    new Object[0]));
                args.setCancel(true);
                return;
            }
            for (int selectRow : selectRows) {
                DynamicObject org = orgentryentity.get(selectRow);
                String evalorgprogress = org.getString(EVALORGPROGRESS);
                if (HRStringUtils.isNotEmpty(evalorgprogress)) {
                    if (evalorgprogress.length() >= 2) {
                        // As for persons, "0/3" leads to the confirm box and "1/3" is refused with
                        // a tip.
                        String[] split = evalorgprogress.split("/");
                        if (!split[0].equals("0")) {
                            this.getView().showTipNotification(ResManager.loadKDString("只有评价进度为0的被测评对象允许删除。", "EvalTrackObjectSetPlugin_0", "sihc-soeem-formplugin",
                                new Object[0]));
                            args.setCancel(true);
                            return;
                        } else {
                            // The callback id close_deleteShowForm makes confirmCallBack run the
                            // organization deletion instead of the person one.
                            ConfirmCallBackListener confirmCallBackListener = new ConfirmCallBackListener("close_deleteShowForm",
                                this);
                            this.getView().showConfirm(
                                ResManager.loadKDString("删除后该被测评对象将不再参与测评，并不可恢复，确定继续？", "EvalTrackObjectSetPlugin_1", "sihc-soeem-formplugin",
                                    new Object[0]),
                                MessageBoxOptions.OKCancel, confirmCallBackListener);
                            args.setCancel(true);
                            return;
                        }
                    } else {
                        if (!evalorgprogress.equals("0")) {
                            this.getView().showTipNotification(ResManager.loadKDString("只有评价进度为0的被测评对象允许删除。", "EvalTrackObjectSetPlugin_0", "sihc-soeem-formplugin",
                                new Object[0]));
                            args.setCancel(true);
                            return;
                        } else {
                            ConfirmCallBackListener confirmCallBackListener = new ConfirmCallBackListener("close_deleteShowForm",
                                this);
                            this.getView().showConfirm(
                                ResManager.loadKDString("删除后该被测评对象将不再参与测评，并不可恢复，确定继续？", "EvalTrackObjectSetPlugin_1", "sihc-soeem-formplugin",
                                    new Object[0]),
                                MessageBoxOptions.OKCancel, confirmCallBackListener);
                            args.setCancel(true);
                            return;
                        }
                    }
                }
            }
        }
    }

    @Override
    public void afterDoOperation(AfterDoOperationEventArgs afterDoOperationEventArgs) {
        // Opens the selection dialogs after the matching operation has run. Each dialog's close
        // callback id is the key that closedCallBack routes on.
        super.afterDoOperation(afterDoOperationEventArgs);
        IFormView view = getView();
        String operateKey = afterDoOperationEventArgs.getOperateKey();
        if (operateKey.equals("setouterperson")) {
            // The outsider dialog is modal and closes with the action id
            // soeem_tracksetouterperson. closedCallBack hands that to outerSetMode with the
            // returned list of outsider maps.
            FormShowParameter setOuterPerson = new FormShowParameter();
            setOuterPerson.setFormId("soeem_tracksetouterperson");
            setOuterPerson.setCloseCallBack(new CloseCallBack(this, "soeem_tracksetouterperson"));
            setOuterPerson.getOpenStyle().setShowType(ShowType.Modal);
            view.showForm(setOuterPerson);
        }
        if (operateKey.equals("addinnerperson")) {
            // Both position pickers close under the action id addinnerperson, so selections from
            // either end up in depempSetMode. true limits the list to primary positions of the
            // fixed position type; false drops those three filters.
            this.showEmpposf7F7(true);
        }
        if (operateKey.equals("addallemppos")) {
            this.showEmpposf7F7(false);
        }
        if (operateKey.equals("add")) {
            this.showOrgGroupF7();
        }
    }

    @Override
    public void closedCallBack(ClosedCallBackEvent closedCallBackEvent) {
        // Routes each closed dialog by its action id. A dialog closed without a selection returns
        // empty data, and each handler checks for that before changing anything.
        super.closedCallBack(closedCallBackEvent);
        String actionId = closedCallBackEvent.getActionId();
        if (actionId.equals("addinnerperson")) {
            depempSetMode(closedCallBackEvent);
        }
        if (actionId.equals("soeem_tracksetouterperson")) {
            outerSetMode(closedCallBackEvent);
        }
        if (actionId.equals("orgentryentity")) {
            orgSetMode(closedCallBackEvent);
        }
    }

    @Override
    public void confirmCallBack(MessageBoxClosedEvent messageBoxClosedEvent) {
        // Runs the actual deletion once the user confirms. For either grid, the deletion is
        // blocked if a linked sub-task is past status "B" or if an evaluator of a removed object
        // has completed an evaluation. Otherwise the grid rows are removed, the parent sub-entry
        // is rebuilt from the remaining rows, and evaluator relation rows pointing at deleted
        // objects are removed. Any result other than Yes does nothing.
        super.confirmCallBack(messageBoxClosedEvent);
        String callBackId = messageBoxClosedEvent.getCallBackId();
        MessageBoxResult result = messageBoxClosedEvent.getResult();
        Object customParam = this.getView().getFormShowParameter().getCustomParam("contententryentityid");
        if (!HRObjectUtils.isEmpty(customParam)) {
            long contentId = Long.parseLong(customParam.toString());
            IFormView parentView = this.getView().getParentView();
            // The parent content row is fetched again from the custom parameter, and all sub-entry
            // changes below are made on this row.
            DynamicObject entryRowEntity = EvalTaskSetIndicatorHelper.getContentEntryRowEntity(parentView, contentId);
            assert entryRowEntity != null;
            DynamicObjectCollection objinfoperpanel = entryRowEntity.getDynamicObjectCollection("objinfopersubentry");
            DynamicObjectCollection objinfoorgpanel = entryRowEntity.getDynamicObjectCollection("objinfoorgsubentry");
            if ("close_deleteentryShowForm".equals(callBackId) && MessageBoxResult.Yes.equals(result)) {
                // 表格所有数据
                DynamicObjectCollection personentryentity = this.getModel().getDataEntity(true)
                    .getDynamicObjectCollection("personentryentity");
                // 选中的行
                EntryGrid entryGrid = this.getControl("personentryentity");
                // The grid selection is read again here, so it must still be the selection the
                // user confirmed.
                int[] selectRows = entryGrid.getSelectRows();
                // 选中行的dy
                List<DynamicObject> removeObj = new ArrayList<>(selectRows.length);
                for (int selectRow : selectRows) {
                    DynamicObject selectDo = personentryentity.get(selectRow);
                    removeObj.add(selectDo);
                }
                // These grid ids are the objinfopersubentry row ids that beforeBindData copied
                // into the grid. They link the selected people to their sub-tasks and evaluator
                // relations.
                List<Long> depempfids = removeObj.stream().map(dot -> dot.getLong("id")).collect(Collectors.toList());
                QFilter qFilter = new QFilter("objinfoperentryid", "in", depempfids);
                // Sub-tasks are searched by objinfoperentryid, the sub-entry row id of each
                // selected person.
                DynamicObject[] evalsubtask = SUB_TASK_HELPER.loadDynamicObjectArray(qFilter.toArray());
                if (evalsubtask.length != 0) {
                    List<DynamicObject> tasks = new ArrayList<>(10);
                    for (DynamicObject object : evalsubtask) {
                        Object taskstatus = object.get("taskstatus");
                        // A sub-task in any status other than "B" means the object has been
                        // evaluated. One such task stops the whole deletion, not just that
                        // person's removal.
                        if (!HRObjectUtils.equals(taskstatus, "B")) {
                            tasks.add(object);
                        }
                    }
                    if (!tasks.isEmpty()) {
                        HashSet<Long> evaluatedEntryIds = new HashSet<>(10);
                        for (DynamicObject task : tasks) {
                            long objinfoperentryid = task.getLong("objinfoperentryid");
                            evaluatedEntryIds.add(objinfoperentryid);
                        }
                        // The first pass finds names that occur more than once among the blocked
                        // people. The second pass lists each blocked person and appends the
                        // telephone only to repeated names, so two people with the same name can
                        // be told apart.
                        Set<String> fopers = new HashSet<>(10);
                        Set<String> samefopers = new HashSet<>(10);
                        for (DynamicObject object : objinfoperpanel) {
                            if (evaluatedEntryIds.contains(object.getLong("id"))) {
                                String pername = object.getString("pername");
                                // 如果add方法返回false，则表示该元素已经存在于集合中
                                if (!fopers.add(pername)) {
                                    // 将已存在的元素添加到重复元素集合中
                                    samefopers.add(pername);
                                }
                            }
                        }
                        StringJoiner evalObjString = new StringJoiner("，");
                        for (DynamicObject object : objinfoperpanel) {
                            if (evaluatedEntryIds.contains(object.getLong("id"))) {
                                String pername = object.getString("pername");
                                String telephone = object.getString("telephone");
                                if (samefopers.contains(pername)) {
                                    evalObjString.add("“" + pername).add("(" + telephone + ")”");
                                } else {
                                    evalObjString.add("“" + pername + "”");
                                }
                            }
                        }
                        this.getView().showTipNotification(
                            ResManager.loadKDString("被测评对象%s已被评价，不允许删除。", "EvalTrackObjectSetPlugin_3", "sihc-soeem-formplugin",
                                new Object[] {evalObjString.toString()}));
                        // The view is refreshed and nothing is removed, so the grid and the
                        // sub-entries stay as they were.
                        this.getView().updateView();
                        return;
                    }
                }
                // Only relation rows whose evaledobj is one of the selected ids count for the
                // completed-evaluation check.
                DynamicObjectCollection evaluatorreal = entryRowEntity.getDynamicObjectCollection("evaluatorrealsubentry");
                List<DynamicObject> evaluators = new ArrayList<>(10);
                for (DynamicObject evaluator : evaluatorreal) {
                    long evaledobj = evaluator.getLong("evaledobj");
                    if (depempfids.contains(evaledobj)) {
                        evaluators.add(evaluator);
                    }
                }
                // 内部评价人id
                HashSet<Long> innerEvalIds = new HashSet<>(10);
                HashSet<Long> outerEvalIds = new HashSet<>(10);
                // 获取到内部评价人id与外部id
                for (DynamicObject evaluator : evaluators) {
                    DynamicObjectCollection innerEvaluatorCol = evaluator.getDynamicObjectCollection("inevaluator");
                    String evaluatorRealString = evaluator.getString("outevaluator_tag");
                    if (!innerEvaluatorCol.isEmpty()) {
                        // Inner evaluator ids come from the id of the fbasedataid object on each
                        // inevaluator row.
                        innerEvaluatorCol.forEach(innerEvaluator -> innerEvalIds.add(innerEvaluator.getDynamicObject("fbasedataid")
                            .getLong("id")));
                    }
                    // outevaluator_tag holds comma-separated outsider entry ids, such as "101,
                    // 102". Each part is trimmed and parsed as a long, so a non-numeric part
                    // throws NumberFormatException.
                    if (!HRStringUtils.isEmpty(evaluatorRealString)) {
                        String[] outerIds = evaluatorRealString.split(",");
                        if (!HRStringUtils.equals(outerIds[0].trim(), " ")) {
                            for (String outerId : outerIds) {
                                outerEvalIds.add(Long.parseLong(outerId.trim()));
                            }
                        }
                    }
                }
                QFilter innerQFilter = new QFilter("evalinternalper", "in", innerEvalIds);
                // Both evaluator queries are limited to this content through taskcontentid, so
                // evaluations done under another content row don't block this deletion.
                QFilter contentQFilter = new QFilter("taskcontentid", "=", customParam);
                DynamicObject[] innerEvalDots =
                    TRACK_EVALUATOR_REAL_HELPER.loadDynamicObjectArray(innerQFilter.and(contentQFilter).toArray());
                List<DynamicObject> finishEvaluator = new ArrayList<>(10);
                List<DynamicObject> finishOutor = new ArrayList<>(10);
                // Only records with a non-zero completeevalnum are kept. A record with 0 belongs
                // to an evaluator who has not evaluated anyone yet.
                if (innerEvalDots.length != 0) {
                    // 获取到内部已评价
                    for (DynamicObject innerEvalDot : innerEvalDots) {
                        long completeevalnum = innerEvalDot.getLong("completeevalnum");
                        if (completeevalnum != 0) {
                            finishEvaluator.add(innerEvalDot);
                        }
                    }
                }
                // Outsiders are found by evaloutsiderentryid, which matches the ids listed in
                // outevaluator_tag.
                QFilter outorQFilter = new QFilter("evaloutsiderentryid", "in", outerEvalIds);
                DynamicObject[] outorDots =
                    TRACK_EVALUATOR_REAL_HELPER.loadDynamicObjectArray(outorQFilter.and(contentQFilter).toArray());
                if (outorDots.length != 0) {
                    // 获取已评价的外部评价人
                    for (DynamicObject outorDot : outorDots) {
                        long completeevalnum = outorDot.getLong("completeevalnum");
                        if (completeevalnum != 0) {
                            finishOutor.add(outorDot);
                        }
                    }
                }
                // Maps each selected id to its grid row so an evaluated object's display name can
                // be found from a relation's evaledobj. toMap would throw on duplicate keys, but
                // distinct selected rows carry distinct ids.
                Map<Long, DynamicObject> evaledObjMap =
                    removeObj.stream().collect(Collectors.toMap(obj -> obj.getLong("id"), Function.identity()));
                Map<String, String> nameMap = new HashMap<>(10);
                for (DynamicObject evaluator : evaluators) {
                    DynamicObjectCollection innerEvaluatorCol = evaluator.getDynamicObjectCollection("inevaluator");
                    String evaluatorRealString = evaluator.getString("outevaluator_tag");
                    // For each relation row, the names of its evaluators who have completed are
                    // joined with "、". Inner and outsider names share one joiner, so one line can
                    // list both kinds.
                    StringJoiner nameAndNumList = new StringJoiner("、");
                    if (!innerEvaluatorCol.isEmpty()) {
                        HashSet<String> evalorSet = new HashSet<>(10);
                        HashSet<String> evalorSameSet = new HashSet<>(10);
                        // 内部遍历已完成的，判断是否有重复的
                        for (DynamicObject innerEvaluator : innerEvaluatorCol) {
                            long fbasedataid = innerEvaluator.getDynamicObject("fbasedataid").getLong("id");
                            for (DynamicObject finishEvaluatorDot : finishEvaluator) {
                                long internalPerId = finishEvaluatorDot.getDynamicObject("evalinternalper").getLong("id");
                                if (internalPerId == fbasedataid) {
                                    String evaloroutname = finishEvaluatorDot.getString("evaloroutname");
                                    if (!evalorSet.add(evaloroutname)) {
                                        evalorSameSet.add(evaloroutname);
                                    }
                                }
                            }
                        }
                        // 评价人在list中，代表有评定人评定过
                        for (DynamicObject innerEvaluator : innerEvaluatorCol) {
                            long fbasedataid = innerEvaluator.getDynamicObject("fbasedataid").getLong("id");
                            for (DynamicObject finishEvaluatorDot : finishEvaluator) {
                                long internalPerId = finishEvaluatorDot.getDynamicObject("evalinternalper").getLong("id");
                                if (internalPerId == fbasedataid) {
                                    String evaloroutname = finishEvaluatorDot.getString("evaloroutname");
                                    if (evalorSameSet.contains(evaloroutname)) {
                                        nameAndNumList.add("“" + evaloroutname + "(" + finishEvaluatorDot.getString("evaloroutnumber")
                                            + ")”");
                                    } else {
                                        nameAndNumList.add("“" + evaloroutname + "”");
                                    }
                                }
                            }
                        }
                    }
                    // Outsiders go through the same two passes. Each id in outevaluator_tag is
                    // matched against evaloutsiderentryid, and repeated names get evalorouttel
                    // instead of a number.
                    if (!HRStringUtils.isEmpty(evaluatorRealString)) {
                        String[] outerIds = evaluatorRealString.split(",");
                        HashSet<String> evalorSet = new HashSet<>(10);
                        HashSet<String> evalorSameSet = new HashSet<>(10);
                        if (!HRStringUtils.equals(outerIds[0].trim(), " ")) {
                            for (String outerId : outerIds) {
                                for (DynamicObject finishEvaluatorDot : finishOutor) {
                                    long evaloutsider = finishEvaluatorDot.getLong("evaloutsiderentryid");
                                    if (evaloutsider == Long.parseLong(outerId.trim())) {
                                        String evaloroutname = finishEvaluatorDot.getString("evaloroutname");
                                        if (!evalorSet.add(evaloroutname)) {
                                            evalorSameSet.add(evaloroutname);
                                        }
                                    }
                                }
                            }
                            for (String outerId : outerIds) {
                                for (DynamicObject finishEvaluatorDot : finishOutor) {
                                    long evaloutsider = finishEvaluatorDot.getLong("evaloutsiderentryid");
                                    if (evaloutsider == Long.parseLong(outerId.trim())) {
                                        String evaloroutname = finishEvaluatorDot.getString("evaloroutname");
                                        if (evalorSameSet.contains(evaloroutname)) {
                                            nameAndNumList.add("“" + evaloroutname + "(" + finishEvaluatorDot.getString("evalorouttel") + ")”");
                                        } else {
                                            nameAndNumList.add("“" + evaloroutname + "”");
                                        }
                                    }
                                }
                            }
                        }
                    }
                    // A relation row with at least one completed evaluator is recorded under the
                    // evaluated object's grid name. If a row for the same name was recorded
                    // earlier, the earlier text is appended after the new names, joined with "、".
                    if (HRStringUtils.isNotEmpty(nameAndNumList.toString())) {
                        String perName = evaledObjMap.get(evaluator.getLong("evaledobj")).getString("name");
                        if (nameMap.containsKey(perName)) {
                            String recordedNames = nameMap.get(perName);
                            nameMap.put(perName, nameAndNumList.add(recordedNames).toString());
                        } else {
                            nameMap.put(perName, nameAndNumList.toString());
                        }
                    }
                }
                // One blocked object produces a short tip. Several produce a message with one line
                // per object, separated by "\r\n". In both cases the method returns without
                // removing anything.
                if (!nameMap.isEmpty()) {
                    if (nameMap.size() == 1) {
                        String evaledObj = "";
                        String evaluatorNames = "";
                        Set<Map.Entry<String, String>> entries = nameMap.entrySet();
                        for (Map.Entry<String, String> entry : entries) {
                            evaledObj = entry.getKey();
                            evaluatorNames = entry.getValue();
                        }
                        this.getView().showTipNotification(ResManager.loadKDString("%1$s：评价者%2$s已有评价信息，不允许删除。", "EvalTrackObjectSetPlugin_4",
                            "sihc-soeem-formplugin", new Object[] {evaledObj, evaluatorNames}));
                        return;
                    }
                    StringJoiner tips = new StringJoiner("\r\n");
                    Set<Map.Entry<String, String>> entries = nameMap.entrySet();
                    for (Map.Entry<String, String> entry : entries) {
                        String evalTip = ResManager.loadKDString("%1$s：评价者%2$s已有评价信息，不允许删除。", "EvalTrackObjectSetPlugin_4",
                            "sihc-soeem-formplugin", new Object[] {entry.getKey(), entry.getValue()});
                        tips.add(evalTip);
                    }
                    this.getView().showMessage(tips.toString());
                    return;
                }
                // From here the deletion is allowed. The selected rows leave the grid first, and
                // the parent sub-entry is then rebuilt from the rows left in the grid.
                personentryentity.removeAll(removeObj);
                this.getView().updateView("personentryentity");
                DynamicObjectCollection remainingPersons = this.getModel().getDataEntity(true)
                    .getDynamicObjectCollection("personentryentity");
                // If no row remains, the parent's person sub-entry is set to null and the body
                // weights are cached from the current relations. beforeDoOperation refuses to
                // delete every row, so this path is not reached through that check.
                if (remainingPersons.isEmpty()) {
                    entryRowEntity.set("objinfopersubentry", null);
                    this.recordEvalBodyCache(entryRowEntity);
                    this.getView().sendFormAction(this.getView().getParentView());
                } else {
                    // 复制原被评价者
                    DynamicObjectCollection foPerClone = new DynamicObjectCollection();
                    // The old sub-entry rows are copied, ids included, so their ids can still be
                    // compared after the sub-entry is cleared and rebuilt.
                    for (DynamicObject foper : objinfoperpanel) {
                        DynamicObject foperObj = new DynamicObject(objinfoperpanel.getDynamicObjectType());
                        HRDynamicObjectUtils.copy(foper, foperObj);
                        foperObj.set("id", foper.get("id"));
                        foPerClone.add(foperObj);
                    }
                    objinfoperpanel.clear();
                    int seq = 0;
                    // Each remaining grid row becomes a new sub-entry row, with seq 0, 1, 2 and so
                    // on in grid order. Field names map back from grid to sub-entry: number to
                    // pernumber, company to percompany, and so on.
                    for (DynamicObject info : remainingPersons) {
                        DynamicObjectType foperType = objinfoperpanel.getDynamicObjectType();
                        DynamicObject foperDot = new DynamicObject(foperType);
                        foperDot.set("headsculpture", info.get("headsculpture"));
                        foperDot.set("pernumber", info.get("number"));
                        foperDot.set("pername", info.get("name"));
                        foperDot.set("telephone", info.get("telephone"));
                        foperDot.set("email", info.get("email"));
                        foperDot.set("gender", info.get("gender"));
                        foperDot.set("birthday", info.getDate("birthday"));
                        foperDot.set("age", info.get("age"));
                        foperDot.set("percompany", info.get("company"));
                        foperDot.set("peradminorg", info.get("adminorg"));
                        foperDot.set("perposition", info.get("position"));
                        foperDot.set("perjob", info.get("job"));
                        foperDot.set("perdatasource", info.get("datasources"));
                        foperDot.set("cadrecategory", info.get("cadrecategory"));
                        // The new row takes the id of the old row it came from. Internal people
                        // (datasources "1") match on empposorgrelid and outsiders ("2") on
                        // telephone. If several old rows match, the last one wins; with no match,
                        // no id is set here.
                        for (DynamicObject cloneDot : foPerClone) {
                            if (HRObjectUtils.equals(info.get("datasources"), "1") && HRObjectUtils.equals(info.get("empposorgrelid"),
                                cloneDot.get("empposorgrelid"))) {
                                foperDot.set("id", cloneDot.get("id"));
                            }
                            if (HRObjectUtils.equals(info.get("datasources"), "2") && HRObjectUtils.equals(info.get("telephone"), cloneDot.get("telephone"))) {
                                foperDot.set("id", cloneDot.get("id"));
                            }
                        }
                        foperDot.set("empposorgrelid", info.get("empposorgrelid"));
                        foperDot.set("seq", seq);
                        objinfoperpanel.add(foperDot);
                        seq++;
                    }
                    // The parent refresh and sendFormAction bring the rebuilt sub-entry to the
                    // parent page before the relations are pruned.
                    this.getView().getParentView().updateView("objinfopersubentry");
                    this.getView().sendFormAction(this.getView().getParentView());
                    // 删掉的被测评者的id
                    DynamicObjectCollection objinfoperpanelnow = entryRowEntity.getDynamicObjectCollection("objinfopersubentry");
                    List<Long> cloneIds =
                        foPerClone.stream().map(dynamicObject -> dynamicObject.getLong("id")).collect(Collectors.toList());
                    List<Long> foperIds = objinfoperpanelnow.stream().map(dynamicObject -> dynamicObject.getLong("id"))
                        .collect(Collectors.toList());
                    // deleteIds are the old sub-entry ids that no longer appear in the rebuilt
                    // sub-entry, that is, the people just removed. Relation rows that point at
                    // them are deleted next.
                    List<Long> deleteIds = cloneIds.stream().filter(id -> !foperIds.contains(id)).collect(Collectors.toList());
                    DynamicObjectCollection evaluatorrealsubentry = entryRowEntity.getDynamicObjectCollection("evaluatorrealsubentry");
                    if (!evaluatorrealsubentry.isEmpty()) {
                        // Indexes are collected first and deleted together in one deleteEntryRows
                        // call, so removing a row doesn't shift the indexes still being checked.
                        List<Integer> indexs = Lists.newArrayListWithExpectedSize(10);
                        for (int index = 0; index < evaluatorrealsubentry.size(); index++) {
                            long evaledobjid = evaluatorrealsubentry.get(index).getLong("evaledobj");
                            if (deleteIds.contains(evaledobjid)) {
                                indexs.add(index);
                            }
                        }
                        if (!indexs.isEmpty()) {
                            int[] indexArray = indexs.stream().mapToInt(i -> i).toArray();
                            // The parent's current content row is set to this row first, because
                            // the relation rows are deleted through the parent model by index
                            // under the current row of contententryentity.
                            this.getView().getParentView().getModel().setEntryCurrentRowIndex("contententryentity",
                                TaskAddevalIndicatorHelper.getContentIndex(entryRowEntity, this.getView()));
                            // If every relation row is about to go and evalmainbody is "10", the
                            // body weights are cached before deletion. The cache then still holds
                            // the bodies after the relations are gone, since recordEvalBodyCache
                            // writes nothing for an empty relation set.
                            String needEvalBody = entryRowEntity.getString("evalmainbody");
                            if (indexs.size() == evaluatorrealsubentry.size() && HRStringUtils.equals(needEvalBody, "10")) {
                                this.recordEvalBodyCache(entryRowEntity);
                            }
                            this.getView().getParentView().getModel().deleteEntryRows("evaluatorrealsubentry", indexArray);
                        }
                        this.getView().getParentView().updateView("evaluatorrealsubentry");
                        this.getView().sendFormAction(this.getView().getParentView());
                        DynamicObjectCollection evaluatorRealSubEntry = entryRowEntity.getDynamicObjectCollection("evaluatorrealsubentry");
                        // After the deletion, collects the outsider ids still referenced by any
                        // remaining relation row, trimmed, with empty parts skipped.
                        Set<String> evaluatorOuterSet = Sets.newHashSetWithExpectedSize(16);
                        for (DynamicObject evaluatorReal : evaluatorRealSubEntry) {
                            String evaluatorOuter = evaluatorReal.getString("outevaluator_tag");
                            if (HRStringUtils.isNotEmpty(evaluatorOuter)) {
                                String[] evaluatorOuters = evaluatorOuter.split(",");
                                for (String evaluatorOuterId : evaluatorOuters) {
                                    if (HRStringUtils.isNotEmpty(evaluatorOuterId)) {
                                        evaluatorOuterSet.add(evaluatorOuterId.trim());
                                    }
                                }
                            }
                        }

                        // 外部评价人
                        List<Integer> indexOutObj = Lists.newArrayListWithExpectedSize(10);
                        // An outsider row in realoutsidersubentry whose id is missing from that
                        // set is no longer used by any relation, and its index is collected.
                        DynamicObjectCollection realOutsiderSubEntry = entryRowEntity.getDynamicObjectCollection("realoutsidersubentry");
                        if (!realOutsiderSubEntry.isEmpty()) {
                            for (int index = 0; index < realOutsiderSubEntry.size(); index++) {
                                String entryId = realOutsiderSubEntry.get(index).getString("id");
                                if (!evaluatorOuterSet.contains(entryId)) {
                                    indexOutObj.add(index);
                                }
                            }
                        }
                        if (!indexOutObj.isEmpty()) {
                            int[] indexOutObjArray = indexOutObj.stream().mapToInt(i -> i).toArray();
                            this.getView().getParentView().getModel().setEntryCurrentRowIndex("contententryentity",
                                TaskAddevalIndicatorHelper.getContentIndex(entryRowEntity, this.getView()));
                            this.getView().getParentView().getModel().deleteEntryRows("realoutsidersubentry", indexOutObjArray);
                        }
                        this.getView().getParentView().updateView("realoutsidersubentry");
                        this.getView().sendFormAction(this.getView().getParentView());
                    }
                }
                // Shown after either rebuild path, including when no relation rows needed removal.
                this.getView().showSuccessNotification(
                    ResManager.loadKDString("删除成功。", "EvalTrackObjectSetPlugin_2", "sihc-soeem-formplugin",
                        new Object[0]));
            }
            // The organization deletion follows the same steps as the person one. It uses orgid as
            // the sub-entry row id, objinfoorgentryid for sub-tasks, orgname and orgnumber in
            // messages, and orgname to group the blocked objects.
            if ("close_deleteShowForm".equals(callBackId) && MessageBoxResult.Yes.equals(result)) {
                // 表格所有数据
                DynamicObjectCollection orgentryentity = this.getModel().getDataEntity(true)
                    .getDynamicObjectCollection("orgentryentity");
                // 选中的行
                EntryGrid entryGrid = this.getControl("orgentryentity");
                int[] selectRows = entryGrid.getSelectRows();
                // 选中行的dy
                List<DynamicObject> removeObj = new ArrayList<>(selectRows.length);
                for (int selectRow : selectRows) {
                    DynamicObject selectDo = orgentryentity.get(selectRow);
                    removeObj.add(selectDo);
                }
                // orgid in the grid is the objinfoorgsubentry row id that beforeBindData copied
                // in, not the organization's own id.
                List<Long> orgEntryIds = removeObj.stream().map(dot -> dot.getLong("orgid")).collect(Collectors.toList());
                QFilter orgQFilter = new QFilter("objinfoorgentryid", "in", orgEntryIds);
                DynamicObject[] evalsubtask = SUB_TASK_HELPER.loadDynamicObjectArray(orgQFilter.toArray());
                if (evalsubtask.length != 0) {
                    List<DynamicObject> tasks = new ArrayList<>(10);
                    for (DynamicObject object : evalsubtask) {
                        Object taskstatus = object.get("taskstatus");
                        // As for persons, any sub-task in a status other than "B" blocks deleting
                        // every selected organization.
                        if (!HRObjectUtils.equals(taskstatus, "B")) {
                            tasks.add(object);
                        }
                    }
                    if (!tasks.isEmpty()) {
                        HashSet<Long> evaluatedEntryIds = new HashSet<>(10);
                        for (DynamicObject task : tasks) {
                            long objinfoorgentryid = task.getLong("objinfoorgentryid");
                            evaluatedEntryIds.add(objinfoorgentryid);
                        }
                        Set<String> foorgs = new HashSet<>(10);
                        Set<String> samefoorgs = new HashSet<>(10);
                        // Organization names that repeat among the blocked ones get their
                        // orgnumber appended.
                        for (DynamicObject object : objinfoorgpanel) {
                            if (evaluatedEntryIds.contains(object.getLong("id"))) {
                                String orgName = object.getString("orgname");
                                if (!foorgs.add(orgName)) {
                                    samefoorgs.add(orgName);
                                }
                            }
                        }
                        StringJoiner evalObjString = new StringJoiner("，");
                        for (DynamicObject objinfoorg : objinfoorgpanel) {
                            if (evaluatedEntryIds.contains(objinfoorg.getLong("id"))) {
                                if (samefoorgs.contains(objinfoorg.getString("orgname"))) {
                                    evalObjString.add("“" + objinfoorg.getString("orgname")).add("(" + objinfoorg.getString("orgnumber") + ")”");
                                } else {
                                    evalObjString.add("“" + objinfoorg.getString("orgname") + "”");
                                }

                            }
                        }
                        this.getView().showTipNotification(
                            ResManager.loadKDString("被测评对象%s已被评价，不允许删除。", "EvalTrackObjectSetPlugin_3", "sihc-soeem-formplugin",
                                new Object[] {evalObjString.toString()}));
                        this.getView().updateView();
                        return;
                    }
                }
                // Relations are picked by evaledobj against the selected sub-entry row ids, the
                // same way as for persons.
                DynamicObjectCollection evaluatorreal = entryRowEntity.getDynamicObjectCollection("evaluatorrealsubentry");
                List<DynamicObject> evaluators = new ArrayList<>(10);
                for (DynamicObject evaluator : evaluatorreal) {
                    long evaledobj = evaluator.getLong("evaledobj");
                    if (orgEntryIds.contains(evaledobj)) {
                        evaluators.add(evaluator);
                    }
                }
                // 内部评价人id
                HashSet<Long> innerEvalIds = new HashSet<>(10);
                HashSet<Long> outerEvalIds = new HashSet<>(10);
                // 获取到内部评价人id与外部id
                for (DynamicObject evaluator : evaluators) {
                    DynamicObjectCollection innerEvaluatorCol = evaluator.getDynamicObjectCollection("inevaluator");
                    String evaluatorRealString = evaluator.getString("outevaluator_tag");
                    if (!innerEvaluatorCol.isEmpty()) {
                        innerEvaluatorCol.forEach(innerEvaluator -> innerEvalIds.add(innerEvaluator.getDynamicObject("fbasedataid")
                            .getLong("id")));
                    }
                    if (!HRStringUtils.isEmpty(evaluatorRealString)) {
                        String[] outerIds = evaluatorRealString.split(",");
                        if (!HRStringUtils.equals(outerIds[0].trim(), " ")) {
                            for (String outerId : outerIds) {
                                outerEvalIds.add(Long.parseLong(outerId.trim()));
                            }
                        }
                    }
                }
                QFilter innerQFilter = new QFilter("evalinternalper", "in", innerEvalIds);
                QFilter contentQFilter = new QFilter("taskcontentid", "=", customParam);
                DynamicObject[] innerEvalDots =
                    TRACK_EVALUATOR_REAL_HELPER.loadDynamicObjectArray(innerQFilter.and(contentQFilter).toArray());
                List<DynamicObject> finishEvaluator = new ArrayList<>(10);
                List<DynamicObject> finishOutor = new ArrayList<>(10);
                if (innerEvalDots.length != 0) {
                    // 获取到内部已评价
                    for (DynamicObject innerEvalDot : innerEvalDots) {
                        long completeevalnum = innerEvalDot.getLong("completeevalnum");
                        if (completeevalnum != 0) {
                            finishEvaluator.add(innerEvalDot);
                        }
                    }
                }
                // Outsider records are matched through evaloutsiderentryid and limited to this
                // content by the same taskcontentid filter.
                QFilter outorQFilter = new QFilter("evaloutsiderentryid", "in", outerEvalIds);
                DynamicObject[] outorDots =
                    TRACK_EVALUATOR_REAL_HELPER.loadDynamicObjectArray(outorQFilter.and(contentQFilter).toArray());
                if (outorDots.length != 0) {
                    for (DynamicObject outorDot : outorDots) {
                        long completeevalnum = outorDot.getLong("completeevalnum");
                        if (completeevalnum != 0) {
                            finishOutor.add(outorDot);
                        }
                    }
                }
                // Selected rows keyed by orgid, so a relation's evaledobj leads to the
                // organization name used in the message.
                Map<Long, DynamicObject> evaledObjMap =
                    removeObj.stream().collect(Collectors.toMap(obj -> obj.getLong("orgid"), Function.identity()));
                Map<String, String> nameMap = new HashMap<>(10);
                for (DynamicObject evaluator : evaluators) {
                    DynamicObjectCollection innerEvaluatorCol = evaluator.getDynamicObjectCollection("inevaluator");
                    String evaluatorRealString = evaluator.getString("outevaluator_tag");
                    StringJoiner nameAndNumList = new StringJoiner("、");
                    if (!innerEvaluatorCol.isEmpty()) {
                        // 先区分开，已经有评价人在，的名称
                        HashSet<String> evalorSet = new HashSet<>(10);
                        HashSet<String> evalorSameSet = new HashSet<>(10);
                        // 内部遍历已完成的，判断是否有重复的
                        for (DynamicObject innerEvaluator : innerEvaluatorCol) {
                            long fbasedataid = innerEvaluator.getDynamicObject("fbasedataid").getLong("id");
                            for (DynamicObject finishEvaluatorDot : finishEvaluator) {
                                long internalPerId = finishEvaluatorDot.getDynamicObject("evalinternalper").getLong("id");
                                if (internalPerId == fbasedataid) {
                                    String evaloroutname = finishEvaluatorDot.getString("evaloroutname");
                                    if (!evalorSet.add(evaloroutname)) {
                                        evalorSameSet.add(evaloroutname);
                                    }
                                }
                            }
                        }
                        // 评价人在list中，代表有评定人评定过
                        for (DynamicObject innerEvaluator : innerEvaluatorCol) {
                            long fbasedataid = innerEvaluator.getDynamicObject("fbasedataid").getLong("id");
                            for (DynamicObject finishEvaluatorDot : finishEvaluator) {
                                long internalPerId = finishEvaluatorDot.getDynamicObject("evalinternalper").getLong("id");
                                if (internalPerId == fbasedataid) {
                                    String evaloroutname = finishEvaluatorDot.getString("evaloroutname");
                                    if (evalorSameSet.contains(evaloroutname)) {
                                        nameAndNumList.add("“" + evaloroutname + "(" + finishEvaluatorDot.getString("evaloroutnumber")
                                            + ")”");
                                    } else {
                                        nameAndNumList.add("“" + evaloroutname + "”");
                                    }
                                }
                            }
                        }
                    }
                    if (!HRStringUtils.isEmpty(evaluatorRealString)) {
                        String[] outerIds = evaluatorRealString.split(",");
                        HashSet<String> evalorSet = new HashSet<>(10);
                        HashSet<String> evalorSameSet = new HashSet<>(10);
                        if (!HRStringUtils.equals(outerIds[0].trim(), " ")) {
                            for (String outerId : outerIds) {
                                for (DynamicObject finishEvaluatorDot : finishOutor) {
                                    long evaloutsider = finishEvaluatorDot.getLong("evaloutsiderentryid");
                                    if (evaloutsider == Long.parseLong(outerId.trim())) {
                                        String evaloroutname = finishEvaluatorDot.getString("evaloroutname");
                                        if (!evalorSet.add(evaloroutname)) {
                                            evalorSameSet.add(evaloroutname);
                                        }
                                    }
                                }
                            }
                            for (String outerId : outerIds) {
                                for (DynamicObject finishEvaluatorDot : finishOutor) {
                                    long evaloutsider = finishEvaluatorDot.getLong("evaloutsiderentryid");
                                    if (evaloutsider == Long.parseLong(outerId.trim())) {
                                        String evaloroutname = finishEvaluatorDot.getString("evaloroutname");
                                        if (evalorSameSet.contains(evaloroutname)) {
                                            nameAndNumList.add("“" + evaloroutname + "(" + finishEvaluatorDot.getString("evalorouttel") + ")”");
                                        } else {
                                            nameAndNumList.add("“" + evaloroutname + "”");
                                        }
                                    }
                                }
                            }
                        }
                    }
                    // Completed evaluators are grouped under the organization's orgname; two
                    // relation rows for the same name merge into one text.
                    if (HRStringUtils.isNotEmpty(nameAndNumList.toString())) {
                        String orgName = evaledObjMap.get(evaluator.getLong("evaledobj")).getString("orgname");
                        if (nameMap.containsKey(orgName)) {
                            String recordedNames = nameMap.get(orgName);
                            nameMap.put(orgName, nameAndNumList.add(recordedNames).toString());
                        } else {
                            nameMap.put(orgName, nameAndNumList.toString());
                        }
                    }
                }
                if (!nameMap.isEmpty()) {
                    if (nameMap.size() == 1) {
                        String evaledObj = "";
                        String evaluatorNames = "";
                        Set<Map.Entry<String, String>> entries = nameMap.entrySet();
                        for (Map.Entry<String, String> entry : entries) {
                            evaledObj = entry.getKey();
                            evaluatorNames = entry.getValue();
                        }
                        this.getView().showTipNotification(ResManager.loadKDString("%1$s：评价者%2$s已有评价信息，不允许删除。", "EvalTrackObjectSetPlugin_4",
                            "sihc-soeem-formplugin", new Object[] {evaledObj, evaluatorNames}));
                        return;
                    }
                    StringJoiner tips = new StringJoiner("\r\n");
                    Set<Map.Entry<String, String>> entries = nameMap.entrySet();
                    for (Map.Entry<String, String> entry : entries) {
                        String evalTip = ResManager.loadKDString("%1$s：评价者%2$s已有评价信息，不允许删除。", "EvalTrackObjectSetPlugin_4",
                            "sihc-soeem-formplugin", new Object[] {entry.getKey(), entry.getValue()});
                        tips.add(evalTip);
                    }
                    this.getView().showMessage(tips.toString());
                    return;
                }
                // The deletion is allowed: the selected rows leave the organization grid before
                // the parent sub-entry is rebuilt from what remains.
                orgentryentity.removeAll(removeObj);
                this.getView().updateView("orgentryentity");
                DynamicObjectCollection remainingOrgs = this.getModel().getDataEntity(true)
                    .getDynamicObjectCollection("orgentryentity");
                // With no organization left, the parent sub-entry is set to null and the body
                // weights are cached; the select-all check in beforeDoOperation keeps this path
                // from being reached through it.
                if (remainingOrgs.isEmpty()) {
                    entryRowEntity.set("objinfoorgsubentry", null);
                    this.recordEvalBodyCache(entryRowEntity);
                    this.getView().sendFormAction(this.getView().getParentView());
                } else {
                    // 复制原组织被测评对象
                    DynamicObjectCollection foorgClone = new DynamicObjectCollection();
                    // The old organization rows are copied with their ids so that deleted ids can
                    // be found after the rebuild.
                    for (DynamicObject foorg : objinfoorgpanel) {
                        DynamicObject foorgObj = new DynamicObject(objinfoorgpanel.getDynamicObjectType());
                        HRDynamicObjectUtils.copy(foorg, foorgObj);
                        foorgObj.set("id", foorg.get("id"));
                        foorgClone.add(foorgObj);
                    }
                    objinfoorgpanel.clear();
                    int seq = 0;
                    // Each remaining grid row becomes a new sub-entry row with seq counted from 0
                    // in grid order. admorg and admorgfid are copied as they appear in the grid.
                    for (DynamicObject adminorgInfo : remainingOrgs) {
                        DynamicObjectType foorType = objinfoorgpanel.getDynamicObjectType();
                        DynamicObject foorDot = new DynamicObject(foorType);
                        foorDot.set("orgnumber", adminorgInfo.get("orgnumber"));
                        foorDot.set("orgname", adminorgInfo.get("orgname"));
                        foorDot.set("institutionaltype", adminorgInfo.get("institutionaltype"));
                        foorDot.set("parmanageorg", adminorgInfo.get("parmanageorg"));
                        foorDot.set("registerdate", adminorgInfo.getDate("registerdate"));
                        foorDot.set("subcompany", adminorgInfo.get("subcompany"));
                        foorDot.set("admorg", adminorgInfo.get("admorg"));
                        foorDot.set("admorgfid", adminorgInfo.get("admorgfid"));
                        foorDot.set("seq", seq);
                        // A rebuilt row keeps the id of the old row with the same orgnumber. With
                        // no such old row, no id is set here, and if several share the number the
                        // last one wins.
                        for (DynamicObject foorg : foorgClone) {
                            if (HRObjectUtils.equals(adminorgInfo.get("orgnumber"), foorg.get("orgnumber"))) {
                                foorDot.set("id", foorg.get("id"));
                            }
                        }
                        objinfoorgpanel.add(foorDot);
                        seq++;
                    }
                    this.getView().getParentView().updateView("objinfoorgsubentry");
                    this.getView().sendFormAction(this.getView().getParentView());
                    //删除的行id
                    DynamicObjectCollection objinfoorgpanelnow = entryRowEntity.getDynamicObjectCollection("objinfoorgsubentry");
                    List<Long> cloneIds =
                        foorgClone.stream().map(dynamicObject -> dynamicObject.getLong("id")).collect(Collectors.toList());
                    List<Long> foorgIds = objinfoorgpanelnow.stream().map(dynamicObject -> dynamicObject.getLong("id"))
                        .collect(Collectors.toList());
                    // Old ids missing from the rebuilt sub-entry belong to the organizations just
                    // removed.
                    List<Long> deleteIds = cloneIds.stream().filter(id -> !foorgIds.contains(id)).collect(Collectors.toList());
                    DynamicObjectCollection evaluatorrealsubentry = entryRowEntity.getDynamicObjectCollection("evaluatorrealsubentry");
                    if (!evaluatorrealsubentry.isEmpty()) {
                        // 删除选中的被测评对象相关的测评关系
                        List<Integer> indexs = Lists.newArrayListWithExpectedSize(10);
                        for (int index = 0; index < evaluatorrealsubentry.size(); index++) {
                            long evaledobjid = evaluatorrealsubentry.get(index).getLong("evaledobj");
                            if (deleteIds.contains(evaledobjid)) {
                                indexs.add(index);
                            }
                        }
                        // If all relation rows go and evalmainbody is "10", the weights are cached
                        // before deletion, as in the person path.
                        if (!indexs.isEmpty()) {
                            String needEvalBody = entryRowEntity.getString("evalmainbody");
                            if (indexs.size() == evaluatorrealsubentry.size() && HRStringUtils.equals(needEvalBody, "10")) {
                                this.recordEvalBodyCache(entryRowEntity);
                            }
                            int[] indexArray = indexs.stream().mapToInt(i -> i).toArray();
                            this.getView().getParentView().getModel().setEntryCurrentRowIndex("contententryentity",
                                TaskAddevalIndicatorHelper.getContentIndex(entryRowEntity, this.getView()));
                            // Deleted together by index after the content row is made current in
                            // the parent model.
                            this.getView().getParentView().getModel().deleteEntryRows("evaluatorrealsubentry", indexArray);
                        }
                        this.getView().getParentView().updateView("evaluatorrealsubentry");
                        this.getView().sendFormAction(this.getView().getParentView());
                        DynamicObjectCollection evaluatorRealSubEntry = entryRowEntity.getDynamicObjectCollection("evaluatorrealsubentry");
                        Set<String> evaluatorOuterSet = Sets.newHashSetWithExpectedSize(16);
                        for (DynamicObject evaluatorReal : evaluatorRealSubEntry) {
                            String evaluatorOuter = evaluatorReal.getString("outevaluator_tag");
                            //评价人分录下外部id去重后在外部人员信息分录中删除
                            if (HRStringUtils.isNotEmpty(evaluatorOuter)) {
                                String[] evaluatorOuters = evaluatorOuter.split(",");
                                for (String evaluatorOuterId : evaluatorOuters) {
                                    if (HRStringUtils.isNotEmpty(evaluatorOuterId)) {
                                        evaluatorOuterSet.add(evaluatorOuterId.trim());
                                    }
                                }
                            }
                        }

                        // Outsider rows no longer referenced by any remaining relation are
                        // collected here and deleted under the current content row.
                        List<Integer> indexOutObj = Lists.newArrayListWithExpectedSize(10);
                        DynamicObjectCollection realOutsiderSubEntry = entryRowEntity.getDynamicObjectCollection("realoutsidersubentry");
                        if (!realOutsiderSubEntry.isEmpty()) {
                            for (int index = 0; index < realOutsiderSubEntry.size(); index++) {
                                String entryId = realOutsiderSubEntry.get(index).getString("id");
                                if (!evaluatorOuterSet.contains(entryId)) {
                                    indexOutObj.add(index);
                                }
                            }
                            if (!indexOutObj.isEmpty()) {
                                int[] indexOutObjArray = indexOutObj.stream().mapToInt(i -> i).toArray();
                                this.getView().getParentView().getModel().setEntryCurrentRowIndex("contententryentity",
                                    TaskAddevalIndicatorHelper.getContentIndex(entryRowEntity, this.getView()));
                                this.getView().getParentView().getModel().deleteEntryRows("realoutsidersubentry", indexOutObjArray);
                            }
                        }
                        this.getView().getParentView().updateView("realoutsidersubentry");
                        this.getView().sendFormAction(this.getView().getParentView());
                    }
                }
                this.getView().showSuccessNotification(
                    ResManager.loadKDString("删除成功。", "EvalTrackObjectSetPlugin_2", "sihc-soeem-formplugin",
                        new Object[0]));
            }
        }
    }

    /**
     * 将考核内容行下评价关系的评价主体及其权重记录到父页面缓存
     */
    private void recordEvalBodyCache(DynamicObject entryRowEntity) {
        // Builds a map from each relation row's evalbody id to its evalbodyweightreal. When
        // several rows share a body, the last weight wins: rows (body 7, 0.30) then (body 7, 0.40)
        // store {7: 0.40}.
        DynamicObjectCollection evalRelationEntry = entryRowEntity.getDynamicObjectCollection("evaluatorrealsubentry");
        Map<Long, BigDecimal> evalBodyInfo = new HashMap<>(16);
        for (DynamicObject evalRelaDO : evalRelationEntry) {
            long evalBodyId = evalRelaDO.getLong("evalbody.id");
            BigDecimal weight = evalRelaDO.getBigDecimal("evalbodyweightreal");
            evalBodyInfo.put(evalBodyId, weight);
        }
        // The map is stored as JSON in the parent's page cache under "evalBodyInfo" followed by
        // the content row id. With no relation rows nothing is written, so any earlier entry for
        // that row stays.
        if (!CollectionUtils.isEmpty(evalBodyInfo)) {
            this.getView().getParentView().getPageCache().put("evalBodyInfo" + entryRowEntity.getLong("id"), SerializationUtils.toJsonString(evalBodyInfo));
        }
    }

    /**
     * 弹窗之后将选中的外部人员放在被测评人分录
     */
    private void outerSetMode(ClosedCallBackEvent closedCallBackEvent) {
        // The outsider dialog returns a list of maps with id, name, telephone, email, company,
        // adminorg, position and job. The unchecked cast relies on that shape.
        List<Map<String, String>> returnData = (List<Map<String, String>>) closedCallBackEvent.getReturnData();
        if (!HRObjectUtils.isEmpty(returnData)) {
            List<Object> outIds = new ArrayList<>(returnData.size());
            List<Object> newOutIds = new ArrayList<>(10);
            List<String> oldOutIds = new ArrayList<>(10);
            // outIds holds every id returned by the dialog and decides which outsiders already on
            // the grid are kept.
            for (Map<String, String> returnDatum : returnData) {
                outIds.add(returnDatum.get("id"));
            }
            // 获取原表格信息
            DynamicObjectCollection personentryentity = this.getModel().getDataEntity(true)
                .getDynamicObjectCollection("personentryentity");
            // The current grid rows are buffered before the grid is cleared, so they can be
            // written back in their old order.
            for (DynamicObject personentry : personentryentity) {
                evalObjInfos.add(personentry);
            }
            this.getModel().deleteEntryData("personentryentity");
            // The grid is rebuilt with room for the old rows plus every returned outsider.
            this.getModel().batchCreateNewEntryRow("personentryentity", evalObjInfos.size() + returnData.size());
            Object customParam = this.getView().getFormShowParameter().getCustomParam("contententryentityid");
            if (!HRObjectUtils.isEmpty(customParam)) {
                long contentId = Long.parseLong(customParam.toString());
                IFormView parentView = this.getView().getParentView();
                DynamicObject entryRowEntity = EvalTaskSetIndicatorHelper.getContentEntryRowEntity(parentView, contentId);
                assert entryRowEntity != null;
                DynamicObjectCollection fopersubentry = entryRowEntity.getDynamicObjectCollection("objinfopersubentry");
                // oldOutIds lists the ids of outsiders already in the parent sub-entry
                // (perdatasource "2"). A returned outsider found there is not appended a second
                // time at the end. The sub-entry is then cleared and rebuilt.
                for (DynamicObject foper : fopersubentry) {
                    if (foper.get("perdatasource").equals("2")) {
                        oldOutIds.add(foper.getString("id"));
                    }
                }
                fopersubentry.clear();
                int line = 0;
                if (!evalObjInfos.isEmpty()) {
                    for (DynamicObject info : evalObjInfos) {
                        // An outsider on the grid that is missing from the returned list was
                        // dropped in the dialog and is not written back.
                        if (HRObjectUtils.equals(info.get("datasources"), "2")) {
                            if (!outIds.contains(info.get("id"))) {
                                newOutIds.add(info.get("id"));
                                continue;
                            } else {
                                // An outsider still in the returned list is written back in its
                                // place with the returned values, and its progress is reset to
                                // "0".
                                for (Map<String, String> returnDatum : returnData) {
                                    if (returnDatum.get("id").equals(info.get("id"))) {
                                        this.getModel().setValue("name", returnDatum.get("name"), line);
                                        this.getModel().setValue("telephone", returnDatum.get("telephone"), line);
                                        this.getModel().setValue("email", returnDatum.get("email"), line);
                                        this.getModel().setValue("company", returnDatum.get("company"), line);
                                        this.getModel().setValue("adminorg", returnDatum.get("adminorg"), line);
                                        this.getModel().setValue("position", returnDatum.get("position"), line);
                                        this.getModel().setValue("job", returnDatum.get("job"), line);
                                        this.getModel().setValue("datasources", "2", line);
                                        this.getModel().setValue(EVALPROGRESS, "0", line);
                                        this.getModel().setValue("id", returnDatum.get("id"), line);
                                        DynamicObjectType foperType = fopersubentry.getDynamicObjectType();
                                        DynamicObject foperDot = new DynamicObject(foperType);
                                        foperDot.set("pername", returnDatum.get("name"));
                                        foperDot.set("telephone", returnDatum.get("telephone"));
                                        foperDot.set("email", returnDatum.get("email"));
                                        foperDot.set("percompany", returnDatum.get("company"));
                                        foperDot.set("peradminorg", returnDatum.get("adminorg"));
                                        foperDot.set("perposition", returnDatum.get("position"));
                                        foperDot.set("perjob", returnDatum.get("job"));
                                        foperDot.set("perdatasource", "2");
                                        foperDot.set("id", returnDatum.get("id"));
                                        foperDot.set("seq", line);
                                        fopersubentry.add(foperDot);
                                        line++;
                                    }
                                }
                            }
                        } else {
                            // Internal people are kept as they were, progress included, and
                            // re-added to the sub-entry with the running line as seq.
                            this.getModel().setValue("headsculpture", info.get("headsculpture"), line);
                            this.getModel().setValue("name", info.get("name"), line);
                            this.getModel().setValue("number", info.get("number"), line);
                            this.getModel().setValue("telephone", info.get("telephone"), line);
                            this.getModel().setValue("email", info.get("email"), line);
                            this.getModel().setValue("gender", info.get("gender"), line);
                            this.getModel().setValue("birthday", info.get("birthday"), line);
                            this.getModel().setValue("age", info.get("age"), line);
                            this.getModel().setValue("company", info.get("company"), line);
                            this.getModel().setValue("adminorg", info.get("adminorg"), line);
                            this.getModel().setValue("position", info.get("position"), line);
                            this.getModel().setValue("job", info.get("job"), line);
                            this.getModel().setValue("datasources", info.get("datasources"), line);
                            this.getModel().setValue("cadrecategory", info.get("cadrecategory"), line);
                            this.getModel().setValue("empposorgrelid", info.get("empposorgrelid"), line);
                            this.getModel().setValue(EVALPROGRESS, info.get(EVALPROGRESS), line);
                            this.getModel().setValue("id", info.get("id"), line);
                            DynamicObjectType foperType = fopersubentry.getDynamicObjectType();
                            DynamicObject foperDot = new DynamicObject(foperType);
                            foperDot.set("headsculpture", info.get("headsculpture"));
                            foperDot.set("pernumber", info.get("number"));
                            foperDot.set("pername", info.get("name"));
                            foperDot.set("telephone", info.get("telephone"));
                            foperDot.set("email", info.get("email"));
                            foperDot.set("gender", info.get("gender"));
                            foperDot.set("birthday", info.get("birthday"));
                            foperDot.set("age", info.get("age"));
                            foperDot.set("percompany", info.get("company"));
                            foperDot.set("peradminorg", info.get("adminorg"));
                            foperDot.set("perposition", info.get("position"));
                            foperDot.set("perjob", info.get("job"));
                            foperDot.set("perdatasource", info.get("datasources"));
                            foperDot.set("cadrecategory", info.get("cadrecategory"));
                            foperDot.set("empposorgrelid", info.get("empposorgrelid"));
                            foperDot.set("id", info.get("id"));
                            foperDot.set("seq", line);
                            fopersubentry.add(foperDot);
                            line++;
                        }
                    }
                }
                // Returned outsiders not already in the sub-entry are appended after the kept
                // rows, marked datasources "2" with progress "0". The id given by the dialog
                // becomes the sub-entry row id.
                for (Map<String, String> returnDatum : returnData) {
                    if (newOutIds.contains(returnDatum.get("id")) || !oldOutIds.contains(returnDatum.get("id"))) {
                        this.getModel().setValue("name", returnDatum.get("name"), line);
                        this.getModel().setValue("telephone", returnDatum.get("telephone"), line);
                        this.getModel().setValue("email", returnDatum.get("email"), line);
                        this.getModel().setValue("company", returnDatum.get("company"), line);
                        this.getModel().setValue("adminorg", returnDatum.get("adminorg"), line);
                        this.getModel().setValue("position", returnDatum.get("position"), line);
                        this.getModel().setValue("job", returnDatum.get("job"), line);
                        this.getModel().setValue("datasources", "2", line);
                        this.getModel().setValue(EVALPROGRESS, "0", line);
                        this.getModel().setValue("id", returnDatum.get("id"), line);
                        DynamicObjectType foperType = fopersubentry.getDynamicObjectType();
                        DynamicObject foperDot = new DynamicObject(foperType);
                        foperDot.set("pername", returnDatum.get("name"));
                        foperDot.set("telephone", returnDatum.get("telephone"));
                        foperDot.set("email", returnDatum.get("email"));
                        foperDot.set("percompany", returnDatum.get("company"));
                        foperDot.set("peradminorg", returnDatum.get("adminorg"));
                        foperDot.set("perposition", returnDatum.get("position"));
                        foperDot.set("perjob", returnDatum.get("job"));
                        foperDot.set("perdatasource", "2");
                        foperDot.set("id", returnDatum.get("id"));
                        foperDot.set("seq", line);
                        fopersubentry.add(foperDot);
                        line++;
                    }
                }

                // 整理table顺序
                List<DynamicObject> objinfoperList = fopersubentry.stream().sorted(Comparator.comparing(seqItem -> seqItem.getLong("seq")))
                    .collect(Collectors.toList());
                fopersubentry.clear();
                for (DynamicObject objinfoper : objinfoperList) {
                    fopersubentry.add(objinfoper);
                }
                this.initEvalRelationEntry(objinfoperList, contentId);
                this.getView().getParentView().updateView("objinfopersubentry");
                this.getView().sendFormAction(this.getView().getParentView());
                // Cleared so that the next callback starts with an empty buffer.
                evalObjInfos.clear();
            }
            this.getView().updateView();
        }
    }

    private void initEvalRelationEntry(List<DynamicObject> objinfoList, long contentId) {

    }

    /**
     * 弹窗之后将选中的内部员工放在被测评人分录
     */
    private void depempSetMode(ClosedCallBackEvent closedCallBackEvent) {
        // The selected rows carry empposorgrel ids as primary keys, and the cast to Long assumes
        // that.
        ListSelectedRowCollection returnData = (ListSelectedRowCollection) closedCallBackEvent.getReturnData();
        if (!HRObjectUtils.isEmpty(returnData)) {
            // 获取返回属性集合
            List<Long> empposorgrelIds = returnData.stream().map(returnDatum -> (Long) returnDatum.getPrimaryKeyValue())
                .collect(Collectors.toCollection(() -> new ArrayList<>(returnData.size())));
            // Four batch queries load the position relations, their employees, the employees'
            // hrpi_percontact rows and the appoint/remove records. Each result is put into a map
            // keyed by the id the loop below looks up; when ids repeat, the first record is kept.
            DynamicObject[] empposorgrelDys = IEmpposorgrelWrapperService.getInstance().queryEmpById(empposorgrelIds);
            Map<Long, DynamicObject> empposIdToDynMap = Arrays.stream(empposorgrelDys)
                .collect(Collectors.toMap(item -> item.getLong("id"), item -> item, (oldv, newv) -> oldv));
            List<Long> employeeIds = Arrays.stream(empposorgrelDys).map(item -> item.getLong("employee.id"))
                .collect(Collectors.toList());
            Map<Long, Long> posorgToEmployeeMap = Arrays.stream(empposorgrelDys).collect(Collectors.toMap(item -> item.getLong("id"),
                item -> item.getLong("employee.id"), (oldValue, newValue) -> oldValue));

            DynamicObject[] employeesDyns = IEmployeeWrapperService.getInstance().queryEmployeesByIds(employeeIds, null);
            Map<Long, DynamicObject> employeeToDynMap = Arrays.stream(employeesDyns)
                .collect(Collectors.toMap(item -> item.getLong("id"), item -> item, (oldv, newv) -> oldv));

            DynamicObject[] percontacts = IEmployeeWrapperService.getInstance().queryEmployeeAttachInfo(employeeIds, "hrpi_percontact", null);
            Map<Long, DynamicObject> employeeToContactMap =
                Arrays.stream(percontacts).collect(Collectors.toMap(item -> item.getLong("employee.id"), item -> item, (oldv, newv) -> oldv));

            DynamicObject[] appointRels = IAppointRemoveRelWrapperService.getInstance().queryByEmpposOrgRelIds(empposorgrelIds);
            Map<Long, DynamicObject> empposToAppointMap = Arrays.stream(appointRels)
                .collect(Collectors.toMap(item -> item.getLong("empposrel.id"), item -> item, (oldv, newv) -> oldv));

            // 获取原表格信息
            DynamicObjectCollection personentryentity = this.getModel().getDataEntity(true)
                .getDynamicObjectCollection("personentryentity");
            for (DynamicObject personentry : personentryentity) {
                evalObjInfos.add(personentry);
            }
            this.getModel().deleteEntryData("personentryentity");
            // The grid is sized to the old rows plus one row per loaded position relation.
            this.getModel().batchCreateNewEntryRow("personentryentity", empposorgrelDys.length + evalObjInfos.size());
            Object customParam = this.getView().getFormShowParameter().getCustomParam("contententryentityid");
            if (!HRObjectUtils.isEmpty(customParam)) {
                long contentId = Long.parseLong(customParam.toString());
                IFormView parentView = this.getView().getParentView();
                DynamicObject entryRowEntity = EvalTaskSetIndicatorHelper.getContentEntryRowEntity(parentView, contentId);
                assert entryRowEntity != null;
                DynamicObjectCollection fopersubentry = entryRowEntity.getDynamicObjectCollection("objinfopersubentry");
                int line = 0;
                // 给原表格插入数据
                if (!evalObjInfos.isEmpty()) {
                    // The old grid rows are rewritten in order, and age is cleared when there is
                    // no birthday. These rows are already in the parent sub-entry and are not
                    // added again.
                    for (DynamicObject info : evalObjInfos) {
                        this.getModel().setValue("headsculpture", info.get("headsculpture"), line);
                        this.getModel().setValue("name", info.get("name"), line);
                        this.getModel().setValue("number", info.get("number"), line);
                        this.getModel().setValue("telephone", info.get("telephone"), line);
                        this.getModel().setValue("email", info.get("email"), line);
                        this.getModel().setValue("gender", info.get("gender"), line);
                        this.getModel().setValue("birthday", info.getDate("birthday"), line);
                        this.getModel().setValue("age", info.get("age"), line);
                        if (info.getDate("birthday") == null) {
                            this.getModel().setValue("age", null, line);
                        }
                        this.getModel().setValue("company", info.get("company"), line);
                        this.getModel().setValue("adminorg", info.get("adminorg"), line);
                        this.getModel().setValue("position", info.get("position"), line);
                        this.getModel().setValue("job", info.get("job"), line);
                        this.getModel().setValue("datasources", info.get("datasources"), line);
                        this.getModel().setValue("cadrecategory", info.get("cadrecategory"), line);
                        this.getModel().setValue("empposorgrelid", info.get("empposorgrelid"), line);
                        this.getModel().setValue("id", info.get("id"), line);
                        this.getModel().setValue(EVALPROGRESS, info.get(EVALPROGRESS), line);
                        line++;
                    }
                }
                // 一条条的遍历增加的内部员工信息
                for (Long empposId : empposorgrelIds) {
                    DynamicObject empPosDyn = empposIdToDynMap.get(empposId);
                    this.getModel().setValue("company", empPosDyn.get("company.name"), line);
                    this.getModel().setValue("adminorg", empPosDyn.get("adminorg.name"), line);
                    this.getModel().setValue("position", empPosDyn.get("position.name"), line);
                    this.getModel().setValue("job", empPosDyn.get("job.name"), line);
                    Long employeeId = posorgToEmployeeMap.get(empposId);
                    DynamicObject employeeInfo = employeeToDynMap.get(employeeId);
                    this.getModel().setValue("headsculpture", employeeInfo.get("headsculpture"), line);
                    this.getModel().setValue("name", employeeInfo.get("name"), line);
                    this.getModel().setValue("number", employeeInfo.get("empnumber"), line);
                    this.getModel().setValue("gender", employeeInfo.get("gender.name"), line);
                    this.getModel().setValue("birthday", employeeInfo.get("birthday"), line);
                    Object birthday = employeeInfo.get("birthday");
                    if (birthday == null) {
                        this.getModel().setValue("age", null, line);
                    } else {
                        this.getModel().setValue("age", employeeInfo.get("age"), line);
                    }
                    // New internal rows are marked datasources "1" and start at progress "0".
                    this.getModel().setValue("datasources", "1", line);
                    this.getModel().setValue(EVALPROGRESS, "0", line);
                    DynamicObjectType foperType = fopersubentry.getDynamicObjectType();
                    DynamicObject foperDot = new DynamicObject(foperType);
                    DynamicObject contactDyn = employeeToContactMap.get(employeeId);
                    // Telephone and business email are filled only when the employee has a contact
                    // record. Otherwise both stay empty in the grid and in the sub-entry.
                    if (!HRObjectUtils.isEmpty(contactDyn)) {
                        this.getModel().setValue("telephone", contactDyn.get("phone"), line);
                        this.getModel().setValue("email", contactDyn.get("busemail"), line);
                        foperDot.set("telephone", contactDyn.get("phone"));
                        foperDot.set("email", contactDyn.get("busemail"));
                    }
                    foperDot.set("headsculpture", employeeInfo.get("headsculpture"));
                    foperDot.set("pername", employeeInfo.get("name"));
                    foperDot.set("pernumber", employeeInfo.get("empnumber"));
                    foperDot.set("gender", employeeInfo.get("gender.name"));
                    foperDot.set("birthday", employeeInfo.get("birthday"));
                    if (birthday == null) {
                        foperDot.set("age", null);
                    } else {
                        foperDot.set("age", employeeInfo.get("age"));
                    }
                    foperDot.set("percompany", empPosDyn.get("company.name"));
                    foperDot.set("peradminorg", empPosDyn.get("adminorg.name"));
                    foperDot.set("perposition", empPosDyn.get("position.name"));
                    foperDot.set("perjob", empPosDyn.get("job.name"));
                    foperDot.set("perdatasource", "1");
                    foperDot.set("empposorgrelid", empposId);
                    // The cadre category comes from the appoint/remove record of this position, if
                    // there is one.
                    DynamicObject cadreDyn = empposToAppointMap.get(empposId);
                    if (!HRObjectUtils.isEmpty(cadreDyn)) {
                        this.getModel().setValue("cadrecategory", cadreDyn.get("cadrecat.name"), line);
                        foperDot.set("cadrecategory", cadreDyn.get("cadrecat.name"));
                    }
                    // A fresh id is generated for the sub-entry row, and seq is the grid line, so
                    // the sub-entry follows the grid order. With 3 old rows, the first new person
                    // gets seq 3.
                    long foperDotId = ID.genLongId();
                    foperDot.set("id", foperDotId);
                    this.getModel().setValue("id", foperDotId, line);
                    foperDot.set("seq", line);
                    fopersubentry.add(foperDot);
                    line++;
                }

                // 整理table顺序
                List<DynamicObject> objinfoperList = fopersubentry.stream().sorted(Comparator.comparing(seqItem -> seqItem.getLong("seq")))
                    .collect(Collectors.toList());
                fopersubentry.clear();
                fopersubentry.addAll(objinfoperList);
                this.initEvalRelationEntry(objinfoperList, contentId);
                this.getView().getParentView().updateView("objinfopersubentry");
                this.getView().sendFormAction(this.getView().getParentView());
                evalObjInfos.clear();
            }
            this.getView().updateView();
        }
    }

    /**
     * 显示内部员工F7
     */
    private void showDepempF7() {
        // Builds a multi-select list picker over hrpi_depempf7querylist, shown in
        // hrpi_depemptreelistf7. It closes under addinnerperson, like the position picker.
        ListShowParameter showListForm = ShowFormHelper.createShowListForm("hrpi_depempf7querylist", true);
        showListForm.setFormId("hrpi_depemptreelistf7");
        showListForm.setShowApproved(false);
        showListForm.setCustomParam("showeffect", "0");
        showListForm.setShowUsed(true);
        showListForm.setCustomParam("nameKey", "person.name");
        showListForm.setCustomParam("numberKey", "person.number");
        showListForm.setCloseCallBack(new CloseCallBack(this, "addinnerperson"));

        DynamicObjectCollection personEntryEntity = this.getModel().getEntryEntity("personentryentity");
        // 只排除内部码
        if (!personEntryEntity.isEmpty()) {
            // Only rows with datasources "1" are excluded from the picker, by their depempId.
            // Outsiders carry no such id.
            List<DynamicObject> insiders =
                personEntryEntity.stream().filter(dynamicObject -> dynamicObject.get("datasources").equals("1"))
                    .collect(Collectors.toList());
            List<Long> depempIds = new ArrayList<>(personEntryEntity.size());
            insiders.forEach(entity -> depempIds.add(entity.getLong("depempId")));
            LOG.info("EvalTrackObjectSetPlugin.afterDoOperation.showDepempF7 depempIds:{}", depempIds);
            if (!depempIds.isEmpty()) {
                QFilter existDepempId = new QFilter("id", "not in", depempIds);
                showListForm.getListFilterParameter().getQFilters().add(existDepempId);
            }
        }

        // 数据权限
        QFilter matchDataRule = EvalTaskSetObHelper.matchDataRule("adminorg", this.getView());
        LOG.info("EvalTrackObjectSetPlugin.afterDoOperation.showDepempF7 matchDataRule:{}", matchDataRule);
        if (matchDataRule != null) {
            showListForm.getListFilterParameter().getQFilters().add(matchDataRule);
        }

        // 状态
        QFilter businessstatusFilter = new QFilter("businessstatus", "=", "1");
        showListForm.getListFilterParameter().getQFilters().add(businessstatusFilter);

        // 干部已经设置免职的人不允许添加到考核被测评对象中
        DynamicObject evalscen = (DynamicObject) this.getView().getParentView().getModel().getValue("evalscen");
        String catName = evalscen.getString("evalscencat.name");
        LOG.info("EvalTrackObjectSetPlugin.afterDoOperation.showDepempF7 catName:{}", catName);
        if (HRStringUtils.isNotEmpty(catName) && (catName.equals(
            ResManager.loadKDString("干部监督", "EvalObjectSetPlugin_9", "sihc-soeem-formplugin",
                new Object[0])) || catName.equals(ResManager.loadKDString("干部考核", "EvalObjectSetPlugin_10",
            "sihc-soeem-formplugin", new Object[0])))) {
            QFilter currentFilter = new QFilter("iscurrentversion", "=", "1");
            QFilter datastatusFilter = new QFilter("datastatus", "in", new String[] {"0", "1"});
            QFilter[] filters = new QFilter[] {currentFilter, businessstatusFilter, datastatusFilter};
            DynamicObject[] people = APPOINTREMOVERL_HELPER.query("person.id,employee.id", filters);
            List<Long> personList = new ArrayList<>(people.length);
            for (DynamicObject personDot : people) {
                if (!HRObjectUtils.isEmpty(personDot.get("employee.id"))) {
                    personList.add(personDot.getLong("employee.id"));
                }
            }
            QFilter appoinPersonFilter = new QFilter("employee", "in", personList);
            LOG.info("EvalTrackObjectSetPlugin.afterDoOperation.showDepempF7 appoinPersonFilter:{}", appoinPersonFilter);
            showListForm.getListFilterParameter().getQFilters().add(appoinPersonFilter);
        }
        this.getView().showForm(showListForm);
    }


    /**
     * @description: 显示组织F7
     */
    private void showOrgGroupF7() {
        // Opens a modal multi-select list of haos_adminorghrf7 organizations. It closes under the
        // action id orgentryentity, which closedCallBack sends to orgSetMode.
        ListShowParameter listShowParameter = ShowFormHelper.createShowListForm("haos_adminorghrf7", true);
        listShowParameter.getOpenStyle().setShowType(ShowType.Modal);
        listShowParameter.setCloseCallBack(new CloseCallBack(this, "orgentryentity"));
        listShowParameter.setShowUsed(true);
        // Only organizations with status "C" are offered.
        listShowParameter.getListFilterParameter().getQFilters().add(new QFilter("status", "=", "C"));
        DynamicObjectCollection admorgEntity = this.getModel().getEntryEntity("orgentryentity");
        List<Long> excludeParam = new ArrayList<>(admorgEntity.size());
        // Organizations already on the grid are excluded by their admorg id, so the same
        // organization can't be added twice through this picker.
        admorgEntity.forEach(entity -> excludeParam.add(entity.getLong("admorg")));
        LOG.info("EvalTrackObjectSetPlugin.afterDoOperation.showOrgGroupF7 excludeParam:{}", excludeParam);
        QFilter qFilter = new QFilter("id", "not in", excludeParam);
        listShowParameter.getListFilterParameter().getQFilters().add(qFilter);
        // Here the data-permission filter applies to the organization id itself rather than to an
        // adminorg field.
        QFilter matchDataRule = EvalTaskSetObHelper.matchDataRule("id", this.getView());
        LOG.info("EvalTrackObjectSetPlugin.afterDoOperation.showDepempF7 matchDataRule:{}", matchDataRule);
        if (matchDataRule != null) {
            listShowParameter.getListFilterParameter().getQFilters().add(matchDataRule);
        }
        this.getView().showForm(listShowParameter);
    }

    /**
     * @description: 选择组织后的回调
     * @param: closedCallBackEvent
     * @retrun: void
     */
    private void orgSetMode(ClosedCallBackEvent closedCallBackEvent) {
        ListSelectedRowCollection returnData = (ListSelectedRowCollection) closedCallBackEvent.getReturnData();
        // The selected rows carry organization ids as primary keys.
        LOG.info("EvalTrackObjectSetPlugin.closedCallBack.orgSetMode returnData:{}", returnData);
        if (!HRObjectUtils.isEmpty(returnData)) {
            List<Long> adminorgIds = new ArrayList<>(returnData.size());
            for (ListSelectedRow returnDatum : returnData) {
                Long adminorgId = (Long) returnDatum.getPrimaryKeyValue();
                adminorgIds.add(adminorgId);
            }
            // 获取所有组织信息的集合
            Date date = new Date();
            // Details for all selected organizations are fetched in one call as of the current
            // time, keyed by organization id.
            Map<Long, DynamicObject> adminorgInfos = (Map<Long, DynamicObject>) HRMServiceHelper.invokeHRMPService("haos",
                "IHAOSBatchAdminOrgInfoQueryService", "queryAdminOrgDetailInfoByBoidToMap", new Object[] {adminorgIds, date, null});
            DynamicObjectCollection orgentryentity = this.getModel().getDataEntity(true)
                .getDynamicObjectCollection("orgentryentity");
            for (DynamicObject adminorg : orgentryentity) {
                orgObjInfos.add(adminorg);
            }
            this.getModel().deleteEntryData("orgentryentity");
            // The grid is sized to the old rows plus the organizations that returned details.
            this.getModel().batchCreateNewEntryRow("orgentryentity", adminorgInfos.size() + orgObjInfos.size());
            Object customParam = this.getView().getFormShowParameter().getCustomParam("contententryentityid");
            if (!HRObjectUtils.isEmpty(customParam)) {
                long contentId = Long.parseLong(customParam.toString());
                IFormView parentView = this.getView().getParentView();
                DynamicObject entryRowEntity = EvalTaskSetIndicatorHelper.getContentEntryRowEntity(parentView, contentId);
                assert entryRowEntity != null;
                DynamicObjectCollection foorgsubentry = entryRowEntity.getDynamicObjectCollection("objinfoorgsubentry");
                int line = 0;
                // 给原表格插入数据
                if (!orgObjInfos.isEmpty()) {
                    // Old rows are written back with their progress. They are already in
                    // objinfoorgsubentry and are not added again.
                    for (DynamicObject adminorgInfo : orgObjInfos) {
                        this.getModel().setValue("orgnumber", adminorgInfo.get("orgnumber"), line);
                        this.getModel().setValue("orgname", adminorgInfo.get("orgname"), line);
                        this.getModel().setValue("institutionaltype", adminorgInfo.get("institutionaltype"), line);
                        this.getModel().setValue("parmanageorg", adminorgInfo.get("parmanageorg"), line);
                        this.getModel().setValue("registerdate", adminorgInfo.getDate("registerdate"), line);
                        this.getModel().setValue("subcompany", adminorgInfo.get("subcompany"), line);
                        this.getModel().setValue("admorg", adminorgInfo.get("admorg"), line);
                        this.getModel().setValue(EVALORGPROGRESS, adminorgInfo.get(EVALORGPROGRESS), line);
                        this.getModel().setValue("orgid", adminorgInfo.get("orgid"), line);
                        line++;
                    }
                }
                for (Long adminorgId : adminorgIds) {
                    DynamicObjectType foorType = foorgsubentry.getDynamicObjectType();
                    DynamicObject adminorgInfo = adminorgInfos.get(adminorgId);
                    // A selected organization missing from the details map is skipped; it adds no
                    // row and does not advance line.
                    if (!HRObjectUtils.isEmpty(adminorgInfos.get(adminorgId))) {
                        DynamicObject foorDot = new DynamicObject(foorType);
                        this.getModel().setValue("orgnumber", adminorgInfo.get("number"), line);
                        this.getModel().setValue("orgname", adminorgInfo.get("name"), line);
                        this.getModel().setValue("institutionaltype", adminorgInfo.get("adminorgtype.name"), line);
                        foorDot.set("orgnumber", adminorgInfo.get("number"));
                        foorDot.set("orgname", adminorgInfo.get("name"));
                        foorDot.set("institutionaltype", adminorgInfo.get("adminorgtype.name"));
                        // The parent organization's name is fetched with a separate call per
                        // selected organization, using the same date. With no parent, or an empty
                        // result, parmanageorg stays empty.
                        DynamicObject parentorg = adminorgInfo.getDynamicObject("parentorg");
                        if (!HRObjectUtils.isEmpty(parentorg)) {
                            List<Long> parentorgList = new ArrayList<>();
                            parentorgList.add(parentorg.getLong("id"));
                            Map<Long, DynamicObject> parentorgMap =
                                (Map<Long, DynamicObject>) HRMServiceHelper.invokeHRMPService("haos",
                                    "IHAOSBatchAdminOrgInfoQueryService", "queryAdminOrgDetailInfoByBoidToMap",
                                    new Object[] {parentorgList, date, null});
                            if (parentorgMap.size() != 0) {
                                Object name = parentorgMap.get(parentorg.getLong("id")).get("name");
                                this.getModel().setValue("parmanageorg", name, line);
                                foorDot.set("parmanageorg", name);
                            }
                        }
                        this.getModel().setValue("registerdate", adminorgInfo.get("establishmentdate"), line);
                        this.getModel().setValue("subcompany", adminorgInfo.get("belongcompany.name"), line);
                        // The grid stores the organization id in admorg, while the sub-entry
                        // stores a reference object built by getDObyTypeAndId.
                        this.getModel().setValue("admorg", adminorgId, line);
                        this.getModel().setValue(EVALORGPROGRESS, "0", line);
                        foorDot.set("registerdate", adminorgInfo.get("establishmentdate"));
                        foorDot.set("subcompany", adminorgInfo.get("belongcompany.name"));
                        foorDot.set("admorg", getDObyTypeAndId("haos_adminorghrf7", adminorgId));
                        // New organization rows get a generated sub-entry id and the grid line as
                        // seq, and they start at progress "0".
                        long id = ID.genLongId();
                        foorDot.set("id", id);
                        this.getModel().setValue("orgid", id, line);
                        foorDot.set("seq", line);
                        foorgsubentry.add(foorDot);
                        line++;
                    }
                }
                this.initEvalRelationEntry(foorgsubentry, contentId);
                this.getView().getParentView().updateView("objinfoorgsubentry");
                this.getView().sendFormAction(this.getView().getParentView());
                orgObjInfos.clear();
            }
            this.getView().updateView();
        }
    }

    private static DynamicObject getDObyTypeAndId(String type, Long id) {
        // Creates an empty object of the given entity type that carries only the id. That is
        // enough to fill a base-data reference field without loading the record.
        DynamicObject typeDO = HRBaseServiceHelper.create(type).generateEmptyDynamicObject();
        typeDO.set("id", id);
        return typeDO;
    }

    /**
     * 显示员工任职F7
     */
    private void showEmpposf7F7(boolean isPrimary) {
        // Opens a multi-select list of employee position relations: list hrpi_empposf7querylist,
        // form hrpi_empposquerylistf7. It closes under addinnerperson, so the selection goes to
        // depempSetMode.
        ListShowParameter showListForm = ShowFormHelper.createShowListForm("hrpi_empposf7querylist", true);
        showListForm.setFormId("hrpi_empposquerylistf7");
        showListForm.setShowApproved(false);
        showListForm.setCustomParam("showeffect", "0");
        showListForm.setShowUsed(true);
        showListForm.setCustomParam("nameKey", "employee.name");
        showListForm.setCustomParam("numberKey", "employee.empnumber");
        showListForm.setCloseCallBack(new CloseCallBack(this, "addinnerperson"));

        DynamicObjectCollection personEntryEntity = this.getModel().getEntryEntity("personentryentity");
        // 只排除内部码
        if (!personEntryEntity.isEmpty()) {
            // Internal people already on the grid are excluded by their empposorgrelid. Outsiders
            // have none and are not considered.
            List<DynamicObject> insiders =
                personEntryEntity.stream().filter(dynamicObject -> dynamicObject.get("datasources").equals("1"))
                    .collect(Collectors.toList());
            List<Long> empposorgrelids = new ArrayList<>(personEntryEntity.size());
            insiders.forEach(entity -> empposorgrelids.add(entity.getLong("empposorgrelid")));
            LOG.info("EvalTrackObjectSetPlugin.afterDoOperation.showDepempF7 empposorgrelids:{}", empposorgrelids);
            if (!empposorgrelids.isEmpty()) {
                QFilter existEmpposId = new QFilter("id", "not in", empposorgrelids);
                showListForm.getListFilterParameter().getQFilters().add(existEmpposId);
            }
        }

        // 数据权限
        QFilter matchDataRule = EvalTaskSetObHelper.matchDataRule("adminorg", this.getView());
        LOG.info("EvalTrackObjectSetPlugin.afterDoOperation.showDepempF7 matchDataRule:{}", matchDataRule);
        if (matchDataRule != null) {
            showListForm.getListFilterParameter().getQFilters().add(matchDataRule);
        }

        // 干部已经设置免职的人不允许添加到考核被测评对象中
        DynamicObject evalscen = (DynamicObject) this.getView().getParentView().getModel().getValue("evalscen");
        String catName = evalscen.getString("evalscencat.name");
        LOG.info("EvalTrackObjectSetPlugin.afterDoOperation.showDepempF7 catName:{}", catName);
        if (HRStringUtils.isNotEmpty(catName) && (catName.equals(
            ResManager.loadKDString("干部监督", "EvalObjectSetPlugin_9", "sihc-soeem-formplugin",
                new Object[0])) || catName.equals(ResManager.loadKDString("干部考核", "EvalObjectSetPlugin_10",
            "sihc-soeem-formplugin", new Object[0])))) {
            QFilter currentFilter = new QFilter("iscurrentversion", "=", "1");
            QFilter datastatusFilter = new QFilter("businessstatus", "=", "1");
            QFilter[] filters = new QFilter[] {currentFilter, datastatusFilter};
            DynamicObject[] people = new HRBaseServiceHelper("soebs_cadrefile").load("empposorgrel.id", filters);
            List<Long> personList = Lists.newArrayListWithExpectedSize(10);
            for (DynamicObject personDot : people) {
                if (!HRObjectUtils.isEmpty(personDot.get("empposorgrel.id"))) {
                    personList.add(personDot.getLong("empposorgrel.id"));
                }
            }
            QFilter appoinPersonFilter = new QFilter("id", "in", personList);
            LOG.info("EvalTrackObjectSetPlugin.afterDoOperation.showDepempF7 appoinPersonFilter:{}", appoinPersonFilter);
            showListForm.getListFilterParameter().getQFilters().add(appoinPersonFilter);
        } else {
            // 员工当前有效且未离职 当前任职为主任职，聚合类别为在岗。
            QFilter primaryassignmentFilter = new QFilter("hrpi_assignment.primaryassignment.isprimary", "=", isPrimary ? '1' : '0');
            QFilter iscurrentversionFilter = new QFilter("hrpi_empentrel.iscurrentdata", "=", "1");
            QFilter ishiredFilter = new QFilter("hrpi_empentrel.laborrelstatus.ishired", "=", "1");
            QFilter postypeQFilter = new QFilter("postype.id", "=", 1010L);
            QFilter isprimary = new QFilter("isprimary", "=", '1');
            QFilter enddate = new QFilter("enddate", ">=", SoeemDateUtils.getLocalDate());
            QFilter isquitassignment = new QFilter("isquitassignment", "=", '0');
            QFilter islatestrecord = new QFilter("islatestrecord", "=", '1');
            if (isPrimary) {
                showListForm.getListFilterParameter().getQFilters().addAll(Arrays.asList(primaryassignmentFilter, postypeQFilter,
                    isprimary));
            }
            // These filters always apply in this branch: current employment relation, labor status
            // hired, end date today or later, not a quit assignment, and latest record.
            showListForm.getListFilterParameter().getQFilters()
                .addAll(Arrays.asList(iscurrentversionFilter, ishiredFilter, enddate, isquitassignment,
                    islatestrecord));
            // Assignments whose status is "2" are left out of the list.
            showListForm.getListFilterParameter().getQFilters().add(new QFilter("hrpi_assignment.assignmentstatus", "!=", "2"));
        }
        this.getView().showForm(showListForm);
    }
}
