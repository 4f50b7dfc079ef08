// Host machinery: the runner's "import" step, standing in for the multi-entry import framework.
// {"import": "<operation>", "rows": [sheet rows], "columns": [sheet column keys, by default the rows' keys]}:
// the view's import operation runs first (its plugins may refuse it); the framework then builds the template
// through the form's import plugins ("import" in its metadata) and prints it; with rows it checks the sheet's
// columns, looks basedata cells up by name or number, runs the plugins' validators, prints each refused row,
// writes the valid rows into the entry and tells the plugins before and after.
package host;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hies.common.dto.KeyValue;
import kd.hrmp.hies.multientry.common.dto.EntryImptBillData;
import kd.hrmp.hies.multientry.common.dto.FieldHeaderWriterFormat;
import kd.hrmp.hies.multientry.common.plugin.impt.AfterBackFillDataEventArgs;
import kd.hrmp.hies.multientry.common.plugin.impt.AfterTemplateValidateEventArgs;
import kd.hrmp.hies.multientry.common.plugin.impt.BeforeBackFillDataEventArgs;
import kd.hrmp.hies.multientry.common.plugin.impt.BeforeCreateHeaderColumnEventArgs;
import kd.hrmp.hies.multientry.common.plugin.impt.BeforeInitValidatorEventArgs;
import kd.hrmp.hies.multientry.common.plugin.impt.BeforeQueryRefBdEventArgs;
import kd.hrmp.hies.multientry.common.plugin.impt.BeforeShowTemplateSelectListEventArgs;
import kd.hrmp.hies.multientry.common.plugin.impt.HREntryImportPlugin;
import kd.hrmp.hies.multientry.common.validator.AbstractEntryValidator;

public class StepImport implements Steps {
    @Override
    public void run(Runner runner, JSONObject step) {
        FormView view = runner.current();
        if (!view.invokeOperation(step.getString("import")).isSuccess()) {
            return;
        }
        List<HREntryImportPlugin> plugins = StepExport.plugins(view, "import");
        LinkedHashMap<String, List<KeyValue>> template = StepExport.columns(view);
        BeforeCreateHeaderColumnEventArgs headerArgs = new BeforeCreateHeaderColumnEventArgs(view, template);
        plugins.forEach(p -> p.beforeCreateHeaderColumn(headerArgs));
        plugins.forEach(p -> p.beforeShowTemplateSelectList(new BeforeShowTemplateSelectListEventArgs()));
        for (Map.Entry<String, List<KeyValue>> entry : template.entrySet()) {
            StringBuilder line = new StringBuilder("template " + entry.getKey() + ":");
            for (KeyValue column : entry.getValue()) {
                FieldHeaderWriterFormat format = (FieldHeaderWriterFormat) column.getExtend()[0];
                line.append(" | ").append(column.getKey()).append(' ').append(column.getValue())
                        .append(format.getBdEntityName() == null ? "" : " [" + format.getBdEntityName() + "]")
                        .append(format.getDropdownValues() == null ? "" : " " + format.getDropdownValues());
                if (format.getComment() != null) {
                    view.print("template comment " + column.getKey() + ": " + format.getComment());
                }
            }
            view.print(line.toString());
        }
        JSONArray sheet = step.getJSONArray("rows");
        if (sheet == null || template.isEmpty()) {
            return;
        }
        String entryKey = template.keySet().iterator().next();
        Collection<String> keys = new LinkedHashSet<>();
        for (int i = 0; i < sheet.size(); i++) {
            keys.addAll(sheet.getJSONObject(i).keySet());
        }
        if (step.containsKey("columns")) {
            keys = step.getJSONArray("columns").toJavaList(String.class);
        }
        Map<String, Collection<String>> entryFields = new LinkedHashMap<>();
        entryFields.put(entryKey, keys);
        AfterTemplateValidateEventArgs templateArgs = new AfterTemplateValidateEventArgs(view, entryFields);
        plugins.forEach(p -> p.afterTemplateValidate(templateArgs));
        if (templateArgs.getErrorMsg() != null) {
            view.print("import refused: " + templateArgs.getErrorMsg());
            return;
        }
        List<EntryImptBillData> rows = new ArrayList<>();
        for (int i = 0; i < sheet.size(); i++) {
            JSONObject data = new JSONObject();
            data.put(entryKey, sheet.getJSONObject(i).clone());
            rows.add(new EntryImptBillData(i + 1, data));
        }
        Map<Integer, List<String>> errors = new LinkedHashMap<>();
        lookUpBasedata(view, plugins, entryKey, template.get(entryKey), rows, errors);
        BeforeInitValidatorEventArgs validatorArgs = new BeforeInitValidatorEventArgs(view);
        plugins.forEach(p -> p.beforeInitValidator(validatorArgs));
        for (AbstractEntryValidator validator : validatorArgs.getValidators().values()) {
            List<EntryImptBillData> found = new ArrayList<>(rows);
            found.removeIf(row -> errors.containsKey(row.getRowNum()));
            validator.validate(found);
            validator.getErrors().forEach((row, texts) -> errors.computeIfAbsent(row, k -> new ArrayList<>()).addAll(texts));
        }
        List<EntryImptBillData> valid = new ArrayList<>();
        for (EntryImptBillData row : rows) {
            if (errors.containsKey(row.getRowNum())) {
                view.print("import row " + row.getRowNum() + ": " + String.join(" ", errors.get(row.getRowNum())));
            } else {
                valid.add(row);
            }
        }
        BeforeBackFillDataEventArgs before = new BeforeBackFillDataEventArgs(view, valid);
        plugins.forEach(p -> p.beforeBackFillData(before));
        for (EntryImptBillData row : valid) {
            DynamicObject newRow = view.getModel().getEntryRowEntity(entryKey, view.getModel().createNewEntryRow(entryKey));
            JSONObject cells = row.getData().getJSONObject(entryKey);
            for (String key : cells.keySet()) {
                Object value = cells.get(key);
                newRow.set(key, value instanceof JSONObject ? ((JSONObject) value).getLong("id") : Json.value(value));
            }
        }
        plugins.forEach(p -> p.afterBackFillData(new AfterBackFillDataEventArgs(view)));
        view.print("imported " + valid.size() + " of " + rows.size() + " rows");
    }

    /** Each basedata column's cells become {id, name, number} of the row found by name or number. */
    private static void lookUpBasedata(FormView view, List<HREntryImportPlugin> plugins, String entryKey,
                                       List<KeyValue> columns, List<EntryImptBillData> rows, Map<Integer, List<String>> errors) {
        for (KeyValue column : columns) {
            String entity = ((FieldHeaderWriterFormat) column.getExtend()[0]).getBdEntityName();
            if (entity == null) {
                continue;
            }
            BeforeQueryRefBdEventArgs args = new BeforeQueryRefBdEventArgs(view, column.getKey(), new QFilter[0]);
            plugins.forEach(p -> p.beforeQueryRefBd(args));
            for (EntryImptBillData row : rows) {
                JSONObject cells = row.getData().getJSONObject(entryKey);
                String text = cells.getString(column.getKey());
                if (text == null || text.isEmpty()) {
                    cells.remove(column.getKey());
                    continue;
                }
                List<QFilter> filters = new ArrayList<>(java.util.Arrays.asList(args.getFilters()));
                filters.add(new QFilter("name", "=", text).or(new QFilter("number", "=", text)));
                DynamicObject[] found = Store.get().query(entity, filters.toArray(new QFilter[0]));
                if (found.length == 0) {
                    errors.computeIfAbsent(row.getRowNum(), k -> new ArrayList<>())
                            .add(column.getValue() + " “" + text + "” not found.");
                    continue;
                }
                JSONObject ref = new JSONObject();
                ref.put("id", found[0].getPkValue());
                ref.put("name", found[0].getString("name"));
                ref.put("number", found[0].getString("number"));
                cells.put(column.getKey(), ref);
            }
        }
    }
}
