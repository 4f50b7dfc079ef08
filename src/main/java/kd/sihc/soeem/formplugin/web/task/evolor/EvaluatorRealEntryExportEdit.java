/*
 * Customizes the multi-entry export of the person entry (entryentity) and the organization entry
 * (entryentityorg). When the header is built, it drops four id and evaluator columns, relabels the
 * two *_tag columns, and inserts a name column into each entry by copying another column's extend
 * data. Before rows are written, it fills that column's cells row by row with evaluation-body
 * names. Each name is read from the in-memory entry row first, then from one batch load of
 * bes_evalbody by id, and finally from a reload of the soeem_evaluatorreal bill when no row has
 * either a name or an id. Both hooks use the same NAME_EXPORT_KEY and NAME_EXPORT_KEY_ORG keys,
 * and cell values are matched to the form's entry rows by position.
 */
package kd.sihc.soeem.formplugin.web.task.evolor;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hies.common.dto.KeyValue;
import kd.hrmp.hies.multientry.common.plugin.expt.BeforeCreateHeaderColumnEventArgs;
import kd.hrmp.hies.multientry.common.plugin.expt.BeforeWriteDataEventArgs;
import kd.hrmp.hies.multientry.common.plugin.expt.HREntryExportPlugin;

public class EvaluatorRealEntryExportEdit implements HREntryExportPlugin {

    private static final Log LOG = LogFactory.getLog(EvaluatorRealEntryExportEdit.class);

    /** 导出时从表头中移除的列 */
    private static final Set<String> EXCLUDE_FIELDS = new HashSet<>(Arrays.asList(
            "entryentity_id", "evaluator", "entryentityorg_id", "evaluatororg"));

    /** 要重命名的表头 key → 新显示名 */
    private static final Map<String, String> RENAME_FIELDS = new HashMap<String, String>() {{
        put("evaluator_tag", "评价者");
        put("evaluatororg_tag", "评价者");
    }};

    /** 新增列 key：用于注入评价主体名称 */
    private static final String NAME_EXPORT_KEY = "evalbodynameexp";
    private static final String NAME_EXPORT_KEY_ORG = "evalbodynameexporg";

    /**
     * 导出前构建表头字段列表时调用。
     * 1. 移除 EXCLUDE_FIELDS 中的列
     * 2. 按 RENAME_FIELDS 修改表头显示名
     * 3. 克隆出评价主体名称列，并按列顺序重设 seq
     */
    @Override
    public void beforeCreateHeaderColumn(BeforeCreateHeaderColumnEventArgs args) {
        Map<String, List<KeyValue>> fieldCaptions = args.getFieldCaptions();

        // Removal and renaming run before the clones are added, so the insert index computed in
        // cloneNameColumn refers to the trimmed list, and the new columns keep their labels.
        for (List<KeyValue> columns : fieldCaptions.values()) {
            // 移除不导出的列
            columns.removeIf(kv -> EXCLUDE_FIELDS.contains(kv.getKey()));

            // 改表头显示名
            for (KeyValue kv : columns) {
                // The KeyValue is updated in place and its key is unchanged, so later lookups by
                // key still find this column.
                String newName = RENAME_FIELDS.get(kv.getKey());
                if (newName != null) {
                    kv.setValue(newName);
                }
            }
        }

        // 新增“评价主体名称”列，取值在 beforeWriteData 阶段注入
        cloneNameColumn(fieldCaptions, "entryentity",
                "evalbodydesreal", "evalbodyweightreal", NAME_EXPORT_KEY, "评价主体名称");
        // Like the person call above, this inserts the new column before the weight column and
        // copies extend data from the description column. For example, the list [a,
        // evalbodyweightrealorg, b] becomes [a, evalbodynameexporg, evalbodyweightrealorg, b].
        cloneNameColumn(fieldCaptions, "entryentityorg",
                "evalbodydesrealorg", "evalbodyweightrealorg", NAME_EXPORT_KEY_ORG, "评价主体名称");

        // 按当前 List 顺序重设 KeyValue.seq
        for (List<KeyValue> cols : fieldCaptions.values()) {
            // Seq is renumbered 0 to n-1 after the removals and inserts, so the cloned column,
            // created with seq 0, gets its real position. For example, inserting at index 3 of a
            // six-column list gives it seq 3 and moves the former columns 3 to 5 to seq 4 to 6.
            for (int i = 0; i < cols.size(); i++) {
                cols.get(i).setSeq(i);
            }
        }

        // Logs each entry's final key order as a comma-separated list with a trailing comma, as a
        // check on the removals, renames and inserts.
        for (Map.Entry<String, List<KeyValue>> e : fieldCaptions.entrySet()) {
            StringBuilder sb = new StringBuilder();
            for (KeyValue kv : e.getValue()) {
                sb.append(kv.getKey()).append(',');
            }
            LOG.info("[EvalExport] entry={} cols={}", e.getKey(), sb.toString());
        }
    }

    /**
     * 在 fieldCaptions[entryKey] 中 insertBeforeKey 列之前（找不到时放在末尾）插入新列，
     * 新列数据取自 templateKey 列（找不到时取第一列）。
     */
    private void cloneNameColumn(Map<String, List<KeyValue>> fieldCaptions, String entryKey,
                                 String templateKey, String insertBeforeKey,
                                 String nameKey, String nameLabel) {
        // An entry key that is absent from fieldCaptions is skipped without a log.
        List<KeyValue> columns = fieldCaptions.get(entryKey);
        if (columns == null) {
            return;
        }
        // 避免重复克隆
        boolean hasName = columns.stream().anyMatch(kv -> nameKey.equals(kv.getKey()));
        // The key check means a second call on the same captions map does not add a duplicate name
        // column.
        if (hasName) {
            return;
        }
        KeyValue template = columns.stream()
                .filter(kv -> templateKey.equals(kv.getKey()))
                .findFirst()
                .orElse(null);
        // The code falls back to the first column when templateKey is absent, so template stays
        // null only when the list is empty.
        if (template == null && !columns.isEmpty()) {
            template = columns.get(0);
        }
        if (template == null) {
            LOG.warn("[EvalExport] no template col in {}, skip clone", entryKey);
            return;
        }
        // The index is taken from the already trimmed list. If insertBeforeKey is absent, idx
        // equals size() and the column is appended at the end.
        int idx = indexOfKey(columns, insertBeforeKey);
        if (idx < 0) {
            idx = columns.size();
        }
        // 复制模板列的 extend 数据
        Object[] data = extractData(template);

        // 取不到数据时不添加列
        if (data == null || data.length == 0) {
            LOG.warn("[EvalExport] extractData returned empty array for {}, skip adding name col {}", entryKey, nameKey);
            return;
        }

        // The new column starts with seq 0 until beforeCreateHeaderColumn renumbers all columns.
        // Its extend array is a separate array from the template's, but the two share the same
        // elements.
        KeyValue nameCol = new KeyValue(nameKey, nameLabel, data, 0);
        columns.add(idx, nameCol);
        // 诊断：记录实际使用的模板列
        String actualTemplateKey = template != null ? template.getKey() : "(null)";
        LOG.info("[EvalExport] add name col {} at idx {} in {} (template={}, actualTplKey={})",
                nameKey, idx, entryKey, templateKey, actualTemplateKey);
    }

    /**
     * A linear scan that returns the first matching index or -1. The key must be non-null, because
     * equals is called on it.
     */
    private int indexOfKey(List<KeyValue> columns, String key) {
        for (int i = 0; i < columns.size(); i++) {
            if (key.equals(columns.get(i).getKey())) {
                return i;
            }
        }
        return -1;
    }

    /**
     * 复制 KeyValue 的 extend 数组。
     *
     * @param template 模板列 KeyValue
     * @return extend 的副本，取不到返回空数组
     */
    private Object[] extractData(KeyValue template) {
        // A null or empty extend also produces an empty array, so cloneNameColumn adds no name
        // column when the template has no extend data.
        try {
            Object[] ext = template.getExtend();
            if (ext != null && ext.length > 0) {
                // clone() makes a shallow copy: the array is new, but its elements are the same
                // objects.
                return ext.clone();
            }
        } catch (Exception e) {
            LOG.warn("[EvalExport] extract data from KeyValue failed", e);
        }
        return new Object[0];
    }

    /**
     * 写入数据前调用，向 rows 注入评价主体名称列的值。
     */
    @Override
    public void beforeWriteData(BeforeWriteDataEventArgs args) {
        LOG.info("[EvalExport] beforeWriteData called, dataModel={}", args.getDataModel() != null);
        // Both entries share one try block, so an exception in the person entry also skips the
        // organization entry. The failure is only logged, and the export continues with empty name
        // cells.
        try {
            // 分别处理个人分录（entryentity + evalbody）与组织分录（entryentityorg + evalbodyorg）
            fillNameValue(args, "entryentity", NAME_EXPORT_KEY, "evalbodynamereal", "evalbody");
            fillNameValue(args, "entryentityorg", NAME_EXPORT_KEY_ORG, "evalbodynamerealorg", "evalbodyorg");
        } catch (Exception e) {
            LOG.warn("[EvalExport] fillNameValue failed, name col will be empty", e);
        }
    }


    /**
     * 为指定子实体的每行注入评价主体名称。
     * 先从分录行内存取值，缺失时按 F7 id 批量查询；全部为空且无 id 时，重新加载主单据取值。
     *
     * @param args          写入数据事件参数
     * @param entryKey      子实体 key：“entryentity” / “entryentityorg”
     * @param nameExportKey 名称导出列 key
     * @param namePropField 对应的名称属性（如 “evalbodynamereal” / “evalbodynamerealorg”）
     * @param bodyField     对应的 F7 字段（如 “evalbody” / “evalbodyorg”）
     */
    private void fillNameValue(BeforeWriteDataEventArgs args, String entryKey,
                                String nameExportKey, String namePropField, String bodyField) {
        LOG.info("[EvalExport] fillNameValue start entry={}", entryKey);
        // dataModel 可能为 null，为空时跳过
        if (args.getDataModel() == null) {
            LOG.warn("[EvalExport] dataModel is null, skip fillNameValue for {}", entryKey);
            return;
        }
        // Names come from the form's live data model, not from the export rows; later each value
        // is matched to an export row by position.
        DynamicObjectCollection entryEntity = args.getDataModel().getEntryEntity(entryKey);
        if (entryEntity == null || entryEntity.isEmpty()) {
            LOG.info("[EvalExport] entryEntity is null/empty for {}, skip fill", entryKey);
            return;
        }
        // The export rows are maps whose cells map is changed in place further below.
        List<Map<String, Object>> rows = args.getRows();
        if (rows == null || rows.isEmpty()) {
            LOG.info("[EvalExport] rows is null/empty for {}, skip fill", entryKey);
            return;
        }
        LOG.info("[EvalExport] fillNameValue entry={}, entrySize={}, rowsSize={}", entryKey, entryEntity.size(), rows.size());
        // 诊断：输出首行 cells 的 key 及首个分录行的取值
        if (!rows.isEmpty()) {
            Object firstCellsObj = rows.get(0) != null ? rows.get(0).get("cells") : null;
            if (firstCellsObj instanceof Map) {
                Map<String, Object> firstCells = (Map<String, Object>) firstCellsObj;
                LOG.info("[EvalExport] firstRowCellKeys={} ", firstCells.keySet());
            }
        }
        // A diagnostic log showing how the first entry row exposes the name property and the body
        // field; it does not affect the values.
        if (!entryEntity.isEmpty()) {
            DynamicObject row0 = entryEntity.get(0);
            LOG.info("[EvalExport] row0 diag: namePropField={} -> {} , bodyField raw -> {} , bodyField.id -> {} , bodyField direct -> {} , getDynamicObject={}",
                    namePropField, safeGetString(row0, namePropField)
                    , safeGetRawTypeInfo(row0, bodyField)
                    , safeGetLong(row0, bodyField + ".id")
                    , safeGetLong(row0, bodyField)
                    , safeGetDynamicObject(row0, bodyField) != null ? "loaded" : "null");
        }

        // 第一步：内存取值，收集需要查询的 F7 id
        String[] values = new String[entryEntity.size()];
        // Only positive ids are collected, and the set removes duplicates, so rows that share one
        // body lead to a single lookup.
        Set<Long> missingIds = new HashSet<>();
        for (int i = 0; i < entryEntity.size(); i++) {
            String val = readEvalBodyName(entryEntity.get(i), namePropField, bodyField);
            if (val != null && !val.isEmpty()) {
                values[i] = val;
            } else {
                long bodyId = getF7Id(entryEntity.get(i), bodyField);
                if (bodyId > 0) {
                    missingIds.add(bodyId);
                }
                // An empty string marks the row for the later fill steps, so values never holds
                // null after this loop.
                values[i] = "";
            }
        }
        LOG.info("[EvalExport] entry={}, missingIds={}, missingIdSamples={}", entryKey, missingIds.size(), missingIds.isEmpty() ? "(none)" : String.valueOf(missingIds.iterator().next()));

        // 第二步：批量查询缺失的名称
        Map<Long, String> nameMap = Collections.emptyMap();
        // The batch query runs only when some row had a usable id; otherwise nameMap stays the
        // empty map and the third step fills nothing.
        if (!missingIds.isEmpty()) {
            nameMap = batchQueryEvalBodyNames(missingIds);
            LOG.info("[EvalExport] queried {} evalbody names for {} missing IDs in {}", nameMap.size(), missingIds.size(), entryKey);
        }

        // 兜底：所有行都无名称且无 F7 id 时，重新加载主单据按行取值
        boolean allEmpty = true;
        for (String v : values) {
            if (v != null && !v.isEmpty()) { allEmpty = false; break; }
        }
        // The bill reload runs only when no row has a name and no row gave a positive id. For
        // example, three rows with empty names and id 0 trigger it; if even one id was found, the
        // reload is skipped and only nameMap is used.
        if (allEmpty && missingIds.isEmpty()) {
            LOG.info("[EvalExport] all values empty and no F7 IDs from DynamicObject, try DB full load for {}", entryKey);
            List<String> dbNames = loadEvalBodyNamesByIndex(args, entryKey, bodyField);
            int dbLoadCount = 0;
            // Reloaded names are matched to rows by index. Any names or rows beyond the shorter of
            // the two lists are ignored.
            for (int i = 0; i < values.length && i < dbNames.size(); i++) {
                String dbName = dbNames.get(i);
                if (dbName != null && !dbName.isEmpty()) {
                    values[i] = dbName;
                    dbLoadCount++;
                }
            }
            LOG.info("[EvalExport] DB full load filled {} names for {}", dbLoadCount, entryKey);
        }

        // 第三步：从 nameMap 补齐值
        int dbFillCount = 0;
        // Each row that is still empty re-reads its id and looks it up in nameMap. Rows whose id
        // was 0 find nothing and stay empty.
        for (int i = 0; i < values.length; i++) {
            if (values[i] == null || values[i].isEmpty()) {
                long bodyId = getF7Id(entryEntity.get(i), bodyField);
                String queriedName = nameMap.get(bodyId);
                if (queriedName != null && !queriedName.isEmpty()) {
                    values[i] = queriedName;
                    dbFillCount++;
                }
            }
        }

        LOG.info("[EvalExport] fillNameValue entry={}, memCount={}, dbFillCount={}", entryKey, values.length - dbFillCount, dbFillCount);

        // 按顺序把 values 写入各行的 cells[nameExportKey].val
        int idx = 0;
        int injectCount = 0;
        // Values are matched to rows by a counter that advances only for rows that carry a cells
        // map. Null rows and rows without cells do not use up a value; for example, rows [null,
        // r1, r2] give values[0] to r1 and values[1] to r2.
        for (Map<String, Object> row : rows) {
            if (row == null)  continue;
            Object cellsObj = row.get("cells");
            if (!(cellsObj instanceof Map))  continue;
            Map<String, Object> cells = (Map<String, Object>) cellsObj;
            // The loop stops once every entry value has been used, and any remaining rows are left
            // untouched.
            if (idx >= values.length) break;
            String val = values[idx];
            // An empty value leaves the cell unchanged but still advances idx, so the following
            // rows stay aligned.
            if (val != null && !val.isEmpty()) {
                Object existingCell = cells.get(nameExportKey);
                // An existing cell map keeps its other keys; only val is overwritten.
                if (existingCell instanceof Map) {
                    Map<String, Object> cellMap = (Map<String, Object>) existingCell;
                    cellMap.put("val", val);
                    injectCount++;
                } else {
                    // 键不存在时新建 cell
                    Map<String, Object> newCell = new HashMap<>();
                    newCell.put("val", val);
                    cells.put(nameExportKey, newCell);
                    injectCount++;
                }
            }
            idx++;
        }
        LOG.info("[EvalExport] injectResult entry={}, idx={}, injectCount={}", entryKey, idx, injectCount);
    }

    /**
     * 批量查询 evalbody 记录的 name 值，用于兜底取值。
     */
    private Map<Long, String> batchQueryEvalBodyNames(Set<Long> ids) {
        if (ids == null || ids.isEmpty()) {
            return Collections.emptyMap();
        }
        try {
            // Loads only id and name for all ids in one IN query on bes_evalbody. Any exception
            // produces an empty map, so the affected rows keep their empty values.
            DynamicObject[] bodies = new HRBaseServiceHelper("bes_evalbody")
                    .load("id,name", new QFilter[]{
                            new QFilter("id", "in", ids.toArray())
                    });
            Map<Long, String> result = new HashMap<>(ids.size());
            if (bodies != null) {
                for (DynamicObject body : bodies) {
                    String name = body.getString("name");
                    // Blank names are left out of the map, so a lookup for that id returns null
                    // and the row stays empty.
                    if (name != null && !name.isEmpty()) {
                        result.put(body.getLong("id"), name);
                    }
                }
            }
            return result;
        } catch (Exception e) {
            LOG.warn("[EvalExport] batchQueryEvalBodyNames failed", e);
            return Collections.emptyMap();
        }
    }

    /**
     * 从子实体行读取评价主体名称。
     * 优先取 namePropField，取不到时再取 F7 对象 bodyField 的 name。
     */
    private String readEvalBodyName(DynamicObject entryRow, String namePropField, String bodyField) {
        try {
            // If reading namePropField throws, the exception is logged at debug level and the F7
            // object is tried next.
            String val = entryRow.getString(namePropField);
            if (val != null && !val.isEmpty()) {
                return val;
            }
        } catch (Exception e) {
            LOG.debug("[EvalExport] getString({}) failed, fallback to F7 object", namePropField);
        }
        try {
            DynamicObject body = entryRow.getDynamicObject(bodyField);
            if (body == null) {
                return "";
            }
            // This can return null when the body has no name; fillNameValue treats null the same
            // as empty.
            return body.getString("name");
        } catch (Exception e) {
            LOG.debug("[EvalExport] getDynamicObject({}) failed, will use DB fallback", bodyField);
            return "";
        }
    }

    /**
     * 获取 F7 字段的 ID，依次尝试 getLong、get() 返回值以及 bodyField.id。
     */
    private long getF7Id(DynamicObject entryRow, String bodyField) {
        // A getLong failure becomes 0 through safeGetLong, and any non-positive result moves on to
        // the next reading.
        long id = safeGetLong(entryRow, bodyField);
        if (id > 0) {
            return id;
        }
        // 按 get(bodyField) 返回值类型取 id：Number 直接是 id，DynamicObject 取其 id
        try {
            // This branch returns whatever id it finds, even 0, and does not go on to try
            // bodyField.id. That attempt runs only when get() returns neither a Number nor a
            // DynamicObject, or throws.
            Object raw = entryRow.get(bodyField);
            if (raw instanceof Number) {
                return ((Number) raw).longValue();
            }
            if (raw instanceof DynamicObject) {
                return ((DynamicObject) raw).getLong("id");
            }
        } catch (Exception e) {
            LOG.debug("[EvalExport] get({}) failed: {}", bodyField, e.getMessage());
        }
        // 最后尝试 bodyField.id
        id = safeGetLong(entryRow, bodyField + ".id");
        // Returns 0 when every attempt failed; callers treat any non-positive id as no id.
        return id;
    }

    /**
     * 调试：返回指定字段原始值类型和简要描述。
     */
    private String safeGetRawTypeInfo(DynamicObject obj, String property) {
        // Used only in the diagnostic log. A DynamicObject value is shown by its id; any other
        // value is shown by its simple class name and toString.
        try {
            Object raw = obj.get(property);
            if (raw == null) return "null";
            String typeName = raw.getClass().getSimpleName();
            if (raw instanceof DynamicObject) {
                return "DynamicObject[id=" + ((DynamicObject) raw).getLong("id") + "]";
            }
            return typeName + "[" + raw + "]";
        } catch (Exception e) {
            return "EXCEPTION: " + e.getMessage();
        }
    }

    /**
     * 兜底方案：按主单据 id 重新加载单据，逐行读取 F7 的 name，结果与分录行顺序一致。
     */
    private List<String> loadEvalBodyNamesByIndex(BeforeWriteDataEventArgs args, String entryKey, String bodyField) {
        try {
            // The bill id comes from the form's data entity; a missing or non-positive id ends the
            // fallback with an empty list.
            long mainId = safeGetLong(args.getDataModel().getDataEntity(), "id");
            if (mainId <= 0) {
                LOG.warn("[EvalExport] main entity id is 0, cannot do DB full load");
                return Collections.emptyList();
            }
            LOG.info("[EvalExport] DB full load: mainId={}, entry={}, bodyField={}", mainId, entryKey, bodyField);
            // The whole bill is reloaded by id, and fillNameValue matches its entry rows to the
            // form's rows purely by position.
            DynamicObject mainObj = BusinessDataServiceHelper.loadSingle(mainId, "soeem_evaluatorreal");
            if (mainObj == null) {
                LOG.warn("[EvalExport] DB full load: mainObj is null for id={}", mainId);
                return Collections.emptyList();
            }
            DynamicObjectCollection dbEntries = mainObj.getDynamicObjectCollection(entryKey);
            if (dbEntries == null || dbEntries.isEmpty()) {
                LOG.warn("[EvalExport] DB full load: no entry rows for {}", entryKey);
                return Collections.emptyList();
            }
            List<String> result = new ArrayList<>();
            for (DynamicObject dbRow : dbEntries) {
                // 逐行取 F7 的 name，保持行序
                String name = "";
                DynamicObject f7Obj = dbRow.getDynamicObject(bodyField);
                if (f7Obj != null) {
                    String f7Name = f7Obj.getString("name");
                    if (f7Name != null && !f7Name.isEmpty()) {
                        name = f7Name;
                    }
                }
                // Every stored row adds one element, empty when it has no body or name, so indices
                // in result follow the stored row order.
                result.add(name);
            }
            LOG.info("[EvalExport] DB full load: got {} names from {} entry rows", result.stream().filter(s -> s != null && !s.isEmpty()).count(), dbEntries.size());
            return result;
        } catch (Exception e) {
            // Any failure falls back to an empty list, which leaves every value empty.
            LOG.warn("[EvalExport] loadEvalBodyNamesByIndex failed", e);
            return Collections.emptyList();
        }
    }

    /**
     * 安全获取字符串属性，出错时返回 null（而非抛出异常）。
     */
    private String safeGetString(DynamicObject obj, String property) {
        try {
            return obj.getString(property);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * 安全获取 long 属性，出错时返回 0（而非抛出异常）。
     */
    private long safeGetLong(DynamicObject obj, String property) {
        try {
            // Returning 0 on failure suits the callers, which all treat a non-positive id as
            // absent.
            return obj.getLong(property);
        } catch (Exception e) {
            return 0L;
        }
    }

    /**
     * 安全获取子对象，出错时返回 null（而非抛出异常）。
     */
    private DynamicObject safeGetDynamicObject(DynamicObject obj, String property) {
        try {
            return obj.getDynamicObject(property);
        } catch (Exception e) {
            return null;
        }
    }

}
