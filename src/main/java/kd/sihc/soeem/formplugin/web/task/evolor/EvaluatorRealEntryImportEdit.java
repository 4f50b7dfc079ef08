/*
 * Drives the batch import of real evaluators for an evaluation task through the multi-entry import
 * framework's event hooks. It picks person or organisation columns from flags the page cache holds
 * under evaledobjtype, evalmainbody and setouterevaluator. beforeCreateHeaderColumn builds the
 * template columns, afterTemplateValidate rejects workbooks whose column set does not match those
 * flags, and beforeInitValidator gives a custom validator a JSON snapshot of the existing
 * evaluated objects and evaluators. beforeBackFillData must run before afterBackFillData: it
 * caches the entry row count and the raw imported rows, and the later hook reads them, drops the
 * rows the framework appended, matches imported rows to existing rows by a composite key, writes
 * evaluator tags here and writes evaluators into the selected content row of the parent form.
 */
package kd.sihc.soeem.formplugin.web.task.evolor;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.IFormView;
import kd.bos.form.IPageCache;
import kd.bos.id.ID;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hies.common.dto.KeyValue;
import kd.hrmp.hies.multientry.common.dto.EntryImptBillData;
import kd.hrmp.hies.multientry.common.dto.FieldHeaderWriterFormat;
import kd.hrmp.hies.multientry.common.enu.EntryValidatorEnum;
import kd.hrmp.hies.multientry.common.plugin.impt.AfterBackFillDataEventArgs;
import kd.hrmp.hies.multientry.common.plugin.impt.AfterTemplateValidateEventArgs;
import kd.hrmp.hies.multientry.common.plugin.impt.BeforeBackFillDataEventArgs;
import kd.hrmp.hies.multientry.common.plugin.impt.BeforeCreateHeaderColumnEventArgs;
import kd.hrmp.hies.multientry.common.plugin.impt.BeforeInitValidatorEventArgs;
import kd.hrmp.hies.multientry.common.plugin.impt.BeforeQueryRefBdEventArgs;
import kd.hrmp.hies.multientry.common.plugin.impt.BeforeShowTemplateSelectListEventArgs;
import kd.hrmp.hies.multientry.common.plugin.impt.HREntryImportPlugin;

/**
 * 评价任务真实评价界面的批量录入处理插件
 *
 */
public class EvaluatorRealEntryImportEdit implements HREntryImportPlugin {

    /**
     * Shared logger; every collector below logs and swallows its exceptions here instead of
     * failing the import.
     */
    private static final Log LOG = LogFactory.getLog(EvaluatorRealEntryImportEdit.class);

    /**
     * Compared with the page cache value evaledobjtype, and sent to the validator as the default
     * when that value is absent.
     */
    private static final String EVALEDOBJTYPE_PER = "10";
    /**
     * Only this value switches the plugin to organisation keys (entryentityorg, the org columns,
     * the outerevalorg prefix); any other or missing value takes the person branch.
     */
    private static final String EVALEDOBJTYPE_ORG = "20";
    /**
     * Value of evalmainbody that turns on the eval body column, and of setouterevaluator that
     * turns on the outer evaluator columns; any other value leaves them off.
     */
    private static final String NEED_YES = "10";

    /**
     * Default text for the comment on the first template column. It is loaded through ResManager
     * under the key EvaluatorRealEntryImportEdit_desc, so a translated resource can replace it.
     */
    private static final String IMPORT_DESCRIPTION =
            "1.请将鼠标移到标题行查看字段录入要求；" +
                    "2.带星号（*）的字段为必录字段；" +
                    "3.如需更新已有数据，请先按导入模板导出数据，修改后再次导入；" +
                    "4.暂不支持对外部被测评对象的评价者进行导入。";

    // ==================== 列构建辅助方法 ====================

    private int addColumn(List<KeyValue> columns, String key, String label,
                          boolean mustInput, int seq, List<String> dropdownValues) {
        // Builds one header cell description: a FieldHeaderWriterFormat that carries the required
        // flag and, when a non-empty list is given, the dropdown choices, wrapped in a KeyValue
        // keyed by the entry field name. Returns seq + 1 so callers can chain calls and keep
        // columns in the order added; for example, seq 0 places the column at 0 and returns 1.
        FieldHeaderWriterFormat fmt = new FieldHeaderWriterFormat();
        fmt.setMustInput(mustInput);
        if (dropdownValues != null && !dropdownValues.isEmpty()) {
            fmt.setDropdownValues(dropdownValues);
        }
        // The label is looked up under EvaluatorRealEntryImportEdit_ plus the field key, with the
        // Chinese text as fallback. Required columns get a leading asterisk, matching rule 2 of
        // the import description.
        String resKey = "EvaluatorRealEntryImportEdit_" + key;
        String displayLabel = ResManager.loadKDString(label, resKey, "sihc-soeem-formplugin");
        if (mustInput) {
            displayLabel = "*" + displayLabel;
        }
        columns.add(new KeyValue(key, displayLabel, new Object[]{fmt}, seq));
        return seq + 1;
    }

    /**
     * Shorthand for a column without a dropdown list.
     */
    private int addColumn(List<KeyValue> columns, String key, String label,
                          boolean mustInput, int seq) {
        return addColumn(columns, key, label, mustInput, seq, null);
    }

    /**
     * Same shape as addColumn, but the format also names a base data entity, so the import
     * resolves the cell against that entity.
     */
    private int addColumnWithBd(List<KeyValue> columns, String key, String label,
                                boolean mustInput, int seq, String bdEntityName,
                                List<String> dropdownValues) {
        FieldHeaderWriterFormat fmt = new FieldHeaderWriterFormat();
        fmt.setMustInput(mustInput);
        fmt.setBdEntityName(bdEntityName);
        if (dropdownValues != null && !dropdownValues.isEmpty()) {
            fmt.setDropdownValues(dropdownValues);
        }
        String resKey = "EvaluatorRealEntryImportEdit_" + key;
        String displayLabel = ResManager.loadKDString(label, resKey, "sihc-soeem-formplugin");
        if (mustInput) {
            displayLabel = "*" + displayLabel;
        }
        columns.add(new KeyValue(key, displayLabel, new Object[]{fmt}, seq));
        return seq + 1;
    }

    /**
     * Used only for the two possible first columns. Besides the label and required flag, it
     * attaches IMPORT_DESCRIPTION, loaded through ResManager, as the header comment, so the import
     * instructions show on the first heading.
     */
    private int addColumnWithDesc(List<KeyValue> columns, String key, String label,
                                  boolean mustInput, int seq) {
        FieldHeaderWriterFormat fmt = new FieldHeaderWriterFormat();
        fmt.setMustInput(mustInput);
        String desc = ResManager.loadKDString(IMPORT_DESCRIPTION,
                "EvaluatorRealEntryImportEdit_desc", "sihc-soeem-formplugin");
        fmt.setComment(desc);
        String resKey = "EvaluatorRealEntryImportEdit_" + key;
        String displayLabel = ResManager.loadKDString(label, resKey, "sihc-soeem-formplugin");
        if (mustInput) {
            displayLabel = "*" + displayLabel;
        }
        columns.add(new KeyValue(key, displayLabel, new Object[]{fmt}, seq));
        return seq + 1;
    }

    /**
     * Computes the ordered column list for the current page mode: object columns first, then the
     * eval body column when evalmainbody is NEED_YES, then inner evaluator name and number, then
     * six outer evaluator columns when setouterevaluator is NEED_YES. For example, a person task
     * with both flags on yields pernnametxt, pernumber, evalbody, evaluatorname, evaluatornumber,
     * then outerevalname through outerevalposition, numbered 0 to 10.
     */
    private List<KeyValue> buildColumns(BeforeCreateHeaderColumnEventArgs args) {
        IPageCache pageCache = args.getFormView().getPageCache();
        String evaledobjtype = pageCache.get("evaledobjtype");
        String evalmainbody = pageCache.get("evalmainbody");
        String setouterevaluator = pageCache.get("setouterevaluator");

        boolean isOrg = EVALEDOBJTYPE_ORG.equals(evaledobjtype);
        boolean needEvalSubject = NEED_YES.equals(evalmainbody);
        boolean needOuterEvaluator = NEED_YES.equals(setouterevaluator);
        // Inner evaluator columns are required only when outer evaluators are off. With outer
        // evaluators on, a row may name either kind, and groupImportData later tells the two
        // apart.
        boolean innerMust = !needOuterEvaluator;

        List<KeyValue> columns = new ArrayList<>();
        int seq = 0;

        // 第一列：描述列
        if (isOrg) {
            seq = addColumnWithDesc(columns, "orgnumber", "组织编码", true, seq);
            seq = addColumn(columns, "orgname", "组织名称", true, seq);
        } else {
            seq = addColumnWithDesc(columns, "pernnametxt", "被测评对象姓名", true, seq);
            seq = addColumn(columns, "pernumber", "被测评对象工号", true, seq);
        }

        // 评价主体列（如需要）
        if (needEvalSubject) {
            // The eval body dropdown offers only the names already configured on the current
            // content row of the parent form.
            String evalBodyKey = isOrg ? "evalbodyorg" : "evalbody";
            List<String> evalBodyNames = collectEvalBodyNames(args);
            seq = addColumnWithBd(columns, evalBodyKey, "评价主体", true, seq, "bes_evalbody", evalBodyNames);
        }

        // 内部评价者列
        String innerNameKey = isOrg ? "evaluatororgname" : "evaluatorname";
        String innerNumberKey = isOrg ? "evaluatororgnumber" : "evaluatornumber";
        seq = addColumn(columns, innerNameKey, "内部评价者姓名", innerMust, seq);
        seq = addColumn(columns, innerNumberKey, "内部评价者工号", innerMust, seq);

        // 外部评价者列（如需要）
        if (needOuterEvaluator) {
            seq = addOuterEvaluatorColumns(columns, isOrg, seq);
        }

        return columns;
    }

    /**
     * Adds the six outer evaluator columns, all optional, under the outereval or outerevalorg
     * prefix. extractOuterEvaluatorInfo, setOuterEvaluatorFields and afterTemplateValidate read
     * the same prefix and suffixes, so all four places must stay in step.
     */
    private int addOuterEvaluatorColumns(List<KeyValue> columns, boolean isOrg, int seq) {
        String prefix = isOrg ? "outerevalorg" : "outereval";
        seq = addColumn(columns, prefix + "name", "外部评价者姓名", false, seq);
        seq = addColumn(columns, prefix + "phone", "外部评价者手机号", false, seq);
        seq = addColumn(columns, prefix + "email", "外部评价者邮箱", false, seq);
        seq = addColumn(columns, prefix + "company", "外部评价者公司", false, seq);
        seq = addColumn(columns, prefix + "dept", "外部评价者部门", false, seq);
        seq = addColumn(columns, prefix + "position", "外部评价者职位", false, seq);
        return seq;
    }

    /**
     * 收集当前任务内容子表实际配置的评价主体名称（用于下拉框）
     */
    private List<String> collectEvalBodyNames(BeforeCreateHeaderColumnEventArgs args) {
        // Returns names in first-seen order, with duplicates and blanks dropped. Any failure is
        // logged and the names collected so far are returned, so template creation never fails
        // here; an empty list means the column gets no dropdown.
        List<String> result = new ArrayList<>();
        try {
            IFormView parentView = args.getFormView().getParentView();
            if (parentView == null) {
                return result;
            }
            IPageCache pageCache = args.getFormView().getPageCache();
            String evalBodyField = "evalbody";
            String contentEntryEntityId = pageCache.get("contententryentityid");
            // getContentIndex falls back to 0 when the cached id is blank or not found, so the
            // first content row is used in that case. The bounds check below still guards an empty
            // collection.
            int contentIndex = getContentIndex(parentView.getModel(), contentEntryEntityId);
            DynamicObjectCollection contents = parentView.getModel()
                    .getEntryEntity("contententryentity");
            if (contents == null || contentIndex < 0 || contentIndex >= contents.size()) {
                return result;
            }
            DynamicObject nowContentObj = contents.get(contentIndex);
            DynamicObjectCollection realSubEntry =
                    nowContentObj.getDynamicObjectCollection("evaluatorrealsubentry");
            if (realSubEntry == null) {
                return result;
            }
            Set<String> seen = new HashSet<>();
            for (DynamicObject row : realSubEntry) {
                DynamicObject body = row.getDynamicObject(evalBodyField);
                if (body == null) {
                    continue;
                }
                String name = body.getString("name");
                // seen.add returns false for a repeated name, so each name enters the list once.
                if (HRStringUtils.isNotEmpty(name) && seen.add(name)) {
                    result.add(name);
                }
            }
        } catch (Exception e) {
            LOG.warn("collectEvalBodyNames exception", e);
        }
        return result;
    }

    // ==================== 插件事件 ====================

    /**
     * 自定义导入模板列标题及下拉框数据源
     *
     * @param args 表头创建event
     */
    @Override
    public void beforeCreateHeaderColumn(BeforeCreateHeaderColumnEventArgs args) {
        LinkedHashMap<String, List<KeyValue>> headerWriterFormats = args.getHeaderWriterFormats();
        // The framework's default columns are discarded, so the template contains only the single
        // entry built here, keyed by entryentityorg for organisation tasks and entryentity
        // otherwise.
        headerWriterFormats.clear();

        IPageCache pageCache = args.getFormView().getPageCache();
        String evaledobjtype = pageCache.get("evaledobjtype");
        boolean isOrg = EVALEDOBJTYPE_ORG.equals(evaledobjtype);
        String entryKey = isOrg ? "entryentityorg" : "entryentity";

        headerWriterFormats.put(entryKey, buildColumns(args));
    }

    /**
     * 控制下载模板类型
     * 不做任何限制，使用默认设置
     *
     * @param args 显示模板选择event
     */
    @Override
    public void beforeShowTemplateSelectList(BeforeShowTemplateSelectListEventArgs args) {
        // 不做限制，使用默认逻辑即可
    }

    /**
     * 自定义下拉框数据源查询范围
     *
     * @param args 基础资料下拉框查询event
     */
    @Override
    public void beforeQueryRefBd(BeforeQueryRefBdEventArgs args) {
        // Only the two eval body reference columns are narrowed; other base data lookups keep the
        // framework's filters.
        String fieldId = args.getFieldId();
        if (!"evalbody".equals(fieldId) && !"evalbodyorg".equals(fieldId)) {
            return;
        }
        List<Long> evalBodyIds = collectEvalBodyIds(args.getFormView());
        // When no row on this form carries an eval body, the filters stay as they are and the
        // lookup is not narrowed by id.
        if (!evalBodyIds.isEmpty()) {
            QFilter scopeFilter = new QFilter("id", "in", evalBodyIds.toArray());
            QFilter[] existing = args.getFilters();
            // Existing filters are kept and the id filter is appended, so all of them apply; for
            // example, two existing filters become a three-element array with the id filter last.
            if (existing != null && existing.length != 0) {
                QFilter[] merged = new QFilter[existing.length + 1];
                System.arraycopy(existing, 0, merged, 0, existing.length);
                merged[existing.length] = scopeFilter;
                args.setFilters(merged);
            } else {
                args.setFilters(new QFilter[]{scopeFilter});
            }
        }
    }

    /**
     * Gathers distinct positive eval body ids, in row order, from the rows of this form's own
     * entry: evalbodyorg.id for organisation tasks and evalbody.id otherwise. Ids of 0 or less are
     * skipped. An empty or missing entry, or any exception, yields an empty list, which
     * beforeQueryRefBd treats as no restriction.
     */
    private List<Long> collectEvalBodyIds(IFormView formView) {
        List<Long> ids = new ArrayList<>();
        try {
            IPageCache pageCache = formView.getPageCache();
            String evaledobjtype = pageCache.get("evaledobjtype");
            boolean isOrg = EVALEDOBJTYPE_ORG.equals(evaledobjtype);
            String entryKey = isOrg ? "entryentityorg" : "entryentity";
            String evalBodyField = isOrg ? "evalbodyorg" : "evalbody";
            DynamicObjectCollection entryRows = formView.getModel().getEntryEntity(entryKey);
            if (entryRows == null || entryRows.isEmpty()) {
                return ids;
            }
            Set<Long> seen = new HashSet<>();
            for (DynamicObject row : entryRows) {
                long bodyId = row.getLong(evalBodyField + ".id");
                if (bodyId > 0 && seen.add(bodyId)) {
                    ids.add(bodyId);
                }
            }
        } catch (Exception e) {
            LOG.warn("collectEvalBodyIds exception", e);
        }
        return ids;
    }

    /**
     * 自定义业务校验（模板校验之后）
     * 使用模板校验之后，是为了校验模板正确性
     *
     * @param args 模板校验event
     */
    @Override
    public void afterTemplateValidate(AfterTemplateValidateEventArgs args) {
        // Runs only when the framework's own template check found nothing; an earlier message is
        // left untouched.
        if (HRStringUtils.isNotEmpty(args.getErrorMsg())) {
            return;
        }

        // 从 pageCache 获取当前页面模式，动态校验模板列是否匹配
        IPageCache pageCache = args.getFormView().getPageCache();
        String evaledobjtype = pageCache.get("evaledobjtype");
        String evalmainbody = pageCache.get("evalmainbody");
        String setouterevaluator = pageCache.get("setouterevaluator");
        boolean isOrg = EVALEDOBJTYPE_ORG.equals(evaledobjtype);
        boolean needEvalBody = NEED_YES.equals(evalmainbody);
        boolean needOuter = NEED_YES.equals(setouterevaluator);

        // 收集实际导入模板中各分录的列字段名
        Set<String> actualKeys = new HashSet<>();
        // The field keys of all entries in the workbook are merged into one set, so the check does
        // not look at which entry a column sits under.
        Map<String, Collection<String>> entryFields = args.getEntryFields();
        if (entryFields != null) {
            for (Collection<String> fields : entryFields.values()) {
                actualKeys.addAll(fields);
            }
        }

        // With no columns reported there is nothing to compare, and the template is accepted.
        if (actualKeys.isEmpty()) {
            return;
        }

        // 构建期望的列字段名集合
        Set<String> allowedKeys = new HashSet<>();
        // allowedKeys mirrors the columns buildColumns creates for the same flags, so the two
        // lists must change together.
        if (isOrg) {
            allowedKeys.add("orgnumber");
            allowedKeys.add("orgname");
        } else {
            allowedKeys.add("pernnametxt");
            allowedKeys.add("pernumber");
        }
        if (needEvalBody) {
            allowedKeys.add(isOrg ? "evalbodyorg" : "evalbody");
        }
        allowedKeys.add(isOrg ? "evaluatororgname" : "evaluatorname");
        allowedKeys.add(isOrg ? "evaluatororgnumber" : "evaluatornumber");
        if (needOuter) {
            String prefix = isOrg ? "outerevalorg" : "outereval";
            allowedKeys.add(prefix + "name");
            allowedKeys.add(prefix + "phone");
            allowedKeys.add(prefix + "email");
            allowedKeys.add(prefix + "company");
            allowedKeys.add(prefix + "dept");
            allowedKeys.add(prefix + "position");
        }

        // 核心列必须存在（email/company/dept/position 为可选列，但列结构不能错）
        Set<String> expectedKeys = new HashSet<>(allowedKeys);
        // Outer name and phone stay mandatory as columns even though their cells are optional. The
        // other four outer columns may be left out of the sheet, but if they are present they must
        // still be allowed keys.
        if (needOuter) {
            String prefix = isOrg ? "outerevalorg" : "outereval";
            expectedKeys.remove(prefix + "email");
            expectedKeys.remove(prefix + "company");
            expectedKeys.remove(prefix + "dept");
            expectedKeys.remove(prefix + "position");
        }

        // A mismatch is either a mandatory column that is missing or any column outside
        // allowedKeys. For example, a person task with no eval body and no outer evaluators allows
        // only pernnametxt, pernumber, evaluatorname and evaluatornumber, so a sheet that also has
        // evalbody fails, and so does one that lacks evaluatornumber.
        boolean mismatch = false;
        for (String key : expectedKeys) {
            if (!actualKeys.contains(key)) {
                mismatch = true;
                break;
            }
        }
        if (!mismatch) {
            for (String key : actualKeys) {
                if (!allowedKeys.contains(key)) {
                    mismatch = true;
                    break;
                }
            }
        }

        if (mismatch) {
            args.setErrorMsg(ResManager.loadKDString(
                    "请使用正确的导入模板",
                    "EvaluatorRealEntryImportEdit_tplmatch", "sihc-soeem-formplugin"));
        }
    }

    /**
     * 自定义导入时校验器
     *
     * @param args 初始化校验器event
     */
    @Override
    public void beforeInitValidator(BeforeInitValidatorEventArgs args) {
        // The params are computed once, when the validator is created, from the state of this form
        // and its parent at that moment.
        JSONObject validatorParams = buildValidatorParams(args);
        args.setValidator(EntryValidatorEnum.CUSTOM_VALIDATOR,
                new EvaluatorRealEntryImportValidateHandler(validatorParams, args.getFormView()));
    }

    /**
     * Builds the JSON for EvaluatorRealEntryImportValidateHandler: the three mode flags, the
     * evaluated objects on this form, existing evaluators per group from the parent's content row,
     * and existing outer phones and emails. Absent cache values are replaced by defaults, so the
     * three flag keys are always present. A failure while reading the models is logged, and the
     * params keep whatever was added before it.
     */
    private JSONObject buildValidatorParams(BeforeInitValidatorEventArgs args) {
        JSONObject params = new JSONObject();
        IPageCache pageCache = args.getFormView().getPageCache();

        String evaledobjtype = pageCache.get("evaledobjtype");
        String evalmainbody = pageCache.get("evalmainbody");
        String setouterevaluator = pageCache.get("setouterevaluator");
        params.put("evaledobjtype", evaledobjtype != null ? evaledobjtype : EVALEDOBJTYPE_PER);
        params.put("evalmainbody", evalmainbody != null ? evalmainbody : "20");
        params.put("setouterevaluator", setouterevaluator != null ? setouterevaluator : "20");

        // isOrg is tested on the raw cache value, so a missing evaledobjtype selects the person
        // entry, which agrees with the default written above.
        boolean isOrg = EVALEDOBJTYPE_ORG.equals(evaledobjtype);
        String entryEntityKey = isOrg ? "entryentityorg" : "entryentity";

        try {
            DynamicObjectCollection entryEntity =
                    args.getFormView().getModel().getEntryEntity(entryEntityKey);
            collectEvaledObjAndEvaluatorCount(args, entryEntity, isOrg, params);
            collectExistingOuterContacts(args, params);
        } catch (Exception e) {
            LOG.warn("buildValidatorParams exception", e);
        }
        return params;
    }

    /**
     * Puts evaledObjList, an array of name and number objects for each distinct evaluated object
     * on this form; name, underscore and number form the duplicate test, so rows A/1001, A/1001
     * and B/1002 give two items. It then finds the parent's content row whose id equals the cached
     * contententryentityid and adds that row's evaluators by group. With no parent view, no cached
     * id or no matching row, that second key is not written.
     */
    private void collectEvaledObjAndEvaluatorCount(BeforeInitValidatorEventArgs args,
            DynamicObjectCollection entryEntity, boolean isOrg, JSONObject params) {
        JSONArray evaledObjList = new JSONArray();
        Set<String> addedObjKeys = new HashSet<>();
        if (entryEntity != null) {
            for (DynamicObject entry : entryEntity) {
                String name = isOrg ? entry.getString("orgname") : entry.getString("pername");
                String number = isOrg ? entry.getString("orgnumber") : entry.getString("pernumber");
                // String concatenation turns a null name or number into the text null, so such
                // rows still get a key and are deduplicated together.
                String objKey = name + "_" +number;
                if (addedObjKeys.add(objKey)) {
                    JSONObject objItem = new JSONObject();
                    objItem.put("name", name);
                    objItem.put("number", number);
                    evaledObjList.add(objItem);
                }
            }
        }
        params.put("evaledObjList", evaledObjList);
        try {
            IFormView parentView = args.getFormView().getParentView();
            if (parentView == null) {
                return;
            }
            IPageCache pageCache = args.getFormView().getPageCache();
            String contentEntryEntityId = pageCache.get("contententryentityid");
            DynamicObjectCollection contentsEntry =
                    parentView.getModel().getEntryEntity("contententryentity");
            if (contentsEntry == null || HRStringUtils.isEmpty(contentEntryEntityId)) {
                return;
            }
            for (DynamicObject content : contentsEntry) {
                if (!contentEntryEntityId.equals(content.getString("id"))) {
                    continue;
                }
                collectExistingEvaluatorsByGroup(content, isOrg, params);
                break;
            }
        } catch (Exception e) {
            LOG.warn("collectEvaledObjAndEvaluatorCount: failed to get existing evaluators", e);
        }
    }

    /**
     * Writes existingEvaluatorsByGroup as a JSON object keyed by the evaluated object key, plus an
     * underscore and the eval body name when the sub-entry row has one. Each value holds distinct
     * innerEmpNumbers and outerPhones arrays. Evaluated object ids are resolved through
     * objinfoorgsubentry or objinfopersubentry, and outer ids through the phones in
     * realoutsidersubentry. Nothing is written when the content row has no evaluator sub-entry
     * rows.
     */
    private void collectExistingEvaluatorsByGroup(DynamicObject content, boolean isOrg,
            JSONObject params) {
        DynamicObjectCollection evaluatorRealSubEntry =
                content.getDynamicObjectCollection("evaluatorrealsubentry");
        if (evaluatorRealSubEntry == null || evaluatorRealSubEntry.isEmpty()) {
            return;
        }

        String objInfoKey = isOrg ? "objinfoorgsubentry" : "objinfopersubentry";
        DynamicObjectCollection objInfoEntry = content.getDynamicObjectCollection(objInfoKey);
        Map<String, String> evaledObjIdToKeyMap = new HashMap<>();
        if (objInfoEntry != null) {
            for (DynamicObject obj : objInfoEntry) {
                String id = obj.getString("id");
                // Organisation keys put the number before the name, and person keys put the name
                // before the number; the validator receives the keys exactly as built here.
                String objKey = isOrg
                        ? nullSafe(obj.getString("orgnumber")) + "_" + nullSafe(obj.getString("orgname"))
                        : nullSafe(obj.getString("pername")) + "_" + nullSafe(obj.getString("pernumber"));
                if (HRStringUtils.isNotEmpty(id)) {
                    evaledObjIdToKeyMap.put(id, objKey);
                }
            }
        }

        DynamicObjectCollection realOutsiderSubEntry =
                content.getDynamicObjectCollection("realoutsidersubentry");
        Map<String, String> outerIdToPhoneMap = new HashMap<>();
        if (realOutsiderSubEntry != null) {
            for (DynamicObject outsider : realOutsiderSubEntry) {
                String outerId = outsider.getString("id");
                String phone = outsider.getString("evalorouttel");
                if (HRStringUtils.isNotEmpty(outerId) && HRStringUtils.isNotEmpty(phone)) {
                    outerIdToPhoneMap.put(outerId.trim(), phone.trim());
                }
            }
        }

        JSONObject groupedData = new JSONObject();
        for (DynamicObject evalReal : evaluatorRealSubEntry) {
            String evaledObjId = evalReal.getString("evaledobj");
            // An evaluated object id with no matching info row resolves to an empty key, so such
            // rows collect under the empty string, or under an underscore plus the body name.
            String objKey = nullSafe(evaledObjIdToKeyMap.get(nullSafe(evaledObjId)));
            String evalBodyName = "";
            DynamicObject evalbody = evalReal.getDynamicObject("evalbody");
            if (evalbody != null) {
                evalBodyName = nullSafe(evalbody.getString("name"));
            }
            // For example, person A with number 1001 and eval body X gives A_1001_X, and without a
            // body it gives A_1001. Several sub-entry rows with the same key merge into one group.
            String groupKey = HRStringUtils.isNotEmpty(evalBodyName)
                    ? objKey + "_" + evalBodyName
                    : objKey;

            JSONObject groupItem = groupedData.getJSONObject(groupKey);
            if (groupItem == null) {
                groupItem = new JSONObject();
                groupItem.put("innerEmpNumbers", new JSONArray());
                groupItem.put("outerPhones", new JSONArray());
                groupedData.put(groupKey, groupItem);
            }
            JSONArray innerArr = groupItem.getJSONArray("innerEmpNumbers");
            JSONArray outerArr = groupItem.getJSONArray("outerPhones");

            DynamicObjectCollection inevaluator = evalReal.getDynamicObjectCollection("inevaluator");
            if (inevaluator != null) {
                for (DynamicObject inner : inevaluator) {
                    String empNumber = inner.getString("fbasedataid.empnumber");
                    // The contains test keeps each employee number once per group, even when
                    // several sub-entry rows share the group.
                    if (HRStringUtils.isNotEmpty(empNumber) && !innerArr.contains(empNumber)) {
                        innerArr.add(empNumber);
                    }
                }
            }

            // outevaluator_tag holds comma-separated outer evaluator entry ids, and a single space
            // marks it as cleared. Each id is mapped to its phone; ids without a phone are
            // skipped.
            String outerIds = evalReal.getString("outevaluator_tag");
            if (HRStringUtils.isNotEmpty(outerIds) && !" ".equals(outerIds)) {
                for (String id : outerIds.split(",")) {
                    String phone = outerIdToPhoneMap.get(id.trim());
                    if (HRStringUtils.isNotEmpty(phone) && !outerArr.contains(phone)) {
                        outerArr.add(phone);
                    }
                }
            }
        }
        params.put("existingEvaluatorsByGroup", groupedData);
    }

    /**
     * Collects the trimmed, distinct evalorouttel and evaloroutemail values of the parent model's
     * realoutsidersubentry into existingOuterPhones and existingOuterEmails. Any exception,
     * including a missing parent view, is logged at info level. Both arrays are still written,
     * holding whatever was read, so the validator always finds the keys.
     */
    private void collectExistingOuterContacts(BeforeInitValidatorEventArgs args, JSONObject params) {
        Set<String> existingPhones = new HashSet<>();
        Set<String> existingEmails = new HashSet<>();
        try {
            DynamicObjectCollection outsiderEntry = args.getFormView().getParentView()
                    .getModel().getEntryEntity("realoutsidersubentry");
            if (outsiderEntry != null) {
                for (DynamicObject outer : outsiderEntry) {
                    String phone = outer.getString("evalorouttel");
                    String email = outer.getString("evaloroutemail");
                    if (!HRStringUtils.isEmpty(phone)) {
                        existingPhones.add(phone.trim());
                    }
                    if (!HRStringUtils.isEmpty(email)) {
                        existingEmails.add(email.trim());
                    }
                }
            }
        } catch (Exception e) {
            LOG.info("collectExistingOuterContacts: parentView not available");
        }
        params.put("existingOuterPhones", new JSONArray(new ArrayList<>(existingPhones)));
        params.put("existingOuterEmails", new JSONArray(new ArrayList<>(existingEmails)));
    }

    /**
     * 回填数据前缓存当前分录行数及导入数据
     *
     * @param args 回填数据前通知event
     */
    @Override
    public void beforeBackFillData(BeforeBackFillDataEventArgs args) {
        // Caches the entry's row count before the framework writes the imported rows, so
        // afterBackFillData can tell which rows were appended. For example, 3 existing rows store
        // 3, and rows from index 3 onward are deleted later.
        IPageCache pageCache = args.getFormView().getPageCache();
        String evaledobjtype = pageCache.get("evaledobjtype");
        boolean isOrg = EVALEDOBJTYPE_ORG.equals(evaledobjtype);
        String entryEntityKey = isOrg ? "entryentityorg" : "entryentity";
        DynamicObjectCollection entryEntity = args.getFormView().getModel().getEntryEntity(entryEntityKey);
        int beforeRowCount = entryEntity != null ? entryEntity.size() : 0;
        pageCache.put("beforeBackFillRowCount", String.valueOf(beforeRowCount));

        // Each imported row is cached as JSON, taking the part under the entry key when present
        // and the whole row data otherwise; afterBackFillData reads the array back from
        // importEvaluatorData.
        List<EntryImptBillData> rowDatas = args.getRowData();
        JSONArray importDataArray = new JSONArray();
        for (EntryImptBillData data : rowDatas) {
            JSONObject entryData = data.getData().getJSONObject(entryEntityKey);
            importDataArray.add(entryData != null ? entryData : data.getData());
        }
        pageCache.put("importEvaluatorData", importDataArray.toJSONString());
    }

    /**
     * 回填数据完成后事件
     *
     * @param args 回填数据后通知event
     */
    @Override
    public void afterBackFillData(AfterBackFillDataEventArgs args) {
        IPageCache pageCache = args.getFormView().getPageCache();
        String evaledobjtype = pageCache.get("evaledobjtype");
        String evalmainbody = pageCache.get("evalmainbody");
        boolean isOrg = EVALEDOBJTYPE_ORG.equals(evaledobjtype);
        boolean needEvalBody = NEED_YES.equals(evalmainbody);
        String entryEntityKey = isOrg ? "entryentityorg" : "entryentity";

        // Appended rows are removed first, so keys are built only from rows that existed before
        // the import, and imported values are merged into those rows instead of being added as new
        // ones.
        DynamicObjectCollection entryEntity = removeFrameworkAddedRows(args, pageCache, entryEntityKey);

        // With no rows left there is nothing to match. The cache is cleared on every exit so the
        // next import starts from fresh values.
        if (entryEntity == null || entryEntity.isEmpty()) {
            cleanCache(pageCache);
            return;
        }

        // Maps each row's composite key to its index; if two rows share a key, the later row's
        // index wins. The key must equal what buildExcelEntryObjKey builds for the matching sheet
        // row, otherwise that sheet row is ignored.
        Map<String, Integer> objKeyToRowMap = new HashMap<>(8);
        for (int i = 0; i < entryEntity.size(); i++) {
            objKeyToRowMap.put(
                    buildPageEntryObjKey(entryEntity.get(i), isOrg, needEvalBody), i);
        }

        JSONArray importDataArray = getImportDataFromCache(pageCache);
        if (importDataArray == null || importDataArray.isEmpty()) {
            cleanCache(pageCache);
            // updateView still runs so the deletion of the appended rows reaches the client.
            args.getFormView().updateView(entryEntityKey);
            return;
        }

        fillEvaluatorDataToEntry(args, importDataArray, objKeyToRowMap);
        cleanCache(pageCache);
        args.getFormView().updateView(entryEntityKey);
    }

    /**
     * Deletes the rows past the cached count, then re-reads the entry so the caller sees the
     * collection after the deletion. For example, a cached 3 and a current 5 delete indexes 3 and
     * 4. A missing cached count is read as 0.
     */
    private DynamicObjectCollection removeFrameworkAddedRows(
            AfterBackFillDataEventArgs args, IPageCache pageCache, String entryEntityKey) {
        int beforeRowCount = Integer.parseInt(
                Objects.toString(pageCache.get("beforeBackFillRowCount"), "0"));
        DynamicObjectCollection entryEntity =
                args.getFormView().getModel().getEntryEntity(entryEntityKey);
        int currentRowCount = entryEntity != null ? entryEntity.size() : 0;
        if (currentRowCount > beforeRowCount) {
            int addedCount = currentRowCount - beforeRowCount;
            int[] deleteRows = new int[addedCount];
            for (int i = 0; i < addedCount; i++) {
                deleteRows[i] = beforeRowCount + i;
            }
            args.getFormView().getModel().deleteEntryRows(entryEntityKey, deleteRows);
            entryEntity = args.getFormView().getModel().getEntryEntity(entryEntityKey);
        }
        return entryEntity;
    }

    /**
     * Returns null when nothing was cached; otherwise returns the array written by
     * beforeBackFillData.
     */
    private JSONArray getImportDataFromCache(IPageCache pageCache) {
        String json = pageCache.get("importEvaluatorData");
        if (HRStringUtils.isEmpty(json)) {
            return null;
        }
        return JSONArray.parseArray(json);
    }

    /**
     * Groups the cached rows by key once and applies them first to this form, then to the parent
     * form, so both writes use the same grouping and row map.
     */
    private void fillEvaluatorDataToEntry(AfterBackFillDataEventArgs args,
            JSONArray importDataArray, Map<String, Integer> objKeyToRowMap) {
        IPageCache pageCache = args.getFormView().getPageCache();
        String evaledobjtype = pageCache.get("evaledobjtype");
        String evalmainbody = pageCache.get("evalmainbody");
        boolean isOrg = EVALEDOBJTYPE_ORG.equals(evaledobjtype);
        boolean needEvalBody = NEED_YES.equals(evalmainbody);

        GroupedImportData groupedData =
                groupImportData(importDataArray, objKeyToRowMap, isOrg, needEvalBody);

        writeToCurrentForm(args, objKeyToRowMap, isOrg, groupedData);
        writeToParentForm(args, objKeyToRowMap, isOrg, groupedData);
    }

    // ===== 分组数据结构 =====

    private static class GroupedImportData {
        /**
         * Inner evaluator employee numbers per composite key, in sheet order. innerNamesMap holds
         * the matching names at the same positions, because both lists gain one entry per row
         * together.
         */
        Map<String, List<String>> innerNumbersMap = new HashMap<>();
        Map<String, List<String>> innerNamesMap = new HashMap<>();
        /**
         * Outer evaluator details per composite key: one map of name, phone, email, company, dept
         * and position per sheet row.
         */
        Map<String, List<Map<String, String>>> outerEvaluatorsMap = new HashMap<>();
    }

    /**
     * Sheet rows whose key matches no existing row are dropped. A row with both inner name and
     * inner number counts as an inner evaluator; otherwise it counts as an outer one if it has an
     * outer name, and it is ignored if it has neither. For example, a row with evaluatorname set,
     * evaluatornumber empty and no outer name adds nothing.
     */
    private GroupedImportData groupImportData(JSONArray importDataArray,
            Map<String, Integer> objKeyToRowMap, boolean isOrg, boolean needEvalBody) {
        GroupedImportData result = new GroupedImportData();
        for (int i = 0; i < importDataArray.size(); i++) {
            JSONObject row = importDataArray.getJSONObject(i);
            String objKey = buildExcelEntryObjKey(row, isOrg, needEvalBody);
            if (!objKeyToRowMap.containsKey(objKey)) {
                continue;
            }
            String innerNameKey = isOrg ? "evaluatororgname" : "evaluatorname";
            String innerNumberKey = isOrg ? "evaluatororgnumber" : "evaluatornumber";
            String innerName = row.getString(innerNameKey);
            String innerNumber = row.getString(innerNumberKey);

            if (HRStringUtils.isNotEmpty(innerName) && HRStringUtils.isNotEmpty(innerNumber)) {
                result.innerNumbersMap.computeIfAbsent(objKey, k -> new ArrayList<>()).add(innerNumber);
                result.innerNamesMap.computeIfAbsent(objKey, k -> new ArrayList<>()).add(innerName);
            } else {
                Map<String, String> outerInfo = extractOuterEvaluatorInfo(row, isOrg);
                if (outerInfo != null) {
                    result.outerEvaluatorsMap.computeIfAbsent(objKey, k -> new ArrayList<>()).add(outerInfo);
                }
            }
        }
        return result;
    }

    /**
     * For each imported key, the row's employee and tag fields are cleared. The tag is then set to
     * the inner names followed by the outer names, joined by semicolons; for example, inner A and
     * B plus outer C give A;B;C. Rows whose key was not imported keep their values.
     */
    private void writeToCurrentForm(AfterBackFillDataEventArgs args,
            Map<String, Integer> objKeyToRowMap, boolean isOrg, GroupedImportData groupedData) {
        IDataModel model = args.getFormView().getModel();
        String tagField = isOrg ? "evaluatororg_tag" : "evaluator_tag";
        String employeeField = isOrg ? "employeeorg" : "employee";
        Set<String> importedObjKeys = new HashSet<>();
        importedObjKeys.addAll(groupedData.innerNumbersMap.keySet());
        importedObjKeys.addAll(groupedData.outerEvaluatorsMap.keySet());

        for (String objKey : importedObjKeys) {
            Integer rowIndex = objKeyToRowMap.get(objKey);
            if (rowIndex == null) {
                continue;
            }
            // Clearing before writing means an imported key replaces, rather than adds to, the
            // evaluators shown on that row; the employee field stays empty here.
            model.setValue(employeeField, new Long[0], rowIndex);
            model.setValue(tagField, "", rowIndex);
        }
        for (Map.Entry<String, Integer> entry : objKeyToRowMap.entrySet()) {
            String objKey = entry.getKey();
            int rowIndex = entry.getValue();
            if (!importedObjKeys.contains(objKey)) {
                continue;
            }
            List<String> names = new ArrayList<>();
            List<String> innerNames = groupedData.innerNamesMap.get(objKey);
            if (innerNames != null) {
                names.addAll(innerNames);
            }
            List<Map<String, String>> outerList = groupedData.outerEvaluatorsMap.get(objKey);
            if (outerList != null) {
                for (Map<String, String> outer : outerList) {
                    names.add(outer.get("name"));
                }
            }
            if (!names.isEmpty()) {
                model.setValue(tagField, String.join(";", names), rowIndex);
            }
        }
        // A row holds only one set of outer evaluator fields, so it shows the last outer evaluator
        // of its key; all of them still reach the parent form.
        for (Map.Entry<String, List<Map<String, String>>> entry : groupedData.outerEvaluatorsMap.entrySet()) {
            Integer rowIndex = objKeyToRowMap.get(entry.getKey());
            if (rowIndex != null && !entry.getValue().isEmpty()) {
                setOuterEvaluatorFields(model, entry.getValue().get(entry.getValue().size() - 1),
                        isOrg, rowIndex);
            }
        }
    }

    /**
     * Applies the import to the parent's content row whose id matches the cached
     * contententryentityid. Existing evaluators of imported keys are cleared, inner evaluators are
     * written as employee ids, and outer evaluators are added as new realoutsidersubentry rows.
     * Row indexes of this form are used directly as indexes into evaluatorrealsubentry, so row i
     * here stands for sub-entry row i. Without a parent view nothing is written.
     */
    private void writeToParentForm(AfterBackFillDataEventArgs args,
            Map<String, Integer> objKeyToRowMap, boolean isOrg, GroupedImportData groupedData) {
        IFormView parentView;
        try {
            parentView = args.getFormView().getParentView();
        } catch (Exception e) {
            LOG.warn("writeToParentForm: parentView not available");
            return;
        }
        if (parentView == null) {
            return;
        }
        IDataModel parentModel = parentView.getModel();
        IPageCache pageCache = args.getFormView().getPageCache();
        String contentEntryEntityId = pageCache.get("contententryentityid");
        int contentIndex = getContentIndex(parentModel, contentEntryEntityId);
        if (contentIndex < 0) {
            LOG.warn("writeToParentForm: contentIndex not found");
            return;
        }
        // Makes the content row current so that edits to its sub-entries through the parent model
        // apply to that row.
        parentModel.setEntryCurrentRowIndex("contententryentity", contentIndex);
        // The content object is found by id rather than by index; if no row's id matches, the
        // parent is left unchanged.
        List<DynamicObject> matchContentObjList = parentModel.getEntryEntity("contententryentity")
                .stream()
                .filter(i -> contentEntryEntityId.equals(i.getString("id")))
                .collect(Collectors.toList());
        if (matchContentObjList.isEmpty()) {
            return;
        }
        DynamicObject nowContentObj = matchContentObjList.get(0);
        ParentFormCtx ctx = new ParentFormCtx();
        ctx.parentModel = parentModel;
        ctx.evaluatorRealSubEntry = nowContentObj.getDynamicObjectCollection("evaluatorrealsubentry");
        ctx.realOutsiderSubEntry = nowContentObj.getDynamicObjectCollection("realoutsidersubentry");
        ctx.objKeyToRowMap = objKeyToRowMap;
        ctx.contentIndex = contentIndex;
        Set<String> importedObjKeys = new HashSet<>();
        importedObjKeys.addAll(groupedData.innerNumbersMap.keySet());
        importedObjKeys.addAll(groupedData.outerEvaluatorsMap.keySet());
        // Order matters: clearing first lets the two write steps replace the old evaluators
        // instead of adding to them.
        clearExistingEvaluatorsInParent(ctx, importedObjKeys);
        writeInnerEvaluatorsToParent(ctx, groupedData.innerNumbersMap);
        writeOuterEvaluatorsToParent(ctx, groupedData.outerEvaluatorsMap);
        // Refreshes both sub-entries and sends the parent's pending actions to the client, since
        // the parent view is changed from this form.
        parentView.updateView("evaluatorrealsubentry");
        parentView.updateView("realoutsidersubentry");
        args.getFormView().sendFormAction(parentView);
    }

    // ===== 父表回填上下文 =====

    private static class ParentFormCtx {
        /**
         * Holds what the parent write steps share: the parent model, the content row's evaluator
         * and outsider sub-entries, the key-to-row map, and the content row index passed as the
         * parent row index to setValue.
         */
        IDataModel parentModel;
        DynamicObjectCollection evaluatorRealSubEntry;
        DynamicObjectCollection realOutsiderSubEntry;
        Map<String, Integer> objKeyToRowMap;
        int contentIndex;
    }

    /**
     * For each imported key, empties the inevaluator collection on the sub-entry row and also sets
     * it empty through the model. It collects the outer ids listed in outevaluator_tag and marks
     * the tag cleared with a single space, then deletes the collected outer rows from
     * realoutsidersubentry through the model. Row indexes at or past the sub-entry size are
     * skipped.
     */
    private void clearExistingEvaluatorsInParent(ParentFormCtx ctx, Set<String> importedObjKeys) {
        Set<String> outerIdsToRemove = new HashSet<>();
        for (String objKey : importedObjKeys) {
            Integer rowIndex = ctx.objKeyToRowMap.get(objKey);
            if (rowIndex == null || rowIndex >= ctx.evaluatorRealSubEntry.size()) {
                continue;
            }
            DynamicObject evaluatorReal = ctx.evaluatorRealSubEntry.get(rowIndex);
            DynamicObjectCollection inevaluatorCol =
                    evaluatorReal.getDynamicObjectCollection("inevaluator");
            if (inevaluatorCol != null) {
                inevaluatorCol.clear();
            }
            ctx.parentModel.setValue("inevaluator", new Long[0], rowIndex, ctx.contentIndex);
            String outerIds = evaluatorReal.getString("outevaluator_tag");
            if (HRStringUtils.isNotEmpty(outerIds) && !" ".equals(outerIds)) {
                for (String id : outerIds.split(",")) {
                    if (HRStringUtils.isNotEmpty(id.trim())) {
                        outerIdsToRemove.add(id.trim());
                    }
                }
            }
            // A single space is the cleared marker; every reader of outevaluator_tag in this class
            // treats it like an empty value.
            evaluatorReal.set("outevaluator_tag", " ");
        }
        if (outerIdsToRemove.isEmpty() || ctx.realOutsiderSubEntry == null) {
            return;
        }
        // Indexes are gathered in ascending order and passed to the model in one deleteEntryRows
        // call.
        List<Integer> deleteIndexes = new ArrayList<>();
        for (int i = 0; i < ctx.realOutsiderSubEntry.size(); i++) {
            String entryId = ctx.realOutsiderSubEntry.get(i).getString("id");
            if (outerIdsToRemove.contains(entryId)) {
                deleteIndexes.add(i);
            }
        }
        if (!deleteIndexes.isEmpty()) {
            int[] deleteRows = deleteIndexes.stream().mapToInt(Integer::intValue).toArray();
            ctx.parentModel.deleteEntryRows("realoutsidersubentry", deleteRows);
        }
    }

    /**
     * Resolves each key's employee numbers to employee ids and sets them on the matching sub-entry
     * row under the content row. When none resolve, the row keeps the empty value set by the clear
     * step.
     */
    private void writeInnerEvaluatorsToParent(ParentFormCtx ctx,
            Map<String, List<String>> innerNumbersMap) {
        for (Map.Entry<String, List<String>> entry : innerNumbersMap.entrySet()) {
            Integer rowIndex = ctx.objKeyToRowMap.get(entry.getKey());
            if (rowIndex == null || rowIndex >= ctx.evaluatorRealSubEntry.size()) {
                continue;
            }
            Long[] employeeIds = queryEmployeeIdsByNumbers(entry.getValue());
            if (employeeIds.length > 0) {
                ctx.parentModel.setValue("inevaluator", employeeIds, rowIndex, ctx.contentIndex);
            }
        }
    }

    /**
     * For each key, removes outsider rows still listed in the row's tag, then adds one
     * realoutsidersubentry row per outer evaluator with a fresh id from ID.genLongId. The new ids
     * are stored comma-separated in outevaluator_tag; for example, two evaluators given ids 11 and
     * 12 produce 11,12.
     */
    private void writeOuterEvaluatorsToParent(ParentFormCtx ctx,
            Map<String, List<Map<String, String>>> outerEvaluatorsMap) {
        for (Map.Entry<String, List<Map<String, String>>> entry : outerEvaluatorsMap.entrySet()) {
            Integer rowIndex = ctx.objKeyToRowMap.get(entry.getKey());
            if (rowIndex == null || rowIndex >= ctx.evaluatorRealSubEntry.size()) {
                continue;
            }
            DynamicObject evaluatorReal = ctx.evaluatorRealSubEntry.get(rowIndex);
            deleteOldOuterEvaluators(evaluatorReal, ctx.realOutsiderSubEntry);
            List<Map<String, String>> outerList = entry.getValue();
            StringBuilder outerIdBuilder = new StringBuilder();
            for (Map<String, String> outerInfo : outerList) {
                DynamicObject outerEntry = ctx.realOutsiderSubEntry.addNew();
                long outerId = ID.genLongId();
                outerEntry.set("id", outerId);
                outerEntry.set("evaloroutname", outerInfo.get("name"));
                outerEntry.set("evalorouttel", outerInfo.get("phone"));
                outerEntry.set("evaloroutemail", outerInfo.get("email"));
                outerEntry.set("evaloroutcompany", outerInfo.get("company"));
                outerEntry.set("evaloroutadminorg", outerInfo.get("dept"));
                outerEntry.set("evaloroutjob", outerInfo.get("position"));
                if (outerIdBuilder.length() > 0) {
                    outerIdBuilder.append(",");
                }
                outerIdBuilder.append(outerId);
            }
            if (outerIdBuilder.length() > 0) {
                evaluatorReal.set("outevaluator_tag", outerIdBuilder.toString());
            }
        }
    }

    /**
     * Removes from realoutsidersubentry every row whose id appears in the comma-separated
     * outevaluator_tag. It walks backward so that removals do not shift the indexes still to be
     * checked. A blank or single-space tag means there is nothing to remove.
     */
    private void deleteOldOuterEvaluators(DynamicObject evaluatorReal,
            DynamicObjectCollection realOutsiderSubEntry) {
        String oldOuterIds = evaluatorReal.getString("outevaluator_tag");
        if (HRStringUtils.isEmpty(oldOuterIds) || " ".equals(oldOuterIds)) {
            return;
        }
        Set<String> idsToDelete = new HashSet<>();
        for (String id : oldOuterIds.split(",")) {
            String trimmedId = id.trim();
            if (HRStringUtils.isNotEmpty(trimmedId)) {
                idsToDelete.add(trimmedId);
            }
        }
        if (idsToDelete.isEmpty()) {
            return;
        }
        for (int i = realOutsiderSubEntry.size() - 1; i >= 0; i--) {
            String entryId = realOutsiderSubEntry.get(i).getString("id");
            if (idsToDelete.contains(entryId)) {
                realOutsiderSubEntry.remove(i);
            }
        }
    }

    /**
     * Turns employee numbers into ids in two queries: first the primary assignments that match the
     * numbers, then the subset with a current, hired labour relation. Numbers that resolve to
     * nothing are dropped silently. Any query failure is logged and gives an empty array, so the
     * caller writes no inner evaluators for that key.
     */
    private Long[] queryEmployeeIdsByNumbers(List<String> numbers) {
        if (numbers == null || numbers.isEmpty()) {
            return new Long[0];
        }
        try {
            Set<Long> employeeIds = queryEmployeeIdsFromAssignment(numbers);
            if (employeeIds.isEmpty()) {
                return new Long[0];
            }
            return filterOnJobEmployees(employeeIds);
        } catch (Exception e) {
            LOG.warn("queryEmployeeIdsByNumbers exception", e);
            return new Long[0];
        }
    }

    /**
     * Loads hrpi_assignment rows whose employee.empnumber is in the list, with isprimary 1 and
     * assignmentstatus other than 2, and collects their positive employee ids. The set removes
     * duplicates when one employee has several matching rows.
     */
    private Set<Long> queryEmployeeIdsFromAssignment(List<String> numbers) {
        Set<Long> employeeIds = new HashSet<>();
        DynamicObject[] assignments = new HRBaseServiceHelper("hrpi_assignment").load(
                "id,employee.id,employee.number",
                new QFilter[]{
                        new QFilter("employee.empnumber", "in", numbers),
                        new QFilter("isprimary", "=", "1"),
                        new QFilter("assignmentstatus", "!=", "2")
                });
        if (assignments != null) {
            for (DynamicObject assignment : assignments) {
                Long empId = assignment.getLong("employee.id");
                if (empId != null && empId > 0) {
                    employeeIds.add(empId);
                }
            }
        }
        return employeeIds;
    }

    /**
     * Keeps only employees that have an hrpi_empentrel row marked iscurrentdata 1 whose
     * laborrelstatus has ishired 1. Returns distinct ids in query order; if none match, it returns
     * an empty array.
     */
    private Long[] filterOnJobEmployees(Set<Long> employeeIds) {
        DynamicObject[] empEntRels = new HRBaseServiceHelper("hrpi_empentrel").load(
                "id,employee.id",
                new QFilter[]{
                        new QFilter("employee.id", "in", employeeIds),
                        new QFilter("iscurrentdata", "=", "1"),
                        new QFilter("laborrelstatus.ishired", "=", "1")
                });
        if (empEntRels != null && empEntRels.length > 0) {
            return Arrays.stream(empEntRels)
                    .map(e -> e.getLong("employee.id"))
                    .distinct()
                    .toArray(Long[]::new);
        }
        return new Long[0];
    }

    /**
     * Returns the position in contententryentity of the row whose id equals the cached id. A blank
     * id, a non-numeric id, or an id that is not found all return 0, so callers fall back to the
     * first content row.
     */
    private int getContentIndex(IDataModel parentModel, String contentEntryEntityId) {
        if (HRStringUtils.isEmpty(contentEntryEntityId)) {
            return 0;
        }
        try {
            long contentId = Long.parseLong(contentEntryEntityId);
            DynamicObjectCollection contentEntry =
                    parentModel.getEntryEntity("contententryentity");
            if (contentEntry != null) {
                for (int i = 0; i < contentEntry.size(); i++) {
                    if (contentEntry.get(i).getLong("id") == contentId) {
                        return i;
                    }
                }
            }
        } catch (Exception e) {
            LOG.warn("getContentIndex exception", e);
        }
        return 0;
    }

    /**
     * Reads the outer evaluator cells under the mode prefix. Returns null when the name is blank,
     * so a name is what makes a row an outer evaluator; the other fields may be null and are
     * passed on as they are.
     */
    private Map<String, String> extractOuterEvaluatorInfo(JSONObject row, boolean isOrg) {
        String prefix = isOrg ? "outerevalorg" : "outereval";
        String name = row.getString(prefix + "name");
        if (HRStringUtils.isEmpty(name)) {
            return null;
        }
        Map<String, String> info = new HashMap<>(6);
        info.put("name", name);
        info.put("phone", row.getString(prefix + "phone"));
        info.put("email", row.getString(prefix + "email"));
        info.put("company", row.getString(prefix + "company"));
        info.put("dept", row.getString(prefix + "dept"));
        info.put("position", row.getString(prefix + "position"));
        return info;
    }

    /**
     * Writes the six outer evaluator fields of one row from a map built by
     * extractOuterEvaluatorInfo, reading the same map keys.
     */
    private void setOuterEvaluatorFields(IDataModel model, Map<String, String> outerInfo,
            boolean isOrg, int rowIndex) {
        String prefix = isOrg ? "outerevalorg" : "outereval";
        model.setValue(prefix + "name", outerInfo.get("name"), rowIndex);
        model.setValue(prefix + "phone", outerInfo.get("phone"), rowIndex);
        model.setValue(prefix + "email", outerInfo.get("email"), rowIndex);
        model.setValue(prefix + "company", outerInfo.get("company"), rowIndex);
        model.setValue(prefix + "dept", outerInfo.get("dept"), rowIndex);
        model.setValue(prefix + "position", outerInfo.get("position"), rowIndex);
    }

    /**
     * Builds the key for an existing form row: orgnumber_orgname for organisations and
     * pername_pernumber for persons, plus an underscore and the eval body id when eval bodies are
     * on. For example, person A with number 1001 and body id 5 gives A_1001_5. Nulls become empty
     * text, so a missing value still yields a stable key.
     */
    private String buildPageEntryObjKey(DynamicObject entry, boolean isOrg, boolean needEvalBody) {
        String objKey;
        if (isOrg) {
            objKey = nullSafe(entry.getString("orgnumber"))
                    + "_" + nullSafe(entry.getString("orgname"));
            if (needEvalBody) {
                String bodyId = String.valueOf(entry.getLong("evalbodyorg.id"));
                objKey = objKey + "_" + bodyId;
            }
        } else {
            objKey = nullSafe(entry.getString("pername"))
                    + "_" + nullSafe(entry.getString("pernumber"));
            if (needEvalBody) {
                String bodyId = String.valueOf(entry.getLong("evalbody.id"));
                objKey = objKey + "_" + bodyId;
            }
        }
        return objKey;
    }

    /**
     * Builds the same key from a sheet row so it can be looked up in the row map. The person name
     * comes from the template column pernnametxt and the eval body id from the nested reference
     * object. A sheet row without an eval body object gives a key ending in a bare underscore,
     * which matches no row whose body id is set.
     */
    private String buildExcelEntryObjKey(JSONObject entryData, boolean isOrg, boolean needEvalBody) {
        String objKey;
        if (isOrg) {
            objKey = nullSafe(entryData.getString("orgnumber"))
                    + "_" + nullSafe(entryData.getString("orgname"));
        } else {
            objKey = nullSafe(entryData.getString("pernnametxt"))
                    + "_" + nullSafe(entryData.getString("pernumber"));
        }
        if (needEvalBody) {
            String evalBodyKey = isOrg ? "evalbodyorg" : "evalbody";
            JSONObject evalBodyObj = entryData.getJSONObject(evalBodyKey);
            String bodyId = evalBodyObj != null
                    ? nullSafe(evalBodyObj.getString("id"))
                    : "";
            objKey = objKey + "_" + bodyId;
        }
        return objKey;
    }

    /**
     * Turns null into empty text so keys never contain the word null.
     */
    private String nullSafe(String value) {
        return value != null ? value : "";
    }

    /**
     * Removes both keys written by beforeBackFillData; afterBackFillData calls it on every path
     * that returns normally.
     */
    private void cleanCache(IPageCache pageCache) {
        pageCache.remove("importEvaluatorData");
        pageCache.remove("beforeBackFillRowCount");
    }
}
