// Host machinery: runner step "openMob": opens a mobile card over the current view as a mobile parent page
// does: params named in "ints" reach as Integer, a JSON object as the Base64 of the row it describes, and a
// list named in "shown" as the Base64 of {true: the list} (the parent's displayable fields).
package host;

import java.util.Collections;

import com.alibaba.fastjson.JSONObject;

import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.form.FormShowParameter;
import kd.bos.form.ShowType;

public class StepOpenMob implements Steps {
    @Override
    public void run(Runner runner, JSONObject step) {
        open(runner, step, step.getString("openMob"), ShowType.MainNewTabPage);
    }

    /** Opens the form over the current view with the step's params converted as above. */
    static void open(Runner runner, JSONObject step, String formId, ShowType showType) {
        FormShowParameter parameter = new FormShowParameter();
        parameter.setFormId(formId);
        parameter.getOpenStyle().setShowType(showType);
        JSONObject params = Metadata.optional(step, "params");
        for (String key : params.keySet()) {
            Object value = params.get(key);
            if (value instanceof JSONObject) {
                value = SerializationUtils.serializeToBase64(Json.toObject(key, (JSONObject) value));
            } else if (step.getJSONArray("shown") != null && step.getJSONArray("shown").contains(key)) {
                value = SerializationUtils.serializeToBase64(new java.util.HashMap<>(
                        Collections.singletonMap(Boolean.TRUE, Json.value(value))));
            } else {
                value = Json.value(value);
                if (step.getJSONArray("ints") != null && step.getJSONArray("ints").contains(key)) {
                    value = ((Number) value).intValue();
                }
            }
            parameter.setCustomParam(key, value);
        }
        FormView.open(parameter, runner.current());
    }
}
