// Host machinery: the runner's "addRow" step: {"addRow": "<entry>", "values": {field: value}} adds a row to
// an entry of the current view, its fields empty texts as a new row's are, then sets the values given.
package host;

import java.util.Map;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

public class StepAddRow implements Steps {
    @Override
    public void run(Runner runner, JSONObject step) {
        FormView view = runner.current();
        String entry = step.getString("addRow");
        int row = view.getModel().createNewEntryRow(entry);
        JSONArray fields = Metadata.optional(Metadata.optional(view.meta, "entries"), entry).getJSONArray("fields");
        for (int i = 0; fields != null && i < fields.size(); i++) {
            view.getModel().getEntryRowEntity(entry, row).set(fields.getString(i), "");
        }
        view.print("add row " + entry + "[" + row + "]");
        for (Map.Entry<String, Object> e : Metadata.optional(step, "values").entrySet()) {
            view.getModel().setValue(e.getKey(), Json.value(e.getValue()), row);
        }
    }
}
