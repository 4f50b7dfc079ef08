// Stand-in for the platform's designer metadata of a flex panel: createControl gives the runtime control
// metadata, its items being those of the labels it holds.
package kd.bos.metadata.form.container;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.metadata.form.control.LabelAp;

public class FlexPanelAp {
    private String key;
    private final List<LabelAp> items = new ArrayList<>();

    public void setKey(String key) {
        this.key = key;
    }

    public List<LabelAp> getItems() {
        return items;
    }

    public Map<String, Object> createControl() {
        List<Map<String, Object>> children = new ArrayList<>();
        for (LabelAp item : items) {
            children.add(item.createControl());
        }
        Map<String, Object> control = new LinkedHashMap<>();
        control.put("id", key);
        control.put("key", key);
        control.put("type", "flexpanel");
        control.put("items", children);
        return control;
    }
}
