// Host machinery: runner step "openInts": opens a form like "open", with the params named in "ints" passed
// as Integer (as a parent page hands small numbers such as a score accuracy).
package host;

import com.alibaba.fastjson.JSONObject;

import kd.bos.form.FormShowParameter;

public class StepOpenInts implements Steps {
    @Override
    public void run(Runner runner, JSONObject step) {
        FormShowParameter parameter = new FormShowParameter();
        parameter.setFormId(step.getString("openInts"));
        JSONObject params = Metadata.optional(step, "params");
        for (String key : params.keySet()) {
            Object value = Json.value(params.get(key));
            boolean asInt = step.getJSONArray("ints") != null && step.getJSONArray("ints").contains(key);
            parameter.setCustomParam(key, asInt ? Integer.valueOf(((Number) value).intValue()) : value);
        }
        FormView view = FormView.open(parameter, runner.current());
        if (view != null) {
            runner.setCurrent(view);
        }
    }
}
