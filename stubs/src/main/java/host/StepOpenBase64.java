// Host machinery: the runner step "openBase64": opens a form over the current view as "open" does, but a
// param given as a JSON object reaches the form as the Base64 of the row it describes, as a parent page
// hands a serialised row on (SerializationUtils).
package host;

import com.alibaba.fastjson.JSONObject;

import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.form.FormShowParameter;
import kd.bos.form.ShowType;

public class StepOpenBase64 implements Steps {
    @Override
    public void run(Runner runner, JSONObject step) {
        FormShowParameter parameter = new FormShowParameter();
        parameter.setFormId(step.getString("openBase64"));
        parameter.getOpenStyle().setShowType(ShowType.Modal);
        JSONObject params = Metadata.optional(step, "params");
        for (String key : params.keySet()) {
            Object value = params.get(key);
            parameter.setCustomParam(key, value instanceof JSONObject
                    ? SerializationUtils.serializeToBase64(Json.toObject(key, (JSONObject) value)) : Json.value(value));
        }
        FormView view = FormView.open(parameter, runner.current());
        if (view != null) {
            runner.setCurrent(view);
        }
    }
}
