// Host machinery: the runner's "print" step plays the print starter and the print engine: it puts the
// step's params in app cache region bos_manageprinttpl under the session id, loads the row ("pk") of the
// print template's entity as data rows, runs the template's print plugins (afterLoadData, then
// beforeOutputWidget for each widget the metadata gives it: a grid with "columns" widths, "rows" and
// "rightSpace", or a text) and prints the grid columns, the texts and the data rows.
package host;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import com.alibaba.fastjson.JSONObject;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.cache.AppCache;
import kd.bos.print.core.data.DataRowSet;
import kd.bos.print.core.data.field.CollectionField;
import kd.bos.print.core.data.field.Field;
import kd.bos.print.core.plugin.AbstractPrintPlugin;
import kd.bos.print.core.plugin.event.AfterLoadDataEvent;
import kd.bos.print.core.plugin.event.BeforeOutputGridEvent;
import kd.bos.print.core.plugin.event.BeforeOutputWidgetEvent;
import kd.bos.print.core.plugin.event.bo.PWGridCellBo;

public class StepPrint implements Steps {
    @Override
    public void run(Runner runner, JSONObject step) {
        String template = step.getString("print");
        JSONObject meta = Metadata.get().form(template);
        JSONObject params = Metadata.optional(step, "params");
        for (String key : params.keySet()) {
            AppCache.get("bos_manageprinttpl").put(RequestContext.get().getGlobalSessionId() + key, Json.value(params.get(key)));
        }
        DynamicObject row = Store.get().load(meta.getString("entity"), Json.value(step.get("pk")));
        List<DataRowSet> data = new ArrayList<>(Collections.singletonList(toRowSet(row)));
        List<AbstractPrintPlugin> plugins = new ArrayList<>();
        for (Object name : meta.getJSONArray("plugins")) {
            try {
                plugins.add((AbstractPrintPlugin) Class.forName((String) name).getDeclaredConstructor().newInstance());
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException("print plugin " + name, e);
            }
        }
        // Unlike the platform's print engine, which renders the template into a document, this
        // step only writes text lines to the host's print log: this header, one line per widget,
        // then one line per entry row.
        Host.get().print(template, "print " + meta.getString("entity") + " " + step.get("pk") + " params " + Json.text(params));
        AfterLoadDataEvent loaded = new AfterLoadDataEvent(data);
        for (AbstractPrintPlugin plugin : plugins) {
            plugin.afterLoadData(loaded);
        }
        JSONObject widgets = Metadata.optional(meta, "widgets");
        for (String key : widgets.keySet()) {
            JSONObject widget = widgets.getJSONObject(key);
            BeforeOutputWidgetEvent event = widget.containsKey("columns")
                    ? new BeforeOutputGridEvent(key, widget.getIntValue("rightSpace"), widget.getIntValue("rows"),
                            widget.getJSONArray("columns").toJavaList(Integer.class))
                    : new BeforeOutputWidgetEvent(key);
            for (AbstractPrintPlugin plugin : plugins) {
                plugin.beforeOutputWidget(event);
            }
            if (event instanceof BeforeOutputGridEvent) {
                BeforeOutputGridEvent grid = (BeforeOutputGridEvent) event;
                StringBuilder line = new StringBuilder("grid " + key + ":");
                for (int i = 0; i < grid.getColumns().size(); i++) {
                    List<String> cells = new ArrayList<>();
                    for (PWGridCellBo cell : grid.getColumns().get(i)) {
                        cells.add(cell.getCellValue());
                    }
                    // Only each column's cell values and width are printed; the "rows" and
                    // "rightSpace" from the metadata reach the plugins through the event but never
                    // change this output, where a real engine would lay out the page with them.
                    line.append(i == 0 ? " " : " | ").append(String.join(", ", cells)).append(" (").append(grid.getWidths().get(i)).append(')');
                }
                Host.get().print(template, line.toString());
            } else {
                Host.get().print(template, "text " + key + ": " + (event.getOutputValue() == null ? null : event.getOutputValue().getValue()));
            }
        }
        for (DataRowSet rowSet : data) {
            printRows(template, "", rowSet);
        }
    }

    private static DataRowSet toRowSet(DynamicObject row) {
        DataRowSet rowSet = new DataRowSet();
        for (Map.Entry<String, Object> e : row.values().entrySet()) {
            Object v = e.getValue();
            if (v instanceof DynamicObjectCollection) {
                List<DataRowSet> rows = new ArrayList<>();
                for (DynamicObject r : (DynamicObjectCollection) v) {
                    rows.add(toRowSet(r));
                }
                rowSet.put(e.getKey(), new CollectionField(rows));
            } else {
                rowSet.put(e.getKey(), new Field(v instanceof DynamicObject ? ((DynamicObject) v).getPkValue() : v));
            }
        }
        return rowSet;
    }

    /** Each entry row of the data, one line a row with its plain fields. */
    private static void printRows(String template, String path, DataRowSet rowSet) {
        for (String key : rowSet.keySet()) {
            Field field = rowSet.getField(key);
            if (field instanceof CollectionField) {
                List<DataRowSet> rows = ((CollectionField) field).getValue();
                for (int i = 0; i < rows.size(); i++) {
                    StringBuilder line = new StringBuilder();
                    for (String k : rows.get(i).keySet()) {
                        Field f = rows.get(i).getField(k);
                        if (!(f instanceof CollectionField)) {
                            line.append(line.length() == 0 ? "" : ", ").append(k).append('=').append(Json.text(f == null ? null : f.getValue()));
                        }
                    }
                    Host.get().print(template, path + key + "[" + i + "] {" + line + "}");
                    printRows(template, path + key + "[" + i + "].", rows.get(i));
                }
            }
        }
    }
}
