/*
 * Controls an evaluator import page opened from a parent form. The page finds its content row in
 * the parent's contententryentity, using the id passed as the custom parameter
 * contententryentityid. After binding, it shows either the person or the organization
 * import/export buttons and caches the row's evaledobjtype, evalmainbody, setouterevaluator and
 * contentname in the page cache. Before either multi-entry import it checks the required
 * evaluation bodies and then re-caches those values, storing null as an empty string.
 * It also runs EvaluatorRealCommonPlugin's methods for the evaluator page: it fills the page's
 * person or org evaluator rows, opens the evaluation body, notice and set-evaluators dialogs from
 * their buttons, and applies their replies to the content row.
 */
package kd.sihc.soeem.formplugin.web.task.evolor;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.List;
import java.util.Map;
import java.util.StringJoiner;

import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.AbstractFormDataModel;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;
import kd.bos.form.ShowType;
import kd.bos.form.control.Control;
import kd.bos.form.control.EntryGrid;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.operate.FormOperate;
import kd.bos.id.ID;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.formplugin.web.HRDynamicFormBasePlugin;
import kd.sihc.soeem.business.domain.evalindicator.TaskAddevalIndicatorHelper;

public class EvaluatorRealImportPlugin extends HRDynamicFormBasePlugin implements EvaluatorRealCommonPlugin {

    private static final Log LOG              = LogFactory.getLog(EvaluatorRealImportPlugin.class);
    private static final String OP_IMPORT_PERSON = "import_multientry_person";
    private static final String OP_IMPORT_ORG    = "import_multientry_org";

    /**
     * Both codes are "10", but they are compared against different fields: evaledobjtype and
     * evalmainbody.
     */
    private static final String EVALEDOBJTYPE_PER = "10";   // 评价对象类型：个人
    private static final String NEED_YES          = "10";   // 是/否：是

    private static final String ENTRY_CONTENT          = "contententryentity";
    /**
     * Used both as the custom parameter name read from the show parameter and as the page cache
     * key the id is stored under.
     */
    private static final String CACHE_KEY_CONTENT_ID   = "contententryentityid";
    /**
     * Passed to ResManager.loadKDString as the resource project for the tip text.
     */
    private static final String PROJECT_NAME           = "sihc-soeem-formplugin";
    /**
     * 评价主体设置、通知设置、设置评价者按钮（同时是各自弹窗的回调标识）
     */
    private static final String BTN_SET_EVALUATOR_BODY = "setevaluatorbody";
    private static final String BTN_SET_MSG            = "setmsg";
    private static final String BTN_SET_EVALUATOR      = "setevaluator";

    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        addClickListeners(BTN_SET_EVALUATOR_BODY, BTN_SET_MSG, BTN_SET_EVALUATOR);
    }

    @Override
    public void afterBindData(EventObject e) {
        super.afterBindData(e);
        // 根据子实体行评价对象类型，动态显隐个人/组织导入导出按钮
        updateImportExportButtonVisibility();

        // The content row is looked up again here after updateImportExportButtonVisibility did the
        // same lookup; the cache is written only when the row is found.
        Object contentEntryEntityId = getView().getFormShowParameter().getCustomParam(CACHE_KEY_CONTENT_ID);
        DynamicObject contentEntry = getContentEntryById(contentEntryEntityId);
        if (contentEntry != null) {
            getView().getPageCache().put(CACHE_KEY_CONTENT_ID,
                contentEntryEntityId != null ? contentEntryEntityId.toString() : "");
            // 将导入所需参数写入 pageCache
            cacheImportParams(contentEntry);
            renderEvaluatorInfo(contentEntry);
        }
    }

    @Override
    public void click(EventObject evt) {
        super.click(evt);
        String key = ((Control) evt.getSource()).getKey();
        DynamicObject contentEntry = getContentEntryById(getView().getFormShowParameter().getCustomParam(CACHE_KEY_CONTENT_ID));
        if (BTN_SET_EVALUATOR_BODY.equals(key)) {
            showSetEvaluatorBody(getView(), this, contentEntry.getString("evaledobjtype"));
        } else if (BTN_SET_MSG.equals(key)) {
            showSetEvaluatorMsg(getView(), this, contentEntry);
        } else if (BTN_SET_EVALUATOR.equals(key)) {
            showSetInAndOutEvaluator(contentEntry);
        }
    }

    @Override
    public void closedCallBack(ClosedCallBackEvent evt) {
        super.closedCallBack(evt);
        DynamicObject contentEntry = getContentEntryById(getView().getFormShowParameter().getCustomParam(CACHE_KEY_CONTENT_ID));
        if (BTN_SET_EVALUATOR_BODY.equals(evt.getActionId())) {
            setEvaluatorBody(evt.getReturnData(), contentEntry, getView());
        } else if (BTN_SET_MSG.equals(evt.getActionId())) {
            setEvaluatorMsg(evt.getReturnData(), contentEntry, getView());
        } else if (BTN_SET_EVALUATOR.equals(evt.getActionId()) && evt.getReturnData() != null) {
            setInAndOutEvaluator((List<Map<String, String>>) evt.getReturnData(), contentEntry);
        }
    }

    /**
     * 重建评价人子分录并刷新人员/组织评价者分录
     */
    private void renderEvaluatorInfo(DynamicObject contentEntry) {
        AbstractFormDataModel model = (AbstractFormDataModel) getModel();
        DynamicObjectCollection evaluatorRealSubEntry = contentEntry.getDynamicObjectCollection("evaluatorrealsubentry");
        renderEvaluatorInfoEntry(getView(), model, contentEntry, evaluatorRealSubEntry, false);
        if (EVALEDOBJTYPE_PER.equals(contentEntry.getString("evaledobjtype"))) {
            renderEvaluatorInfoEntryPer(getView(), model, contentEntry,
                    contentEntry.getDynamicObjectCollection("objinfopersubentry"), evaluatorRealSubEntry);
        } else {
            renderEvaluatorInfoEntryOrg(getView(), model, contentEntry,
                    contentEntry.getDynamicObjectCollection("objinfoorgsubentry"), evaluatorRealSubEntry);
        }
    }

    /**
     * 为选中的评价者行打开设置内外部评价者弹窗
     */
    private void showSetInAndOutEvaluator(DynamicObject contentEntry) {
        boolean isPerson = EVALEDOBJTYPE_PER.equals(contentEntry.getString("evaledobjtype"));
        String entryKey = isPerson ? "entryentity" : "entryentityorg";
        int[] selectRows = ((EntryGrid) getControl(entryKey)).getSelectRows();
        if (selectRows.length == 0) {
            return;
        }
        long realObjId = getModel().getEntryRowEntity(entryKey, selectRows[0]).getLong("id");
        // The outsider ids come from the content's evaluator row, which an import rewrites, not
        // from the grid's copy of them.
        DynamicObject evaluatorReal = TaskAddevalIndicatorHelper.getContentDy(
                contentEntry.getDynamicObjectCollection("evaluatorrealsubentry"), realObjId);
        FormShowParameter parameter = new FormShowParameter();
        parameter.setFormId("soeem_setinandoutevaluator");
        parameter.getOpenStyle().setShowType(ShowType.Modal);
        parameter.setStatus(OperationStatus.EDIT);
        parameter.setCustomParam(CACHE_KEY_CONTENT_ID, contentEntry.getLong("id"));
        parameter.setCustomParam("realobjid", realObjId);
        parameter.setCustomParam("outerIds", evaluatorReal == null ? null : evaluatorReal.getString("outevaluator_tag"));
        parameter.setCloseCallBack(new CloseCallBack(this, BTN_SET_EVALUATOR));
        getView().showForm(parameter);
    }

    /**
     * 将弹窗返回的外部评价者与内部评价者写入选中行的评价人子分录，再刷新分录
     */
    private void setInAndOutEvaluator(List<Map<String, String>> returnList, DynamicObject contentEntry) {
        DynamicObjectCollection outsiders = contentEntry.getDynamicObjectCollection("realoutsidersubentry");
        StringJoiner outerIds = new StringJoiner(",");
        List<Long> innerIds = new ArrayList<>(10);
        for (Map<String, String> returnMap : returnList) {
            if (returnMap.containsKey("inevaluatorids")) {
                for (String innerId : returnMap.get("inevaluatorids").split(",")) {
                    if (HRStringUtils.isNotEmpty(innerId)) {
                        innerIds.add(Long.valueOf(innerId));
                    }
                }
                continue;
            }
            DynamicObject outsider = outsiders.stream()
                    .filter(row -> row.getString("id").equals(returnMap.get("outerid"))).findFirst().orElse(null);
            if (outsider == null) {
                outsider = outsiders.addNew();
                outsider.set("id", ID.genLongId());
            }
            for (Map.Entry<String, String> field : returnMap.entrySet()) {
                if (!"outerid".equals(field.getKey())) {
                    outsider.set(field.getKey(), field.getValue());
                }
            }
            outerIds.add(outsider.getString("id"));
        }
        boolean isPerson = EVALEDOBJTYPE_PER.equals(contentEntry.getString("evaledobjtype"));
        String entryKey = isPerson ? "entryentity" : "entryentityorg";
        IDataModel parentModel = getView().getParentView().getModel();
        int contentIndex = TaskAddevalIndicatorHelper.getContentIndex(contentEntry, getView());
        DynamicObjectCollection evaluatorRealSubEntry = contentEntry.getDynamicObjectCollection("evaluatorrealsubentry");
        for (int selectRow : ((EntryGrid) getControl(entryKey)).getSelectRows()) {
            long realObjId = getModel().getEntryRowEntity(entryKey, selectRow).getLong("id");
            for (int i = 0; i < evaluatorRealSubEntry.size(); i++) {
                if (evaluatorRealSubEntry.get(i).getLong("id") == realObjId) {
                    parentModel.setValue("inevaluator", innerIds.toArray(), i, contentIndex);
                    evaluatorRealSubEntry.get(i).set("outevaluator_tag", outerIds.toString());
                }
            }
        }
        renderEvaluatorInfo(contentEntry);
    }

    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        super.beforeDoOperation(args);

        FormOperate formOperate = (FormOperate) args.getSource();
        String operateKey = formOperate.getOperateKey();
        // Only the two multi-entry import operations are handled; all other operations pass
        // through unchanged.
        if (!OP_IMPORT_PERSON.equals(operateKey) && !OP_IMPORT_ORG.equals(operateKey)) {
            return;
        }

        // 导入前将 contentEntry id 写入 pageCache
        Object contentEntryEntityId = getView().getFormShowParameter().getCustomParam(CACHE_KEY_CONTENT_ID);
        // The id is cached before the row lookup, so it is stored even when the row is not found
        // and the method returns early.
        getView().getPageCache().put(CACHE_KEY_CONTENT_ID,
            contentEntryEntityId != null ? contentEntryEntityId.toString() : "");

        DynamicObject contentEntry = getContentEntryById(contentEntryEntityId);
        if (contentEntry == null) {
            LOG.warn("EvaluatorRealImportPlugin#beforeDoOperation: contentEntry not found, id={}", contentEntryEntityId);
            return;
        }

        // 导入前校验：需设置评价主体（evalmainbody=10）时，已存在行的"评价主体"不能为空
        if (!validateEvalBodyFilled(contentEntry, args)) {
            // validateEvalBodyFilled has already shown the tip and cancelled the operation, so
            // returning here skips the re-cache.
            return;
        }

        // 重新写入导入参数
        cacheImportParams(contentEntry);
    }

    /**
     * 根据当前子实体行的"评价对象类型"动态显隐导入/导出按钮：
     * - 个人（evaledobjtype=10）→ 显示人员评价主体导入/导出按钮
     * - 组织（evaledobjtype≠10）→ 显示组织评价主体导入/导出按钮
     */
    private void updateImportExportButtonVisibility() {
        Object contentEntryEntityId = getView().getFormShowParameter().getCustomParam(CACHE_KEY_CONTENT_ID);
        DynamicObject contentEntry = getContentEntryById(contentEntryEntityId);
        if (contentEntry == null) {
            return;
        }
        // Any evaledobjtype other than "10", including null, counts as organization.
        boolean isPerson = EVALEDOBJTYPE_PER.equals(contentEntry.getString("evaledobjtype"));
        getView().setVisible(isPerson,  "import_person", "export_person");
        getView().setVisible(!isPerson, "import_org",    "export_org");
    }

    /**
     * 若当前子实体行需设置评价主体（evalmainbody=10），且已存在评价对象行，
     * 则所有已存在行的"评价主体"（个人 entryentity 上为 evalbody，组织 entryentityorg 上为 evalbodyorg）
     * 均不能为空；任一为空则阻止导入并提示用户先设置评价主体。
     */
    private boolean validateEvalBodyFilled(DynamicObject contentEntry, BeforeDoOperationEventArgs args) {
        String evalmainbody = contentEntry.getString("evalmainbody");
        // Any other evalmainbody value, including null, skips the check.
        if (!NEED_YES.equals(evalmainbody)) {
            return true;
        }
        boolean isPerson = EVALEDOBJTYPE_PER.equals(contentEntry.getString("evaledobjtype"));
        String entryKey = isPerson ? "entryentity" : "entryentityorg";
        String evalBodyField = isPerson ? "evalbody" : "evalbodyorg";

        // The rows come from this page's own model, unlike the content row, which comes from the
        // parent view.
        DynamicObjectCollection entryRows = getView().getModel().getEntryEntity(entryKey);
        if (entryRows == null || entryRows.isEmpty()) {
            return true;
        }

        for (DynamicObject row : entryRows) {
            DynamicObject evalBody = row.getDynamicObject(evalBodyField);
            // A body with id 0 or less counts as empty, and the first empty row cancels the whole
            // import.
            if (evalBody == null || evalBody.getLong("id") <= 0) {
                String msg = ResManager.loadKDString(
                    "请设置评价主体",
                    "EvaluatorRealImportPlugin_0",
                    PROJECT_NAME,
                    new Object[0]);
                getView().showTipNotification(msg);
                args.setCancel(true);
                return false;
            }
        }
        return true;
    }

    /**
     * 将子实体行参数写入 pageCache。
     */
    private void cacheImportParams(DynamicObject contentEntry) {
        String evaledobjtype   = contentEntry.getString("evaledobjtype");
        String evalmainbody    = contentEntry.getString("evalmainbody");
        String setouterevaluator      = contentEntry.getString("setouterevaluator");
        String contentName    = contentEntry.getString("contentname");
        LOG.info("EvaluatorRealImportPlugin#cacheImportParams: evaledobjtype={}, evalmainbody={}, setouterevaluator={}, contentName={}",
                evaledobjtype, evalmainbody, setouterevaluator, contentName);
        // Null fields are stored as empty strings, so the cache always receives a string for all
        // four keys.
        getPageCache().put("evaledobjtype",       evaledobjtype  != null ? evaledobjtype  : "");
        getPageCache().put("evalmainbody",        evalmainbody   != null ? evalmainbody   : "");
        getPageCache().put("setouterevaluator",   setouterevaluator     != null ? setouterevaluator     : "");
        getPageCache().put("contentname",         contentName    != null ? contentName    : "");
    }

    private DynamicObject getContentEntryById(Object contentEntryEntityId) {
        if (contentEntryEntityId == null) {
            return null;
        }
        String contentId = contentEntryEntityId.toString();
        // This requires a parent view. Rows are matched by comparing their id string with the
        // passed id's toString; for example, a Long 123 matches a row whose id string is "123".
        DynamicObjectCollection contentEntryEntity =
            getView().getParentView().getModel().getEntryEntity(ENTRY_CONTENT);
        if (contentEntryEntity == null) {
            return null;
        }
        for (DynamicObject e : contentEntryEntity) {
            if (HRStringUtils.equals(contentId, e.getString("id"))) {
                return e;
            }
        }
        return null;
    }
}
