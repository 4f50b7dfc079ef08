/*
 * Backs a dialog that picks internal and external evaluators for one content row held by the
 * grandparent form. When the dialog opens for editing, beforeBindData copies that row's stored
 * external evaluators and internal evaluator ids into this form. registerListener narrows the
 * internal evaluator picker to hired employees. On btnok, beforeDoOperation cancels if no
 * evaluator is set or if external phone numbers clash; afterDoOperation then returns the external
 * rows plus one map of joined internal ids to the parent and closes. Both hooks find the same
 * content row through the contententryentityid custom parameter.
 */
package kd.sihc.soeem.formplugin.web.task.evolor;

import com.google.common.collect.Lists;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.StringJoiner;

import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.MessageTypes;
import kd.bos.form.control.EntryGrid;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.form.operate.FormOperate;
import kd.bos.list.ListShowParameter;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.formplugin.web.HRDynamicFormBasePlugin;
import kd.hrmp.bes.business.domain.application.external.BesHRPIPersonService;
import kd.sihc.soeem.business.domain.evalindicator.TaskAddevalIndicatorHelper;

/**
 * 设置内外部评价人
 */
public final class SetInAndOutEvaluator extends HRDynamicFormBasePlugin implements BeforeF7SelectListener {
    private static final HRBaseServiceHelper HRPI_PERCONTACT = HRBaseServiceHelper.create("hrpi_percontact");
    private static final Log log = LogFactory.getLog(SetInAndOutEvaluator.class);

    @Override
    public void beforeBindData(EventObject e) {
        super.beforeBindData(e);
        FormShowParameter formShowParameter = this.getView().getFormShowParameter();
        // The id of the content row to edit comes from this dialog's show parameter, and the cast
        // assumes the caller stored it as a Long.
        Long contentId = (Long)formShowParameter.getCustomParam("contententryentityid");
        // The content entries live two levels up, in the grandparent's model, so this dialog must
        // be opened from a child of that form.
        IDataModel dataModel = this.getView().getParentView().getParentView().getModel();
        DynamicObjectCollection contentCol = dataModel.getEntryEntity("contententryentity");
        DynamicObject contentDy = TaskAddevalIndicatorHelper.getContentDy(contentCol, contentId);
        DynamicObjectCollection realOutSiderSubentry = contentDy.getDynamicObjectCollection("realoutsidersubentry");
        // Prefilling happens only in EDIT status; in any other status the form binds with no
        // copied evaluators.
        if (formShowParameter.getStatus().equals(OperationStatus.EDIT)) {
            List<Long> outEvaluatorIds = Lists.newArrayListWithExpectedSize(10);
            // outerIds is a comma-separated list of stored outsider row ids, for example "11,12",
            // which is parsed into the longs 11 and 12 below; any non-numeric piece makes
            // parseLong throw.
            String evaluatorRealIds = (String)formShowParameter.getCustomParam("outerIds");
            if (HRStringUtils.isNotEmpty(evaluatorRealIds)){
                String[] outEvaluatorIdList = evaluatorRealIds.split(",");
                for (String outEvaluator : outEvaluatorIdList) {
                    outEvaluatorIds.add(Long.parseLong(outEvaluator));
                }
                int line = 0;
                if (!realOutSiderSubentry.isEmpty()) {
                    // Existing grid rows are cleared, then one empty row is created per requested
                    // id, so the rows filled below start at index 0.
                    this.getModel().deleteEntryData("entryentity");
                    this.getModel().batchCreateNewEntryRow("entryentity", outEvaluatorIds.size());
                    for (DynamicObject realOutSiderDy : realOutSiderSubentry) {
                        // Only stored outsider rows whose id is in outerIds are copied, in the
                        // order they appear in the stored subentry, and line advances only on a
                        // match.
                        if (outEvaluatorIds.contains(realOutSiderDy.getLong("id"))) {
                            // outerid keeps the stored row's id so the later duplicate checks can
                            // tell a row apart from the stored row it came from.
                            this.getModel().setValue("outerid", realOutSiderDy.get("id"), line);
                            this.getModel().setValue("evaloroutname", realOutSiderDy.get("evaloroutname"), line);
                            this.getModel().setValue("evalorouttel", realOutSiderDy.get("evalorouttel"), line);
                            this.getModel().setValue("evaloroutemail", realOutSiderDy.get("evaloroutemail"), line);
                            this.getModel().setValue("evaloroutcompany", realOutSiderDy.get("evaloroutcompany"), line);
                            this.getModel().setValue("evaloroutadminorg", realOutSiderDy.get("evaloroutadminorg"), line);
                            this.getModel().setValue("evaloroutpos", realOutSiderDy.get("evaloroutpos"), line);
                            this.getModel().setValue("evaloroutjob", realOutSiderDy.get("evaloroutjob"), line);
                            line++;
                        }
                    }
                    this.getView().updateView("entryentity");
                }
            }
            // realobjid picks one row of evaluatorrealsubentry; findAny().get() needs that row to
            // exist and throws NoSuchElementException if none matches.
            Long realObjId = (Long)formShowParameter.getCustomParam("realobjid");
            DynamicObjectCollection realSubentry = contentDy.getDynamicObjectCollection("evaluatorrealsubentry");
            DynamicObject realObjDy = realSubentry.stream().filter(realSubDy -> realObjId.equals(realSubDy.getLong("id"))).findAny().get();
            DynamicObjectCollection inEvaluatorCol = realObjDy.getDynamicObjectCollection("inevaluator");
            List<Long> employes = new ArrayList<>(inEvaluatorCol.size());
            // Each inevaluator element is a multi-basedata link, and fbasedataid.id reads the id
            // of the employee it points to.
            inEvaluatorCol.forEach(inEvaluator -> employes.add(inEvaluator.getLong("fbasedataid.id")));
            // Passing the id array sets the multi-select inevaluator field to exactly these
            // employees.
            this.getModel().setValue("inevaluator", employes.toArray());
        }
    }
    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        BasedataEdit basedataEdit = this.getControl("inevaluator");
        // The plugin registers itself, so beforeF7Select below runs each time the inevaluator
        // picker opens.
        basedataEdit.addBeforeF7SelectListener(this);
    }
    @Override
    public void beforeF7Select(BeforeF7SelectEvent beforeF7SelectEvent) {
        ListShowParameter showParameter = (ListShowParameter) beforeF7SelectEvent.getFormShowParameter();
        showParameter.setShowApproved(false);
        // The picker is replaced with the hrpi_employeorgquerlistf7 list; nameKey and numberKey
        // tell that list which fields to show as name and number.
        showParameter.setFormId("hrpi_employeorgquerlistf7");
        showParameter.setShowUsed(true);
        showParameter.setCustomParam("nameKey", "name");
        showParameter.setCustomParam("numberKey", "empnumber");
        List<QFilter> qFilters = showParameter.getListFilterParameter().getQFilters();
        // The filters keep current employment relations with a hired labour status and drop
        // assignments whose status is "2", and they are added on top of any filters the list
        // already has.
        qFilters.add(new QFilter("hrpi_empentrel.iscurrentdata", "=","1"));
        qFilters.add(new QFilter("hrpi_empentrel.laborrelstatus.ishired", "=","1"));
        qFilters.add(new QFilter("hrpi_assignment.assignmentstatus", "!=","2"));
    }
    @Override
    public void afterDoOperation(AfterDoOperationEventArgs args) {
        super.afterDoOperation(args);
        String operateKey = args.getOperateKey();
        // getDataEntity(true) loads the whole entity, so every external row in the grid is read,
        // including rows not yet shown.
        DynamicObjectCollection outerObject = this.getModel().getDataEntity(true).getDynamicObjectCollection("entryentity");
        List<Map<String, String>> returnList = new ArrayList<>(10);
        if(operateKey.equals("btnok")) {
            for(DynamicObject outer : outerObject) {
                Map<String, String> returnMap = new HashMap<>(16);
                // Only rows with a phone number are returned; a row that has only a name, for
                // example, is left out of the result.
                if (HRStringUtils.isNotEmpty(outer.getString("evalorouttel"))) {
                    returnMap.put("outerid", outer.getString("outerid"));
                    returnMap.put("evaloroutname", outer.getString("evaloroutname"));
                    returnMap.put("evalorouttel", outer.getString("evalorouttel"));
                    returnMap.put("evaloroutemail", outer.getString("evaloroutemail"));
                    returnMap.put("evaloroutcompany", outer.getString("evaloroutcompany"));
                    returnMap.put("evaloroutadminorg", outer.getString("evaloroutadminorg"));
                    returnMap.put("evaloroutpos", outer.getString("evaloroutpos"));
                    returnMap.put("evaloroutjob", outer.getString("evaloroutjob"));
                    returnList.add(returnMap);
                }
            }
            DynamicObjectCollection inevaluatorCol = this.getModel().getDataEntity().getDynamicObjectCollection("inevaluator");
            // The internal ids are added as one final map after the external rows, so the parent
            // gets the external maps followed by one map keyed inevaluatorids.
            getMulBaseIdsString(inevaluatorCol, returnList);
            OperationResult operationResult = args.getOperationResult();
            // Data is returned and the dialog closed only when the btnok operation itself
            // succeeded; otherwise the dialog stays open.
            if (operationResult.isSuccess()) {
                this.getView().returnDataToParent(returnList);
                this.getView().close();
            }
        }
    }
    private void getMulBaseIdsString(DynamicObjectCollection inevaluatorCol, List<Map<String, String>> returnList) {
        StringBuilder inEvaluatorIds = new StringBuilder();
        for (DynamicObject inevaluator : inevaluatorCol) {
            // Every id is followed by a comma, so ids 101 and 102 give "101,102," with a trailing
            // comma, and an empty collection gives "".
            inEvaluatorIds.append(inevaluator.getLong("fbasedataid.id")).append(",");
        }
        Map<String, String> returnMap = new HashMap<>(16);
        returnMap.put("inevaluatorids", inEvaluatorIds.toString());
        returnList.add(returnMap);
    }
    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        super.beforeDoOperation(args);
        FormOperate formOperate = (FormOperate)args.getSource();
        String operateKey = formOperate.getOperateKey();
        FormShowParameter formShowParameter = this.getView().getFormShowParameter();
        Long contentId = (Long)formShowParameter.getCustomParam("contententryentityid");
        // The content row is found the same way as in beforeBindData; its stored outsiders are the
        // reference for the phone checks below.
        DynamicObjectCollection contentCol = this.getView().getParentView().getParentView().getModel().getEntryEntity("contententryentity");
        DynamicObject contentDy = TaskAddevalIndicatorHelper.getContentDy(contentCol, contentId);
        DynamicObjectCollection realOutSiderSubentry = contentDy.getDynamicObjectCollection("realoutsidersubentry");
        DynamicObjectCollection subEvaluatorRealCol = contentDy.getDynamicObjectCollection("evaluatorrealsubentry");
        // 外部评价人关联内部人员进行校验
        if (operateKey.equals("btnok")) {
            DynamicObjectCollection outPersonDoc = this.getModel().getDataEntity(true).getDynamicObjectCollection("entryentity");
            DynamicObjectCollection inEvaluatorCol = this.getModel().getDataEntity(true).getDynamicObjectCollection("inevaluator");
            // At least one external row or one internal evaluator is required; with neither, the
            // operation is cancelled and afterDoOperation does not return data.
            if (outPersonDoc.isEmpty() && inEvaluatorCol.isEmpty()) {
                this.getView().showTipNotification(ResManager.loadKDString("请至少设置1位评价者。", "SetInAndOutEvaluator_0", "sihc-soeem-formplugin", new Object[0]));
                args.setCancel(true);
                return;
            }
            // Messages from all checks are collected first, joined by CRLF, so every problem is
            // reported at once instead of stopping at the first.
            StringJoiner stringJoiner = new StringJoiner("\r\n");
            // telePhoneList is shared across the loop so that validatorTeleEqual reports each
            // clashing phone at most once.
            List<String> telePhoneList = new ArrayList<>(10);
            HashSet<String> outTelephones = new HashSet<String>(10);
            for(DynamicObject outPerson : outPersonDoc) {
                String telephone = outPerson.getString("evalorouttel");
                // A phone that the person service reports as known for internal staff is flagged,
                // even when it is unique among the external evaluators.
                if (!telephone.isEmpty() && BesHRPIPersonService.checkPersonInfo(telephone)) {
                    String message = ResManager.loadKDString("手机号码“%s”在内部人员系统中已存在。", "EvalOuterObjectPlugin_0", "sihc-soeem-formplugin", new Object[] {telephone});
                    stringJoiner.add(message);
                }
                // outTelephones holds phones already seen in this grid, so a second row with the
                // same non-empty phone makes add return false and is reported.
                if (!telephone.isEmpty() && !outTelephones.add(telephone)) {
                    String message = ResManager.loadKDString("手机号码“%s”在外部评价者中已存在。", "EvaluatorSetOutPlugin_0", "sihc-soeem-formplugin", new Object[] {telephone});
                    stringJoiner.add(message);
                }
                // 校验外部评价者手机号不能重复
                validatorTeleEqual(telephone, outPerson, stringJoiner, realOutSiderSubentry, subEvaluatorRealCol, telePhoneList);
            }
            if (!stringJoiner.toString().isEmpty()) {
                // One message is shown as a short tip; two or more, for example two duplicate
                // phones, are shown together in an "operation failed" dialog. Either way the
                // operation is cancelled.
                if (stringJoiner.toString().split("\r\n").length == 1) {
                    this.getView().showTipNotification(stringJoiner.toString());
                    args.setCancel(true);
                } else {
                    this.getView().showMessage(ResManager.loadKDString("操作失败","EvalOuterObjectPlugin_4",
                            "sihc-soeem-formplugin", new Object[0]), stringJoiner.toString(), MessageTypes.Default);
                    args.setCancel(true);
                }
            }
            // The list is cleared so the next btnok check starts with no phones marked as
            // reported.
            telePhoneList.clear();
        }
    }
    // 校验外部评价者邮箱不能重复
    private void validatorEmailEqual(String email, DynamicObject outPerson, StringJoiner stringJoiner,
                                     DynamicObjectCollection realOutSiderSubentry) {
        if (email.isEmpty()) {
            return;
        }
        for(DynamicObject realOutSiderDy : realOutSiderSubentry) {
            // A stored row counts as a match only if it is another row (a different id from this
            // row's outerid) with the same email.
            if (!realOutSiderDy.get("id").equals(outPerson.get("outerid")) && realOutSiderDy.getString("evaloroutemail").equals(email)) {
                // A match with all other fields equal is treated as the same person and not
                // reported; any field that differs means a different person reusing the email.
                if (!outPerson.getString("evaloroutname").equals(realOutSiderDy.getString("evaloroutname"))
                        || !outPerson.getString("evaloroutcompany").equals(realOutSiderDy.getString("evaloroutcompany"))
                        || !outPerson.getString("evalorouttel").equals(realOutSiderDy.getString("evalorouttel"))
                        || !outPerson.getString("evaloroutadminorg").equals(realOutSiderDy.getString("evaloroutadminorg"))
                        || !outPerson.getString("evaloroutpos").equals(realOutSiderDy.getString("evaloroutpos"))
                        || !outPerson.getString("evaloroutjob").equals(realOutSiderDy.getString("evaloroutjob"))) {
                    String message = ResManager.loadKDString("邮箱“%s”在外部评价者中已存在。", "EvaluatorSetOutPlugin_1",
                            "sihc-soeem-formplugin", new Object[] {email});
                    stringJoiner.add(message);
                }
            }
        }
    }
    private void validatorTeleEqual(String telephone, DynamicObject outPerson, StringJoiner stringJoiner,
                                    DynamicObjectCollection outSiderSubentry, DynamicObjectCollection evaluatorRealSubentry,
                                    List<String> telePhoneList) {
        if (telephone.isEmpty()) {
            return;
        }
        // The check runs only when the number of rows selected in the parent grid differs from the
        // number of stored outsider rows.
        int[] selectRows = getSelectRows();
        if (outSiderSubentry.size() != selectRows.length) {
            for(DynamicObject realOutSiderDy : outSiderSubentry) {
                // The same rule as for email: a different stored row with the same phone but any
                // other differing field counts as a clash.
                if (!realOutSiderDy.get("id").equals(outPerson.get("outerid")) && realOutSiderDy.getString("evalorouttel").equals(telephone)) {
                    if (!outPerson.getString("evaloroutname").equals(realOutSiderDy.getString("evaloroutname"))
                            || !outPerson.getString("evaloroutcompany").equals(realOutSiderDy.getString("evaloroutcompany"))
                            || !outPerson.getString("evaloroutemail").equals(realOutSiderDy.getString("evaloroutemail"))
                            || !outPerson.getString("evaloroutadminorg").equals(realOutSiderDy.getString("evaloroutadminorg"))
                            || !outPerson.getString("evaloroutpos").equals(realOutSiderDy.getString("evaloroutpos"))
                            || !outPerson.getString("evaloroutjob").equals(realOutSiderDy.getString("evaloroutjob"))) {
                        // Returning here ends the whole check for this phone once it has been
                        // reported, so later stored rows are not looked at.
                        if (telePhoneList.contains(telephone)) {
                            return;
                        }
                        telePhoneList.add(telephone);
                        String message = ResManager.loadKDString("手机号码“%s”在外部评价者中已存在。", "EvaluatorSetOutPlugin_0",
                                "sihc-soeem-formplugin", new Object[] {telephone});
                        stringJoiner.add(message);
                    }
                }
            }
        }
    }

    private int[] getSelectRows() {
        DynamicObject contentDy = getContentDy();
        // The grid looked up in the parent view depends on the content row's evaluated object
        // type, as chosen by getEntryName.
        EntryGrid entryGrid = this.getView().getParentView().getControl(getEntryName(contentDy));
        return entryGrid.getSelectRows();
    }
    // 通过父页面、内容分录id获取行
    private DynamicObject getContentDy() {
        IFormView parentView = this.getView().getParentView().getParentView();
        IDataModel parentViewModel = parentView.getModel();
        // Unlike beforeBindData, the content id here is read from the parent view's show
        // parameter, so the parent must carry contententryentityid too.
        Long contentId = (Long)this.getView().getParentView().getFormShowParameter().getCustomParam("contententryentityid");
        DynamicObjectCollection contententryEntity = parentViewModel.getEntryEntity("contententryentity");
        return TaskAddevalIndicatorHelper.getContentDy(contententryEntity, contentId);
    }
    private String getEntryName(DynamicObject contentDy) {
        String evaledObjType = contentDy.getString("evaledobjtype");
        // Type "10" maps to the entryentity grid and every other value, including null, maps to
        // entryentityorg.
        if (HRStringUtils.equals(evaledObjType, "10")) {
            return "entryentity";
        } else {
            return "entryentityorg";
        }
    }
}
