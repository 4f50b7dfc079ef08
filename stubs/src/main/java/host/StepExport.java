// Host machinery: the runner's "export" step, standing in for the multi-entry export framework.
// {"export": "<entry>"}: the entry's columns (its id, then its fields that have a caption in the form's
// metadata) go through the form's export plugins ("export" in its metadata), then its rows as cells
// {key: {"val": text}}; the header and each row are printed as they would be written.
package host;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.hr.hies.common.dto.KeyValue;
import kd.hrmp.hies.multientry.common.dto.FieldHeaderWriterFormat;
import kd.hrmp.hies.multientry.common.plugin.expt.BeforeCreateHeaderColumnEventArgs;
import kd.hrmp.hies.multientry.common.plugin.expt.BeforeWriteDataEventArgs;
import kd.hrmp.hies.multientry.common.plugin.expt.HREntryExportPlugin;

public class StepExport implements Steps {
    @Override
    public void run(Runner runner, JSONObject step) {
        FormView view = runner.current();
        String entryKey = step.getString("export");
        List<HREntryExportPlugin> plugins = plugins(view, "export");
        Map<String, List<KeyValue>> captions = new LinkedHashMap<>();
        captions.put(entryKey, columns(view).get(entryKey));
        plugins.forEach(p -> p.beforeCreateHeaderColumn(new BeforeCreateHeaderColumnEventArgs(captions)));
        List<KeyValue> header = captions.get(entryKey);
        List<Map<String, Object>> rows = new ArrayList<>();
        for (DynamicObject row : view.getModel().getEntryEntity(entryKey)) {
            Map<String, Object> cells = new LinkedHashMap<>();
            for (KeyValue column : header) {
                Object value = column.getKey().equals(entryKey + "_id") ? row.getPkValue() : row.get(column.getKey());
                if (value != null) {
                    Map<String, Object> cell = new LinkedHashMap<>();
                    cell.put("val", text(value));
                    cells.put(column.getKey(), cell);
                }
            }
            Map<String, Object> line = new LinkedHashMap<>();
            line.put("cells", cells);
            rows.add(line);
        }
        plugins.forEach(p -> p.beforeWriteData(new BeforeWriteDataEventArgs(view.getModel(), rows)));
        StringBuilder head = new StringBuilder("export " + entryKey + ":");
        header.forEach(column -> head.append(" | ").append(column.getValue()));
        view.print(head.toString());
        for (Map<String, Object> line : rows) {
            StringBuilder text = new StringBuilder(" ");
            for (KeyValue column : header) {
                Object cell = ((Map<?, ?>) line.get("cells")).get(column.getKey());
                text.append(" | ").append(cell == null ? "" : ((Map<?, ?>) cell).get("val"));
            }
            view.print(text.toString());
        }
    }

    /** A cell's text: a basedata row by its name, multi-basedata rows by their names. */
    private static String text(Object value) {
        if (value instanceof DynamicObject) {
            return ((DynamicObject) value).getString("name");
        }
        if (value instanceof DynamicObjectCollection) {
            List<String> names = new ArrayList<>();
            for (DynamicObject row : (DynamicObjectCollection) value) {
                names.add(row.getString("fbasedataid.name"));
            }
            return String.join(",", names);
        }
        return Json.text(value);
    }

    /** The framework's columns of each entry of the form: the entry's id, then its captioned fields. */
    static LinkedHashMap<String, List<KeyValue>> columns(FormView view) {
        LinkedHashMap<String, List<KeyValue>> columns = new LinkedHashMap<>();
        JSONObject entries = Metadata.optional(view.meta, "entries");
        JSONObject captions = Metadata.optional(view.meta, "captions");
        for (String entry : entries.keySet()) {
            List<KeyValue> list = new ArrayList<>();
            list.add(new KeyValue(entry + "_id", "ID", new Object[] {new FieldHeaderWriterFormat()}, 0));
            JSONArray fields = Metadata.optional(entries, entry).getJSONArray("fields");
            for (int i = 0; fields != null && i < fields.size(); i++) {
                if (captions.containsKey(fields.getString(i))) {
                    list.add(new KeyValue(fields.getString(i), captions.getString(fields.getString(i)),
                            new Object[] {new FieldHeaderWriterFormat()}, list.size()));
                }
            }
            columns.put(entry, list);
        }
        return columns;
    }

    /** The framework plugins the form's metadata lists under the key. */
    @SuppressWarnings("unchecked")
    static <T> List<T> plugins(FormView view, String key) {
        List<T> plugins = new ArrayList<>();
        JSONArray classes = view.meta.getJSONArray(key);
        for (int i = 0; classes != null && i < classes.size(); i++) {
            try {
                plugins.add((T) Class.forName(classes.getString(i)).getDeclaredConstructor().newInstance());
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
        }
        return plugins;
    }
}
