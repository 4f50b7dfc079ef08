// Host machinery: the runner step "openBase64": opens a form over the current view as "open" does, but a
// param given as a JSON object reaches the form as the Base64 of the row it describes, as a parent page
// hands a serialised row on (SerializationUtils). The conversion is StepOpenMob's.
package host;

import com.alibaba.fastjson.JSONObject;

import kd.bos.form.ShowType;

public class StepOpenBase64 implements Steps {
    @Override
    public void run(Runner runner, JSONObject step) {
        StepOpenMob.open(runner, step, step.getString("openBase64"), ShowType.Modal);
    }
}
