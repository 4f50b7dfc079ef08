// Host machinery: the runner's "reply" step: the current form returns the reply a dialog's plugin gives and
// closes. A list of objects is returned as entry rows (a DynamicObjectCollection); an object as a map
// whose object values are data entities (DynamicObject) and whose other values are plain.
package host;

import java.util.LinkedHashMap;
import java.util.Map;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;

public class StepReply implements Steps {
    @Override
    public void run(Runner runner, JSONObject step) {
        Object reply = step.get("reply");
        Object data;
        if (reply instanceof JSONArray) {
            DynamicObjectCollection rows = new DynamicObjectCollection(new DynamicObjectType("entryentity"), null);
            for (int i = 0; i < ((JSONArray) reply).size(); i++) {
                rows.add(Json.toObject("entryentity", ((JSONArray) reply).getJSONObject(i)));
            }
            data = rows;
        } else {
            Map<String, Object> map = new LinkedHashMap<>();
            for (Map.Entry<String, Object> e : ((JSONObject) reply).entrySet()) {
                map.put(e.getKey(), e.getValue() instanceof JSONObject ? Json.toObject(e.getKey(), (JSONObject) e.getValue())
                        : Json.value(e.getValue()));
            }
            data = map;
        }
        runner.current().returnDataToParent(data);
        runner.current().close();
    }
}
